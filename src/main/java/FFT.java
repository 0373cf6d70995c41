//********************************
//* 高速フーリエ変換を行うクラス（基数２，その場で変換）
//********************************
public class FFT
{
	private int NN;
	private int[] Rev; //ビット反転の並び
	private double[] Cos;
	private double[] Sin;

	public FFT(int n)
	{
		NN = n;
		// For a power-of-two NN, bits is log2(NN), and each Rev entry reverses those bits. For
		// NN=8, 1 (001) maps to 4 (100).
		int bits = Integer.numberOfTrailingZeros(NN);
		Rev = new int[NN];
		Cos = new double[NN/2];
		Sin = new double[NN/2];
		for(int i = 0; i < NN; i++)
			Rev[i] = Integer.reverse(i)>>>(32-bits);
		for(int i = 0; i < NN/2; i++)
		{
			// Only half a circle, angles 2πi/NN with i < NN/2, is stored, which covers every
			// twiddle the butterflies use.
			Cos[i] = Math.cos(2.*Math.PI*i/NN);
			Sin[i] = Math.sin(2.*Math.PI*i/NN);
		}
	}

	//********************************
	//* 順変換（e^-j，正規化なし）
	//********************************
	public void fft(double[] re, double[] im)
	{
		transform(re, im, -1.);
	}

	//********************************
	//* 逆変換（e^+j，1/NNで正規化）
	//********************************
	public void ifft(double[] re, double[] im)
	{
		transform(re, im, 1.);
		for(int i = 0; i < NN; i++)
		{
			re[i] /= NN;
			im[i] /= NN;
		}
	}

	//********************************
	//* ビット反転の並べ替えとバタフライ演算
	//********************************
	private void transform(double[] re, double[] im, double sign)
	{
		for(int i = 0; i < NN; i++)
		{
			int j = Rev[i];
			// Swapping only when i < j swaps each pair once; swapping again at j would undo it.
			if(i < j)
			{
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		for(int len = 2; len <= NN; len *= 2)
		{
			int half = len/2;
			// The twiddle for stage len is e^(±2πjk/len), which is table index k·NN/len. For NN=8
			// and len=4, step is 2 and k=1 uses index 2 (angle π/2).
			int step = NN/len;
			for(int s = 0; s < NN; s += len)
			{
				for(int k = 0; k < half; k++)
				{
					double wr = Cos[k*step];
					// sign -1 gives e^(-j·angle) for the forward transform, and +1 gives the
					// inverse.
					double wi = sign*Sin[k*step];
					int a = s+k;
					int b = a+half;
					double tr = re[b]*wr-im[b]*wi;
					double ti = re[b]*wi+im[b]*wr;
					// b is written first because it needs the old a; updating a first would spoil
					// both outputs.
					re[b] = re[a]-tr;
					im[b] = im[a]-ti;
					re[a] += tr;
					im[a] += ti;
				}
			}
		}
	}
}
