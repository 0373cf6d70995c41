//********************************
//* スペクトログラムを求めるクラス
//********************************
public class CalcSpectrogram
{
	private int[] wave;
	private int[] temp;
	private double[] YY;
	private int NN;
	private int N2;
	/**
	 * Spec, MaxData, MaxD, MinD and Frame are static, so the getters report the most recent
	 * calcSpectrogram run of any instance.
	 */
	private static double[] Spec;
	private double[] Re; //実部
	private double[] Im; //虚部
	private double[] Wind; //窓
	private static int MaxData; //スペクトログラムのデータ総数
	private static double MaxD;
	private static double MinD;
	private static int Frame; //窓のフレーム数
	private FFT fftN;
	/**
	 * Lsw defaults to true, so magnitudes are shown on a log scale unless the caller turns it off.
	 */
	private boolean Lsw = true;

	public CalcSpectrogram(int[] d, int n)
	{
		wave = d;
		// Only the reference to d is stored, so later changes to d show up in later
		// calcSpectrogram runs.
		initSpectrogram(n);
	}

	//********************************
	//* 変数の初期化
	//********************************
	public void initSpectrogram(int n)
	{
		NN = n;
		N2 = NN/2;
		fftN = new FFT(NN);
		YY = new double[N2];
		initWind();
	}

	//********************************
	//* スペクトログラムを求める
	//********************************
	public void calcSpectrogram(
			int f,
			int bp,
			int nn,
			boolean lf)
	{
		Lsw = lf;
		// kk is the hop between frames in samples. For example, NN=512 and f=4 give kk=128.
		int kk = NN/f;
		// With NN=512, kk=128 and nn=4096 this gives (4096-384)/128 = 29 frames, and the last one
		// ends exactly at sample nn+bp. wave must therefore hold at least bp+nn samples. If nn <
		// NN-kk the count goes negative and allocating Spec throws.
		Frame = (int)Math.floor(
				(nn-(NN-kk))/kk);
		temp = new int[NN];
		// Spec is frame-major: frame i's N2 bins sit at i*N2 .. i*N2+N2-1.
		MaxData = N2*Frame;
		Spec = new double[MaxData];
		// Both bounds start at 0, so MinD never exceeds 0 and MaxD never drops below 0.
		MinD = 0.;
		MaxD = 0.;

		//--FFTを行う--
		for(int i = 0; i < Frame; i++)
		{
			System.arraycopy(wave, kk*i+bp, temp, 0, NN);
			fft(temp);
			// YY is overwritten by every frame, so its values must be copied out before the next
			// fft.
			System.arraycopy(YY, 0, Spec, i*N2, N2);
		}
	}

	//********************************
	//* 窓の初期化
	//********************************
	public void initWind()
	{
		// Only the Gaussian window is used here; initHanning must be called explicitly to switch
		// windows.
		initGauss();
	}

	//********************************
	//* 窓の計算
	//********************************
	public void wind(int[] data)
	{
		gauss(data);
	}

	//********************************
	//* ガウス窓の定数の初期化
	//********************************
	public void initGauss()
	{
		Wind = new double[NN];
		double dw = 1./NN;
		for(int i = 0 ; i < NN ; i++)
		{
			double wi = i*2-NN;
			Wind[i] = Math.exp(-4.5*(wi*dw)*(wi*dw));
		}
	}

	//********************************
	//* ガウス窓の計算
	//********************************
	public void gauss(int[] data)
	{
		for(int i = 0 ; i < NN ; i++)
			Re[i] = Im[i] = data[i]*Wind[i];
	}

	//********************************
	//* ハニング窓の定数の初期化
	//********************************
	public void initHanning()
	{
		Wind = new double[NN];
		double pp2 = 6.283185307179586;
		double dw = 1./(NN-1);
		for(int i = 0 ; i < NN ; i++)
			Wind[i] = .5-.5*Math.cos(pp2*i*dw);
	}

	//********************************
	//* ハニング窓の計算
	//********************************
	public void hanning(int[] data)
	{
		for(int i = 0 ; i < NN ; i++)
			Re[i] = Im[i] = data[i]*Wind[i];
	}

	//********************************
	//* FFTの計算
	//********************************
	public void fft(int[] data)
	{
		// New arrays are allocated per frame because the FFT leaves its output in Re and Im.
		Re = new double[NN];
		Im = new double[NN];
		wind(data);
		fftN.fft(Re,Im);
		for (int i = 0; i < N2; i++)
		{
			//--周波数強度を算出する--
			YY[i] = Math.sqrt(Re[i]*Re[i] + Im[i]*Im[i]);

			if(Lsw)
				YY[i] = log_10(YY[i]); //対数表示

			MaxD = Math.max(MaxD, YY[i]);
			MinD = Math.min(MinD, YY[i]);
		}
	}

	//********************************
	//* 対数表示か否か
	//********************************
	public void setLsw(boolean lf)
	{
		Lsw = lf;
	}

	//********************************
	//* 対数表示に変換
	//********************************
	public double log_10(double f)
	{
		// Computes the base-10 logarithm by change of base.
		return Math.log(f)/Math.log(10.0);
	}

	//********************************
	//* 算出済みのデータを返す
	//********************************
	public static double[] getData()
	{
		return Spec;
	}

	//********************************
	//* 算出済みのデータを返す（１点）
	//********************************
	public static double getData(int i)
	{
		// An index outside 0..MaxData-1 returns 0 instead of throwing.
		return (i<0||i>=MaxData)?0:Spec[i];
	}

	//********************************
	//* 算出済みのデータの最大値を返す
	//********************************
	public static double getMaxD()
	{
		return MaxD;
	}

	//********************************
	//* 算出済みのデータの最小値を返す
	//********************************
	public static double getMinD()
	{
		return MinD;
	}

	//********************************
	//* 算出済みのフレーム数を返す
	//********************************
	public static int getFrame()
	{
		return Frame;
	}
}
