/**
 * Computes a Gabor-wavelet magnitude map for a segment of the input held at construction, building
 * each row's kernel with Gabor. calcWavelet(p1, p2, p3) copies p3 samples from p1, plus a margin
 * ofs on each side where a Gaussian of width 4·2^p2 falls to 1% (p2=3 gives
 * sqrt(2·1024·4.605)≈97). Samples outside 0..Cnt-1 read as 0. It fills p2·24 rows (at most 512),
 * using scale 2^(j/24), each with 512 columns across the segment, stored row by row while tracking
 * the largest value. Results are static, so the getters report the latest run of any instance.
 */
public class CalcWavelet
{
	private int Cnt;
	private final int Odiv = 24;
	private final double Sigma = 4.;
	private int[] Input;
	private static int ViewX = 512;
	private static int ViewY;
	private static double[] Wlet;
	private static double MaxValue;
	private Gabor Gb;

	public CalcWavelet(int[] in, int c)
	{
		Input = in;
		Cnt = c;
	}

	//********************************
	//* ウエーブレット変換メソッド
	//********************************
	public void calcWavelet(int p1, int p2, int p3)
	{
		double scale = Sigma*(1<<p2);
		//--前後に確保する余白の幅--
		int ofs = (int)(Math.sqrt(
				-2.*scale*scale
				*Math.log(0.01)));
		int mx = p1-ofs;
		int ets = p3+ofs*2;
		int[] input = new int [ets];
		for(int i=0;i<ets;i++)
		{
			input[i] = ReadData(mx+i);
		}
		Gb = new Gabor(input, ets);
		ViewY = p2*Odiv;
		if(ViewY>512)ViewY = 512;
		int pp = 0;
		MaxValue = 0.;
		Wlet = new double[ViewX*ViewY];
		for(int j=0;j<ViewY;j++)
		{
			scale = Math.pow(2, (double)j/Odiv);
			Gb.SetParameters(Sigma, Math.PI, scale);
			for(int i=0;i<ViewX;i++)
			{
				Wlet[pp] = Gb.Wavelets((int)(ofs+(double)p3*i/ViewX));
				if(Wlet[pp]>MaxValue)
					MaxValue = Wlet[pp];
				pp++;
			}
		}
	}

	//*******************
	//*　入力データの範囲外でのゼロ対応型入力メソッド
	//******************
	public int ReadData(int p){return (p<0||p>=Cnt)?0:Input[p];}
	public static double[] getData(){return Wlet;}
	public static double getData(int p){return Wlet[p];}
	public static double getMaxValue(){return MaxValue;}
	public static int getViewX(){return ViewX;}
	public static int getViewY(){return ViewY;}
}
