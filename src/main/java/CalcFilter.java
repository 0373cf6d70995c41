//********************************
//* フィルタ処理を行うクラス
//********************************
public class CalcFilter
{
	private double MaxData;
	private int N2; //FFT窓の幅の半分
	private int NN; //FFT窓の幅
	private double[] Re;
	private double[] Im;
	private double[] Data;
	private double[] Wind;
	private double LPS1;
	/**
	 * P2 is 2π.
	 */
	static final double P2 =  6.283185307179586;

	private FFT fftN;

	public CalcFilter() {}

	//********************************
	//* 変数の初期化
	//********************************
	public void initFilter(int n)
	{
		NN = n;
		N2 = NN/2;
		// With a step of 1/(NN-1), the cosine covers one full period from i=0 to i=NN-1. This
		// makes the Hanning window zero at both ends.
		LPS1 = 1./(NN-1);
		fftN = new FFT(NN);
		Wind = new double[NN];
		Re = new double[NN];
		Im = new double[NN];
		initHanning();
	}

	//********************************
	//* 波形のフィルタリング（窓を半分ずつずらして重ね合わせる）
	//********************************
	public void calcFilter(int[] data, int fs, int bp)
	{
		int tQ;
		int len = data.length;
		Data = new double[len];
		int[] tmp = new int[NN];

		//--時間をずらす回数-----
		int Q = (len-N2)/N2+1;
		// fs and bp are used as bin indices here: the kept band is bins fs-bp..fs+bp inclusive.
		int lf = fs-bp;
		int hf = fs+bp;

		// MaxData is reset so that it reflects only this call's output.
		MaxData = 0.;

		for(int k = 0; k < Q; k++)
		{
			tQ = N2*k;

			//--ずらした分のデータを取得----
			for(int i = 0; i < NN; i++)
			{
				// return leaves the whole method, so Data keeps only the frames already added.
				if(tQ+i>=len)return;
				tmp[i] = data[tQ+i];
			}

			//--FFT変換---------------
			hanning(tmp);
			fftN.fft(Re,Im);

			//--フィルタリング処理----
			for(int i = 0; i < NN; i++)
			{
				// Only bins lf..hf survive; mirrored upper bins are zeroed, so the real part is the
				// band-pass at half its amplitude.
				if(lf<=i&&i<=hf)
				{
					// 範囲内の処理
				}
				else
				{
					// 範囲外の処理
					Re[i]=0.;
					Im[i]=0.;
				}
			}

			//--IFFT変換--------------
			fftN.ifft(Re,Im);

			//--配列に値を戻す--------
			for(int i = 0; i < NN; i++)
			{
				// This is overlap-add. Frames start N2 apart, so each sample gets contributions
				// from up to two windowed frames.
				Data[tQ+i] += Re[i];
				// Only the largest positive value is tracked. Because the value starts at 0,
				// output that is all negative leaves MaxData at 0.
				MaxData = Math.max(MaxData, Data[tQ+i]);
			}
		}
	}

	//********************************
	//* 変換したデータ全体を返す
	//********************************
	public double[] getData()
	{
		// Returns the internal array itself, which the next calcFilter call replaces.
		return Data;
	}

	//********************************
	//* 変換したデータの１点を返す
	//********************************
	public double getData(int i)
	{
		return Data[i];
	}

	//********************************
	//* 最大値を返す
	//********************************
	public double getMaxData()
	{
		return MaxData;
	}

	//********************************
	//* ハミング窓の初期化
	//********************************
	public void initHamming()
	{
		// initFilter does not call this; calling it replaces the Hanning coefficients in Wind.
		for(int i = 0 ; i < NN ; i++)
			Wind[i] = 0.54-0.46*Math.cos(P2*i*LPS1);
	}

	//********************************
	//* ハニング窓の初期化
	//********************************
	public void initHanning()
	{
		for(int i = 0 ; i < NN ; i++)
			Wind[i] = 0.5-0.5*Math.cos(P2*i*LPS1);
	}

	//********************************
	//* ハミング窓の関数
	//********************************
	public void hamming(int[] data)
	{
		for(int i = 0 ; i < NN ; i++)
			Re[i] = Im[i] = data[i]*Wind[i];
	}

	//********************************
	//* ハニング窓の関数
	//********************************
	public void hanning(int[] data)
	{
		for(int i = 0 ; i < NN ; i++)
		{
			Re[i] = data[i]*Wind[i];
			Im[i] = 0.;
		}
	}
}
