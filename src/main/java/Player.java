/*
 * Plays an array of doubles as 44.1 kHz, 16-bit, mono, little-endian audio on a background thread.
 * Construction opens a SourceDataLine, and the program exits if that line is unavailable. Start
 * sets the run flag and launches run. run scales each sample by (32767/Gain)/MaxValue and writes
 * one-second blocks, padding the last block with silence before draining. Stop closes the line and
 * clears the flag, and run calls it on every exit. MaxValue must be set to a non-zero value before
 * Start.
 */
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

//**********************************
//* 再生用クラス
//**********************************
public class Player implements Runnable
{
	private boolean Runsw;
	private double[] Data;
	private double MaxValue;
	/**
	 * SampleRate also sets BufSize, so each written block is one second of audio.
	 */
	private final int SampleRate = 44100;
	private String Error = "";
	private Thread pt;
	private SourceDataLine SDLine;
  private AudioFormat AFormat;
  private int BufSize;
  /**
   * Gain divides full scale: the default 2 maps MaxValue to 16383.
   */
  private int Gain = 2;

  public Player() {}

  //--コンストラクタ--
	public Player(double[] d, int g, double m)
	{
		init_format();
		Data = d;
		setGain(g);
		setMaxData(m);
	}

	public Player(double[] d)
	{
		init_format();
		Data = d;
	}

	//--再生中か否か--
	public boolean isRun()
	{
		return Runsw;
	}

	//--プレイヤーのフォーマット取得--
	public AudioFormat getFormat()
	{
		return AFormat;
	}

	//--ゲインの設定--
	public void setGain(int g)
	{
		Gain = g;
	}

	//--最大値の設定--
	public void setMaxData(double f)
	{
		this.MaxValue = f;
	}

	/************************
	* オーディオフォーマットの設定
	* ************************/
	public void init_format()
	{
		// audio format setting
		final int SampleBit = 16;
		final int Tracks = 1;
		final boolean IsSigned = true;
		final boolean BigEndian = false;
		//--1フレーム / 1秒--
		BufSize = SampleRate;
		DataLine.Info info = null;
		//--16ビットで初期化--
		AFormat = new AudioFormat(SampleRate,
        SampleBit, Tracks, IsSigned, BigEndian);
		info = new DataLine.Info(SourceDataLine.class,
				AFormat, BufSize);
    // An unsupported line is only reported; getLine is still attempted.
    if (!AudioSystem.isLineSupported(info)) {
      System.out.println("Line type not supported: " + info);
    }

    try {
      SDLine = (SourceDataLine) AudioSystem.getLine(info);
      SDLine.open();
    } catch (LineUnavailableException e) {
      e.printStackTrace();
      // A missing line ends the whole program through System.exit.
      System.exit(0);
    }
	}

	/*******************
	* バイト配列への変換（16ビット・リトルエンディアン）
	* ******************/
	public byte[] double2byte(double[] p)
	{
		// Each sample takes two bytes with the low byte first, matching BigEndian=false.
		byte[] ret = new byte[BufSize*2];
		for(int i=0;i<BufSize;i++)
		{
			// The cast truncates, and only the low 16 bits reach the bytes: v=-200 becomes 0x38,
			// 0xFF.
			int v = (int)p[i];
			ret[i*2+1] = (byte)(v>>8);
			ret[i*2+0] = (byte)v;
		}
		return ret;
	}

	/*******************
	* スレッド開始
	*******************/
	public void Start()
	{
		Runsw = true;
		pt = new Thread(this);
		pt.start();
	}

	/*******************
	* スレッド停止
	*******************/
	public void Stop()
	{
		// Closes the line to release it; run opens it again on the next Start.
		if(SDLine != null)SDLine.close();
		Runsw = false;
		// Only the reference is dropped; the thread is neither interrupted nor joined.
		if(pt != null)pt = null;
	}

	/*******************
	* 音声再生メソッド
	*******************/
	public void run()
	{
		final int FullScale = 32767;
		int index, count=0;
		byte[] b;
		double[] d;
		double SoundGain;
    try {
    	if(!SDLine.isOpen())SDLine.open();
    	SDLine.start();
    	index = 0;
    	d = new double[BufSize];
    	// 32767/Gain is integer division. With Gain 2 and MaxValue 1000 this gives 16383/1000 =
    	// 16.383 per input unit.
    	SoundGain = (double)(FullScale/Gain)/MaxValue;
    	//--再生ループ--
    	while(isRun())
    	{
    		//--フレームごとにデータを再生--
        	for(int i = 0; i < BufSize; i++)
        	{
        		// Once Data is used up, the rest of the block is silence and count marks it as the
        		// last block.
        		if(index>=Data.length)
        		{
        			d[i] = 0.;
        			count = 1;
        		}
        		else d[i] = SoundGain*Data[index++];
        	}
        	b = double2byte(d);
        	SDLine.write(b,0,b.length);
        	//--最後のフレームで終了--
        	if(count!=0){SDLine.drain();Runsw = false;break;}
        	// Thread.interrupted also clears the interrupt status.
        	if(Thread.interrupted()){Stop();break;}
    	}
    } catch (Exception e) {
      // Exceptions are only recorded in Error and are not rethrown.
      Error = "Run error." + e;
    }
    // Stop runs after normal completion too, so the line is closed at the end of every play.
    Stop();
  }
}
