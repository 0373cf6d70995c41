//**************************************************************************
//ガボール・フィルタを用いたウエーブレット変換クラス（Gabor.java）
//**************************************************************************
public class Gabor
{
	/**
	 * RATE is the fraction at which the Gaussian envelope is cut off; Offset is the distance where
	 * it falls to this value.
	 */
	static double RATE = 0.01;

	int Offset;
	int GaborN;
	int InputN;

	double[] GaborR;
	double[] GaborI;

	int[] Input;

	/**********************
	*  Constructor
	**********************/
	public Gabor(int[] in, int inn)
	{
		Input = in;
		InputN = inn;
	}

	/**********************
	*  Parameters
	***********************/
	public void SetParameters(double sigma, double omega, double freq)
	{
		int i;
		double dd, ee, pp;

		// Non-positive parameters leave Offset and the kernel arrays as they were.
		if((sigma<=0.0)||(omega<=0.0)||(freq<=0.0))
		{
			return;
		}

		//Calculate Offset
		Offset = (int)(Math.sqrt(-2.0*sigma*sigma*freq*freq*Math.log(RATE)));
		GaborN = Offset*2+1;

		//Create new arraies
		GaborR = new double[GaborN];
		GaborI = new double[GaborN];

		dd = Math.sqrt(freq);
		// The kernel is divided by sqrt(freq) and by sqrt(2πσ²).
		ee = Math.sqrt(Math.PI*(2.0*sigma*sigma));

		//setup wavelets
		for(i=0;i<GaborN;i++)
		{
			// Time is divided by freq, so a larger freq widens the envelope, stretches the
			// cosine/sine period and lengthens the kernel.
			pp = (i-Offset)/freq;
			GaborR[i] = Math.exp(-pp*pp/(2.*sigma*sigma))/ee*Math.cos(omega*pp)/dd;
			GaborI[i] = Math.exp(-pp*pp/(2.*sigma*sigma))/ee*Math.sin(omega*pp)/dd;
		}
	}

	/**********************
	*  Calculation
	***********************/
	public double Wavelets(int p)
	{
		int i;
		double dtr;
		double dti;
		double re = 0.0;
		double im = 0.0;

		// Correlates the input around p with the kernel over -Offset..Offset. Input samples
		// outside 0..InputN-1 read as 0.
		for(i=-Offset;i<=Offset;i++)
		{
			dtr = this.ReadInput(p+i);
			dti = 0.0;
			// dti is zero because the input is real. Passing -GaborI uses the conjugate kernel.
			re += this.ComplexMultiplyR(dtr, dti, this.ReadGaborR(i), -this.ReadGaborI(i));
			im += this.ComplexMultiplyI(dtr, dti, this.ReadGaborR(i), -this.ReadGaborI(i));
		}
		return Math.sqrt(re*re+im*im);
	}

	//*******************
	//*　入力データの範囲外でのゼロ対応型入力メソッド
	//******************
	public int ReadInput(int p){return (p<0||p>=InputN)?0:Input[p];}
	public double ReadGaborR(int i){int p=i+Offset;return(p<0||p>=GaborN)?0.:GaborR[p];}
	public double ReadGaborI(int i){int p=i+Offset;return(p<0||p>=GaborN)?0.:GaborI[p];}

	//*******************
	//*　複素乗算のメソッド
	//******************
	public double ComplexMultiplyR(double rr1, double ii1, double rr2, double ii2)
	{
		return  rr1*rr2-ii1*ii2;
	}

	public double ComplexMultiplyI(double rr1, double ii1, double rr2, double ii2)
	{
		// In Wavelets ii1 is always 0, so this reduces to -rr1*ii2; only the magnitude of re and
		// im is returned.
		return  ii1*rr2-rr1*ii2;
	}
}
