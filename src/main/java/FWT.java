/**
 * Performs a multi-level periodic discrete wavelet transform using a fixed 12-tap low-pass filter
 * P. The high-pass filter Q is P reversed with alternating signs. calcWavelet copies the first v
 * samples into Scl, then runs wv-1 levels. At each level, fwt1d filters the current nv values into
 * S1 (smooth) and W1 (detail), wrapping indices modulo nv, and both halves are written back to the
 * front of Scl. With v=1024 and wv=3, Scl holds 256 smooth values, then 256 level-2 details, then
 * 512 level-1 details. Scl is static, so getData reads the latest run of any instance.
 */
public class FWT
{
    private int Len;
    private static double[] Scl;
    private double[] S1;
    private double[] P;
    private double[] Q;
    private double[] W1;

    private final double[] wave = {
    		0.11154074335011,
    		0.49462389039845,
    		0.7511339080211,
    		0.3152503517092,
    		-0.22626469396544,
    		-0.12976686756727,
    		0.09750160558732,
    		0.02752286553031,
    		-0.03158203931749,
    		0.00055384220116,
    		0.00477725751095,
    		-0.00107730108531
      };

	public FWT()
	{
		setFWT();
	}

	public void setFWT()
	{
		Len = wave.length; //係数の数
	    P = new double[Len];
	    Q = new double[Len];
	    System.arraycopy(wave, 0, P, 0, Len);
	    for (int i = 0; i < Len; i++)
	    {
	      Q[i] = Math.pow(-1.0, i) * P[Len - i - 1];
	    }
	}

	public static double getData(int i)
	{
		return Scl[i];
	}

	//********************************
	//* ウエーブレット変換開始メソッド
	//* （マラ・アルゴリズム）
	//********************************
	public void calcWavelet(int[] data, int v, int wv)
	{
		int nv = v;
		Scl = new double[nv];
		S1 = new double[nv];
		W1 = new double[nv];
		for (int i = 0; i < nv; i++) {
		  Scl[i] = data[i];
		}
		for (int i = 1; i < wv; i++)
		{
			fwt1d(nv);
		  	nv /= 2;
		  	System.arraycopy(S1, 0, Scl, 0, nv);
		  	System.arraycopy(W1, 0, Scl, nv, nv);
		}
	}

	//********************************
	//* ウエーブレット変換オペレーション
	//********************************
	public void fwt1d(int nv)
	{
		int nv2 = nv/2;
		for (int i = 0; i < nv2; i++)
			{
			S1[i] = 0.0;
			W1[i] = 0.0;
			for (int k = 0; k < Len; k++)
			{
				int l = (k + 2 * i) % nv;
				W1[i] += Q[k] * Scl[l];
				S1[i] += P[k] * Scl[l];
			}
		}
	}
}
