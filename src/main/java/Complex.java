//********************************
//* 複素数のクラス（値は変更しない）
//********************************
public class Complex
{
	private final double Re; //実部
	private final double Im; //虚部

	public Complex(double re, double im)
	{
		Re = re;
		Im = im;
	}

	public Complex add(Complex c)
	{
		return new Complex(Re+c.Re, Im+c.Im);
	}

	public Complex multiply(double d)
	{
		return new Complex(Re*d, Im*d);
	}

	//--e^z--
	public Complex exponent()
	{
		// Euler's formula: e^(a+jb) = e^a(cos b + j sin b), so the result has magnitude e^Re and
		// angle Im.
		double m = Math.exp(Re);
		return new Complex(m*Math.cos(Im), m*Math.sin(Im));
	}

	//--|z|--
	public double magnitude()
	{
		// hypot avoids overflow and underflow in the intermediate squares.
		return Math.hypot(Re, Im);
	}
}
