//********************************
//* 高速フーリエ変換を行うクラス
//********************************
public class CalcFFT
{
	private int NN;
	private int N2;
	private double[] Re;
	private double[] Im;
	private double[] Gau;
	/**
	 * YY is static and shared by every instance, so getData returns the magnitudes from whichever
	 * instance last ran initFFT or fft.
	 */
	private static double[] YY;
	private FFT fftN;

	public CalcFFT() {}

	//********************************
	//* 変数の初期化
	//********************************
	public void initFFT(int n)
	{
		// initFFT must run before fft, because it sizes the FFT, the result array and the Gaussian
		// window.
		NN = n;
		N2 = NN/2;
		fftN = new FFT(NN);
		YY = new double[N2];
		initGauss();
	}

	//********************************
	//* 変換したデータ全体を返す．
	//********************************
	public static double[] getData()
	{
		return YY;
	}

	//********************************
	//* 変換したデータの１点を返す．
	//********************************
	public static double getData(int i)
	{
		return YY[i];
	}

	//********************************
	//* ガウス関数の初期化
	//********************************
	public void initGauss()
	{
		Gau = new double[NN];
		double dw = 1./NN;
		for(int i = 0 ; i < NN ; i++)
		{
			// wi runs from -NN to NN-2, so wi*dw spans -1 to just under 1. The window peaks at
			// i=NN/2 and falls to exp(-4.5)≈0.011 at i=0.
			double wi = i*2-NN;
			Gau[i] = Math.exp(-4.5*(wi*dw)*(wi*dw));
		}
	}

	//********************************
	//* ガウシアン窓のメソッド
	//********************************
	public void gauss(int[] data)
	{
		for(int i = 0 ; i < NN ; i++)
		{
			// data must hold at least NN samples. The imaginary part is zeroed because the input
			// is real.
			Re[i] = data[i]*Gau[i];
			Im[i] = 0.;
		}
	}

	//********************************
	//* 高速フーリエ変換（FFT）を行うメソッド
	//* フーリエスペクトルの大きさを求める．
	//********************************
	public void fft(int[] data)
	{
		// Fresh arrays are made on each call because the FFT writes its result back into Re and
		// Im, which are read afterwards.
		Re = new double[NN];
		Im = new double[NN];
		gauss(data);
		fftN.fft(Re,Im);
		// Only the first N2 bins are kept, since for real input the upper half mirrors the lower
		// half.
		for (int i = 0; i < N2; i++){
			YY[i] = Math.sqrt(Re[i]*Re[i] + Im[i]*Im[i]);
		}
	}
}
