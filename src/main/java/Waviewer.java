/*
 * Builds a Swing viewer that loads a sampled wave and draws it in one of several views on the
 * inner PaintGraph panel, chosen with the view buttons and held in Grap. Buttons, combo boxes, the
 * scroll bar and the mouse all lead into setter methods. These change shared fields such as
 * Wstart, Wwide, NN, the gain factors and the CAL flags, and then PG.repaint runs, whose
 * paintComponent dispatches on Grap. Except for the FFT view, which recomputes on every paint,
 * each view's calc step runs only while its CAL flag is false, and reset_all_sw or the individual
 * setters clear those flags. A file must be loaded through file_set first, because Wave stays null
 * until then and every disp method returns early on isNoWave.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

import javax.sound.sampled.AudioFormat;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds all viewer state and listens to its own controls; the inner PaintGraph reads these fields
 * directly, so changing one here changes what the next repaint draws.
 */
public class Waviewer	extends JPanel
	implements	ActionListener, AdjustmentListener,
				MouseListener, MouseMotionListener, Runnable
{
	//楨切替型
	private final int	WAVE	= 0;
	/**
	 * These values double as indices into Views and jbView, because actionPerformed sets Grap to
	 * the pressed button's index, so WAVE to MEM_ line up with the labels Wave to MEM.
	 */
	private final int	FFT_	= 1;
	private final int	FFT2D	= 2;
	private final int	FFT3D	= 3;
	private final int	SPECT	= 4;
	private final int	FWT_	= 5;
	private final int	CWT_	= 6;

	private final int	MEM_	= 7;
	/**
	 * FILT lies past the end of Views, so no view button selects it; only set_filter, run by the
	 * F.Filter button, does.
	 */
	private final int	FILT	= 8;

	//データ
	private int[]		Wave;
	private int[]		Wtmp;
	/**
	 * set_gain steps these by a factor of sqrt(2) per press. WaveV is a divisor in disp_wave (DH =
	 * H2/WaveV), so + shrinks it to enlarge the trace, while the other factors are multipliers and
	 * + makes them grow.
	 */
	private double		WaveV	= 32767;
	private double		FftV	= 0.0001;
	/**
	 * Copied from LogV or SqrtV by init_log and set_gain according to LogSW; the 2D and 3D FFT
	 * views multiply spectrogram values by it.
	 */
	private double		F3dV;
	private double		LogV	= 10;
	private double		SqrtV	= 0.00005;
	private double		MemV	= 0.001;
	private double		FwtV	= 0.001;
	/**
	 * Contrast factor for the spectrogram grey map: PaintGraph.set_color scales by
	 * 255/((MaxD-MinD)/DC), and set_gain keeps DC at 1 or above.
	 */
	private double		DC;

	//画面関連
	private int			Grap;
	/**
	 * Wwide samples are shown starting at Wstart, out of Wsize loaded; setScroll caps Wstart at
	 * Wsize-Wwide so that Wave[i+Wstart] for i < Wwide stays inside the array.
	 */
	private int			Wwide;
	private int			Wsize;
	private int			Wstart;
	/**
	 * Pixel columns of the drag selection in the wave view, clamped by minmax_limit and put in
	 * order by check_last_first on release.
	 */
	private int			Firstx;
	private int			Lastx;
	/**
	 * Counts consecutive presses of the FFT and 3DFFT buttons; set_fft_button flips FftSW, which
	 * chooses line or bar drawing, on every second press and resets the count when another view is
	 * chosen.
	 */
	private int			FftCnt;
	private boolean		DragSW;
	private boolean		FftSW;
	/**
	 * MouSW lets mouseMoved move the 3D origin through set_3d_xy, and CurSW lets it move the band
	 * centre FF through cursolSet; each is toggled by a mouse press.
	 */
	private boolean		MouSW;
	private boolean     CurSW;

	//設定
	private int			Splngf;		//Sampling Frequency
	private int			BB;			//幅
	private int			FF;			//中心
	/**
	 * NN is 2 to the power NB (calc_nn), so NB 12 gives NN 4096 and N2 2048.
	 */
	private int			NB;			//2の冪乗
	private int			OctaveN;    //Octave
	private int			Dev;		//Spectrogram 間隔 1/Dev
	private int			Wby;		//Spectrogram 分解数
	/**
	 * Player gain; set_gain() maps combo index 0..4 to Gain 6..2.
	 */
	private	int			Gain;
	private double		Gainc;
	/**
	 * Truncated sqrt(NN), for example 64 for NN 4096; it is passed to MB.setNN and printed in the
	 * MEM view.
	 */
	private int			Mmax;

	private int			NN;			//FFT 点数
	private int			N2;			//NN/2

	/**
	 * Starts false, which selects SqrtV; it is also handed to calcSpectrogram, so toggling it
	 * clears CALS.
	 */
	private	boolean		LogSW;
	private	boolean		RevC;


	private File		Fname;
	private String		Error;
	private JButton		jbLoad,jbPwide,jbMwide,jbPgain,jbMgain,
						jbLog,jbRevc,jbFilter,jbPlay;
	private	JButton[]	jbView;
	private JTextField	jtFile,jtForm;
	private JScrollBar	jscStart;
	private JComboBox	jcSample,jcOctave,jcDevid,jcMem,jcBand,jcGain;
	/**
	 * NB choices for jcSample, whose default index 3 is 12 and so matches the NB set in the
	 * constructor.
	 */
	private final int [] Sample = {9,10,11,12,13,14};
	private final String[] Views = {
		"Wave","FFT","2DFFT","3DFFT","Spect.","FWT","CWT","MEM"};
	/**
	 * Index k gives Dev = 2^k in select_devid, so "1/8" gives Dev 8.
	 */
	private final String[] Devid = {"1/1","1/2","1/4","1/8","1/16","1/32"};
	private final String[] Burg  = {"G","C","FPE","AIC"};

	private	Thread		thr;
	private PaintGraph	PG;
	private	WaveReader	WR;
	private CalcFFT		CF;
	private	CalcFilter	CFL;
	private CalcWavelet CW;
	private CalcSpectrogram	CS;
	private MemBurg		MB;
	private FWT			FW;
	private Player		PW;
	private DecimalFormat df1,df0;

	/**
	 * Cache flags: CALC for the CWT, CALS for the spectrogram behind SPECT, 2DFFT and 3DFFT, CALM
	 * for MEM, CALF for the FWT and CALL for the filter; false makes the next paint of that view
	 * recompute.
	 */
	private boolean		CALC,CALS,CALM,CALF,CALL;

	/**
	 * PG must exist before buildLayout, which adds it to the centre and attaches the mouse
	 * listeners, and before set_nn, which calls PG.reset_fft_m; CF and CFL exist so that set_nn
	 * can initialise them, while CS stays null and is skipped there.
	 */
	public Waviewer( ) {
		PG   = new PaintGraph( );
		CF   = new CalcFFT( );
		CFL  = new CalcFilter( );
		FW   = new FWT( );

		BevelBorder border = new BevelBorder( BevelBorder.RAISED );
		setBorder( new TitledBorder( border,"Java Waviewer" ) );

		df1   = new DecimalFormat( "#0.0#" );
		df0   = new DecimalFormat( "#0.#" );

		//Init Values
		Gain  = 6;
		Gainc = 1;
		Dev   = 1;
		DC    = 1;

		// With Wby 2 the frequency views show NN/2 bins (Wide = NN/Wby).
		Wby   = 2;

		LogSW = false;
		NB    = 12;

		buildLayout( );
		set_nn( );
		set_mmax( );
		init_log( );
	}

	/**
	 * Places the viewer in a frame; setSize after pack replaces the packed size with 520x480.
	 */
	public static void main( String[] args ) {
		Waviewer WV = new Waviewer( );
		JFrame Jf = new JFrame( );
		Jf.getContentPane().add( WV );
		Jf.pack( );
		Jf.setSize( 520,480 );
		Jf.setVisible( true );
		Jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

	}

	/**
	 * Puts the control bar at the top, the view buttons on the left, the gain and width buttons on
	 * the right, the scroll bar and format field at the bottom, and the graph in the centre; every
	 * control reports to this object's actionPerformed.
	 */
	public void buildLayout( ) {
		setLayout( new BorderLayout( ) );
		//North Panel
		JPanel JP = new JPanel( );
		JP.setLayout( new GridLayout( 2,1,0,0 ) );
		//North-1
		JPanel JP2 = new JPanel( );
		JP2.setLayout( new FlowLayout( ) );
		JP.add( JP2 );
		jbPlay = new JButton( "F.Play" );
		jbPlay.addActionListener( this );
		JP2.add( jbPlay );

		// Five gain entries labelled 1 to 5; set_gain() turns index i into Gain 6-i.
		int gain = 5;
		Integer[] ina = new Integer[gain];
		for ( int i=0; i<gain; i++ ) {
			ina[i] =  new Integer( i+1 );
		}
		jcGain = new JComboBox( ina );
		jcGain.setSelectedIndex( 0 );
		jcGain.addActionListener( this );
		JP2.add( jcGain );
		jtFile = new JTextField( 16 );
		jtFile.setEditable( true );
		JP2.add( jtFile );
		jbLoad = new JButton( "Load" );
		jbLoad.addActionListener( this );
		JP2.add( jbLoad );
		Integer[] in = new Integer[Sample.length];
		for ( int i=0; i<Sample.length; i++ ) {
			in[i] =  new Integer( Sample[i] );
		}
		jcSample = new JComboBox( in );
		jcSample.setSelectedIndex( 3 );
		jcSample.addActionListener( this );
		JP2.add( jcSample );
		//North-2
		JP2 = new JPanel( );
		JP2.setLayout( new FlowLayout( ) );
		JP.add( JP2 );
		jbFilter = new JButton( "F.Filter" );
		jbFilter.addActionListener( this );
		JP2.add( jbFilter );

		// Labels are 1 for index 0 and 2^i+1 otherwise (3, 5, 9 ... 1025), and select_band sets BB
		// = 2^i/2, so each label equals 2*BB+1, the number of bins from FF-BB to FF+BB.
		int band=10;
		Integer[] ina2 = new Integer[band+1];
		for ( int i=0; i<band+1; i++ ) {
			int  aa=( i==0 ) ? 0:1;
			ina2[i] =  new Integer( (int)(Math.pow( 2,i )+aa) );
		}
		jcBand = new JComboBox( ina2 );
		jcBand.setSelectedIndex( band );
		jcBand.addActionListener( this );
		JP2.add( jcBand );
		// Matches the default index 10: BB = 1024/2 = 512.
		BB = (int)( Math.pow( 2,band )/2 );
		//
		int oc = 8;
		Integer[] ina3 = new Integer[oc];
		for ( int i=0; i<oc; i++ ) {
			ina3[i] =  new Integer( i+3 );
		}
		jcOctave = new JComboBox( ina3 );
		jcOctave.setSelectedIndex( 3 );
		jcOctave.addActionListener( this );
		JP2.add( jcOctave );
		OctaveN = 6;

		jcDevid = new JComboBox( Devid );
		jcDevid.setSelectedIndex( 0 );
		jcDevid.addActionListener( this );
		JP2.add( jcDevid );
		jbLog = new JButton( "Log " );
		jbLog.addActionListener( this );
		JP2.add( jbLog );
		jbRevc = new JButton( "Rev." );
		jbRevc.addActionListener( this );
		JP2.add( jbRevc );
		jcMem = new JComboBox( Burg );
		jcMem.addActionListener( this );
		JP2.add( jcMem );

		SoftBevelBorder BF = new SoftBevelBorder( BevelBorder.RAISED );
		JP.setBorder( BF );
		add( JP,"North" );
		//West Panel
		JP = new JPanel( );
		JP.setLayout( new GridLayout( Views.length,1,0,0 ) );
		jbView = new JButton[Views.length];
		for ( int i=0; i<Views.length; i++ ) {
			jbView[i] = new JButton( Views[i] );
			jbView[i].addActionListener( this );
			JP.add( jbView[i] );
		}
		add( JP,"West" );
		JP.setBorder( BF );
		//East Panel
		JP = new JPanel( );
		JP.setLayout( new GridLayout( 5,1,0,0 ) );
		jbPgain = new JButton( "+" );
		jbPgain.addActionListener( this );
		JP.add( jbPgain );
		jbMgain = new JButton( "-" );
		jbMgain.addActionListener( this );
		JP.add( jbMgain );
		JP.add( new JLabel( "" ) );
		jbPwide = new JButton( ">" );
		jbPwide.addActionListener( this );
		JP.add( jbPwide );
		jbMwide = new JButton( "<" );
		jbMwide.addActionListener( this );
		JP.add( jbMwide );
		add( JP,"East" );
		JP.setBorder( BF );
		//South Panel
		JP = new JPanel( );
		JP.setLayout( new GridLayout( 2,1,0,0 ) );
		// Placeholder range until init_Scroll sets value Wstart, extent Wwide and maximum Wsize
		// after a load.
		jscStart = new JScrollBar( JScrollBar.HORIZONTAL,0,100,0,100 );
		jscStart.addAdjustmentListener( this );
		JP.add( jscStart );
		jtForm = new JTextField( 35 );
		jtForm.setEditable( false );
		JP.add( jtForm );

		add( JP,"South" );
		JP.setBorder( BF );
		add( PG,"Center" );

		// The listeners sit on PG, so every mouse x and y is in graph pixels, the same space as
		// LeftS and W.
		PG.addMouseListener( this );
		PG.addMouseMotionListener( this );

		// Grap is WAVE here and Wave is null, so Play starts disabled.
		enable_set( );
	}
	/**
	 * Body of the playback thread; play_wave creates PW before calling thread_start.
	 */
	public void run( ) {
		int wx = 80;
		Error = "";
		try {
			// Polls the player every 80 ms to redraw the "Play" badge, then clears the thread and
			// restores the button text once playback ends; a thread that a new one has replaced
			// leaves the new one in place.
			while( PW.isRun( ) ) {
				PG.repaint( );
				thr.sleep( wx );
			}
		} catch ( InterruptedException ee ) {
			Error = "Run error.";
		}
		if ( thr==Thread.currentThread( ) ) thread_stop( );
		set_play_button( );
		PG.repaint( );
	}
	public void thread_start( ) {
		thr = new Thread( this );
		thr.start( );
	}
	/**
	 * Only drops the reference without interrupting anything; isThread then reports false, which
	 * run's final check and set_play_button depend on.
	 */
	public void thread_stop( ) {
		if ( isThread( ) ) {
			thr = null;
		}
	}
	public boolean isThread( ) {
		return ( thr != null );
	}
	//MouseListener
	public void mousePressed( MouseEvent e ) {
		// In the wave view a press records the drag start. In the FFT view it toggles MouSW and
		// collapses the marked range to the click column, repainting only when the modifiers equal
		// BUTTON3_MASK alone. In the 2D and 3D views that right button toggles origin following,
		// and any other button toggles the band cursor.
		switch( Grap ) {
		case WAVE:
			Firstx = minmax_limit( e.getX( ) );
			break;
		case FFT_:
			MouSW  = !MouSW;
			PG.reset_fft_m( e.getX( ) );
			if ( e.getModifiers( )==MouseEvent.BUTTON3_MASK ) PG.repaint( );
			break;
		case FFT2D:
		case FFT3D:
			if ( e.getModifiers( )==MouseEvent.BUTTON3_MASK ) MouSW = !MouSW;
			else                                              CurSW = !CurSW;
			PG.repaint( );
			break;
		case FILT: 
			CurSW = !CurSW;
			PG.repaint( );
			break;
		default: break;
		}
	}
	//MouseMotionListener
	public void mouseDragged( MouseEvent e ) {
		// In the wave view, DragSW makes disp_wave draw the two selection lines; in the FFT view,
		// dragging stretches the marked bin range.
		switch ( Grap ) {
		case WAVE:
			DragSW = true;
			Lastx = minmax_limit( e.getX( ) );
			PG.repaint( );
			break;
		case FFT_:
			PG.set_m_dragged( e.getX( ) );
			PG.repaint( );
			break;
		default: break;
		}
	}
	/**
	 * Ends a wave-view drag: the two columns are put in order and reset_wide may zoom to them.
	 */
	public void mouseReleased( MouseEvent e ) {
		if ( Grap==WAVE ) {
			DragSW = false;
			Lastx = minmax_limit( e.getX( ) );

			check_last_first( );
			reset_wide( );
			PG.repaint( );
		}
	}
	/**
	 * Dividing the selection width in pixels by pixels per sample gives its length in samples; 200
	 * px at 0.5 px per sample is 400 samples.
	 */
	public double get_LFD( double dd ) {
		return  ( Lastx-Firstx )/dd;
	}
	/**
	 * Keeps x inside the plot: above W it becomes W-1 and below LeftS it becomes LeftS.
	 */
	public int minmax_limit( int x ) {
		if ( x>PG.W ) x = PG.W-1;
		if ( x<PG.LeftS ) x = PG.LeftS;

		return x;
	}
	public void check_last_first( ) {
		if ( Lastx<Firstx ) {
			int x = Lastx;
			Lastx = Firstx;
			Firstx= x;
		}
	}
	/**
	 * Zooms only when the selection spans more than NN samples, so an FFT window still fits;
	 * shorter drags leave the view unchanged. Example: 400 px of plot and Wwide 8000 give dd 0.05;
	 * a drag from LeftS+100 to LeftS+300 gives wi 4000, so with NN 2048 Wwide becomes 4000 and
	 * Wstart grows by 2000.
	 */
	public void reset_wide( ) {
		double dd  = ( PG.W-PG.LeftS )/(double) Wwide;
		int    wi  = (int)Math.abs( get_LFD( dd ) );

		if ( wi>NN ) {
			Wstart   += (int)( (Firstx-PG.LeftS)/dd );
			Wwide     = wi;
			jscStart.setValues( Wstart,Wwide,0,Wsize );
		}
	}

	public void mouseMoved( MouseEvent e ) {
		// Follows the pointer only while the matching mode flag is on; moving the band centre
		// clears CALL so that the filter is recomputed around the new FF.
		switch( Grap ) {
		case FFT2D:
		case FFT3D:
			if ( MouSW ) PG.set_3d_xy( e.getX( ),e.getY( ) );
			if ( CurSW ) { PG.cursolSet( e.getX( ) ); CALL=false; }
			PG.repaint( );
			break;
		case FILT:
			if ( CurSW ) PG.cursolSet( e.getX( ) );	CALL=false;
			PG.repaint( );
			break;
		default: break;
		}
	}
	//MouseListener
	public void mouseEntered( MouseEvent e ){}
	public void mouseExited( MouseEvent e ){}
	public void mouseClicked( MouseEvent e ){}
	//AdjustmentListener
	public void adjustmentValueChanged( AdjustmentEvent e ) {
		if ( e.getSource( )==jscStart ) {
			setScroll( );
			PG.repaint( );
		}
	}
	//ActionListener
	public void actionPerformed( ActionEvent e ) {
		//Button Pressed
		if ( e.getSource( ) == jbLoad ) {
			file_set( );
		}
		if ( e.getSource( ) == jbPwide ) {
			set_wide( true );
		}
		if ( e.getSource( ) == jbMwide ) {
			set_wide( false );
		}
		if ( e.getSource( ) == jbPgain ) {
			set_gain( true );
		}
		if ( e.getSource( ) == jbMgain ) {
			set_gain( false );
		}
		// For the view buttons the index becomes Grap, reset_scroll puts the shared window back on
		// the bar, and set_fft_button counts repeat presses.
		for ( int i=0; i<jbView.length; i++ ) {
			if ( e.getSource( ) == jbView[i] ) {
				Grap = i;
				reset_scroll( );
				set_fft_button( );
				break;
			}
		}
		if ( e.getSource( ) == jbFilter ) {
			set_filter( );
		}
		if ( e.getSource( ) == jbPlay ) {
			play_wave( );
		}
		//Combo-Box Selected
		if ( e.getSource( ) == jcGain ) {
			set_gain( );
		}
		if ( e.getSource( ) == jcSample ) {
			select_sample( );
		}
		if ( e.getSource( ) == jcOctave ) {
			select_octave( );
		}
		if ( e.getSource( ) == jcDevid ) {
			select_devid( );
		}
		if ( e.getSource( ) == jcMem ) {
			select_burg( );
		}
		if ( e.getSource( ) == jcBand ) {
			select_band( );
		}
		//Toggel Button
		if ( e.getSource( ) == jbRevc ) {
			RevC = !RevC;
			// The grey ramp is rebuilt here only once a spectrogram has been computed.
			if ( CS!=null ) PG.setColor( );
		}
		if ( e.getSource( ) == jbLog ) {
			set_log( );
		}

		// Every action ends by refreshing the enabled states, the text field and the graph, so the
		// handlers above only change state.
		enable_set( );
		rewrite( );
		PG.repaint( );
	}

	/**
	 * A running Player receives the new value at once.
	 */
	public void set_gain( ) {
		Gain = 6 - jcGain.getSelectedIndex( );
		if ( PW!=null ) PW.setGain( Gain );
	}

	/**
	 * Filters the whole wave around FF and BB and writes Wsize lines to wave.dat in the working
	 * directory, each scaled by (32767/Gain)/CFL.getMaxData(); 32767/Gain is integer division,
	 * giving 5461 for Gain 6.
	 */
	public void write_data( ) {
		PrintWriter fout=null;

		String datf = "wave.dat";
		try  {
			CFL.calcFilter( Wave,FF,BB );
			double d = 32767/Gain/CFL.getMaxData( );

			fout = new PrintWriter( new FileWriter( datf ) );
			for ( int i=0; i<Wsize; i++ ) {
				fout.println( CFL.getData( i )*d );
			}
			fout.close( );
		}catch ( IOException evt ) {
			Error = "File write error.";
		}
	}
	/**
	 * Toggles playback: while a thread exists it stops PW and drops the thread; otherwise it
	 * filters the wave with the current FF and BB, hands the result to a new Player and starts the
	 * polling thread.
	 */
	public void play_wave( ) {
		if ( isThread( ) ) {
			PW.Stop( );
			thread_stop( );
		}else {
			CFL.calcFilter( Wave,FF,BB );
			PW = new Player( CFL.getData( ), Gain, CFL.getMaxData( ) );
			PW.Start( );
			thread_start( );
		}
		set_play_button( );
	}
	public void set_play_button( ) {
		jbPlay.setText( (isThread( )) ?"Stop":"F.Play" );
	}
	public void select_band( ) {
		// Truncation gives BB 0 for index 0, 1 for index 1 and 4 for index 3.
		BB=(int)( Math.pow( 2,jcBand.getSelectedIndex( ) )/2 );
		CALL=false;
	}
	public void set_filter( ) {
		Grap = FILT;
	}
	/**
	 * Two presses in a row of the FFT or 3DFFT button flip FftSW; choosing any other view resets
	 * the count, so the first press after switching never flips it.
	 */
	public void set_fft_button( ) {
		if ( Grap==FFT_ || Grap==FFT3D ) {
			FftCnt++;
			if ( FftCnt>1 ) {
				FftSW = !FftSW;
				FftCnt = 0;
			}
		} else FftCnt = 0;
	}
	/**
	 * Each control is enabled only for the views that read its setting. For example, Log and the
	 * divider apply only to the 2D, 3D and spectrogram views, which reach LogSW and Dev through
	 * calc_spect, and Play needs a loaded wave.
	 */
	public void enable_set( ) {
		boolean s = ( Grap==WAVE || Grap==FFT_ || Grap==FFT3D ||
					  Grap==FWT_ || Grap ==FILT );
		jscStart.setEnabled( s );

		s = ( Grap!=CWT_ );
		jbPwide.setEnabled( s );
		jbMwide.setEnabled( s );

		s = ( Grap==SPECT );
		jbRevc.setEnabled( s );

		s = ( Grap==CWT_ || Grap==FWT_ );
		jcOctave.setEnabled( s );

		s = ( Grap==FFT3D || Grap==FFT2D || Grap==SPECT );
		jbLog.setEnabled( s );
		jcDevid.setEnabled( s );

		s = ( Grap==MEM_ );
		jcMem.setEnabled( s );

		s = ( Grap==FILT || Grap==FFT3D || Grap==FFT2D );
		jcBand.setEnabled( s );

		s = !isNoWave( );

		jbPlay.setEnabled( s );
	}
	/**
	 * The label names the mode now active; init_log loads its factor into F3dV and resets DC to 1.
	 */
	public void set_log( ) {
		LogSW = !LogSW;
		jbLog.setText( (LogSW)?"Log ":"Sqrt" );
		init_log( );
		CALS = false;
	}
	public void init_log( ) {
		F3dV = (LogSW)?LogV:SqrtV;
		DC   = 1;
	}
	public void select_burg( ) {
		// MB is null until the first MEM paint; calc_mem then reads the current selection itself.
		if ( MB!=null ) PG.set_burg_data( jcMem.getSelectedIndex( ) );
	}
	public void select_devid( ) {
		Dev = (int)Math.pow( 2,jcDevid.getSelectedIndex( ) );
		CALS = false;
	}
	/**
	 * Both wavelet caches are cleared because calc_cwt and calc_fwt both read OctaveN.
	 */
	public void select_octave( ) {
		OctaveN  = (Integer)jcOctave.getSelectedItem( );
		CALC = false;
		CALF = false;
	}
	public void select_sample( ) {
		NB  = (Integer)jcSample.getSelectedItem( );
		set_nn( );
	}
	/**
	 * Recomputes NN, first lowering NB if the shown window is shorter than NN, then resizes Wtmp
	 * and reinitialises the FFT, filter and any existing spectrogram for the new size, clearing
	 * their caches.
	 */
	public void set_nn( ) {
		NN = calc_nn( );
		if ( Wwide>0 ) sampl_check( );
		Wtmp   = new int[NN];
		N2     = NN/2;

		PG.reset_fft_m( 0 );

		if ( CF!=null ) { CF.initFFT( NN );set_mmax( ); CALM = false; }
		if ( CFL!=null) { CFL.initFilter( NN );         CALL = false; }
		if ( CS!=null ) { CS.initSpectrogram( NN );     CALS = false; }
	}
	public int calc_nn( ) {
		return (int) Math.pow( 2,NB );
	}
	/**
	 * Halves NN until it fits in Wwide and moves jcSample to the matching entry, recording an
	 * error and stopping once NB drops below 9; for example, Wwide 3000 with NB 12 stops at NB 11
	 * (2048).
	 */
	public void sampl_check( ) {
		while( NN>Wwide ) {
			 --NB;
			NN= calc_nn( );
			if( NB<9 ) {
				Error = "NB error.";
				break;
			}
			for ( int i=0; i<Sample.length; i++ ) {
				if ( NB==Sample[i] ) jcSample.setSelectedIndex( i );
			}
		}
	}
	/**
	 * For example, NN 4096 gives 64 and NN 512 gives 22.
	 */
	public void set_mmax( ) {
		Mmax = (int)Math.sqrt( NN );
	}

	/**
	 * s is true for the + button; the spectrogram and CWT factors are held at 1 or more.
	 */
	public void set_gain( boolean s ) {
		double dd = Math.sqrt( 2 );
		switch( Grap ) {
		case WAVE:
		case FILT:
			WaveV = ( s )? WaveV/dd:WaveV*dd;
			break;
		case FFT_:
			FftV  = ( s )? FftV*dd:FftV/dd;
			break;
		case FFT2D:
		case FFT3D:
			if ( LogSW ) LogV = ( s )? LogV*dd:LogV/dd;
			else         SqrtV= ( s )? SqrtV*dd:SqrtV/dd;
			F3dV  = (LogSW)?LogV:SqrtV;
			break;
		case SPECT:
			DC    = ( s )? DC*dd:DC/dd;
			if ( DC < 1 ) DC = 1;
			break;
		case FWT_:
			FwtV  = ( s )? FwtV*dd:FwtV/2;
			break;
		case CWT_:
			Gainc  = ( s )? Gainc*dd:Gainc/dd;
			if ( Gainc < 1 ) Gainc = 1;
			break;
		case MEM_:
			MemV  = ( s )? MemV*dd:MemV/dd;
			break;
		default:
		}
	}

	/**
	 * For time views, > doubles and < halves the window, clamped between NN and Wsize, then the
	 * scroll is reapplied and the caches cleared. For frequency views it changes Wby, which
	 * divides NN and Splngf in set_wides: > halves Wby to show more bins, held between 2 and NN/2,
	 * so NN 4096 with Wby 2 gives 2048 bins.
	 */
	public void set_wide( boolean s ) {
		int ww = 2;
		int wn = ( CF==null ) ? ww:NN;

		switch( Grap ) {
		case WAVE:
		case FILT:
		case FWT_:
			Wwide  = ( s )? Wwide*2:Wwide/2;
			if      ( Wwide>Wsize ) Wwide = Wsize;
			else if ( Wwide<wn ) Wwide = wn;

			setScroll( );
			reset_all_sw( );
			break;
		case FFT_:
		case FFT2D:
		case FFT3D:
		case SPECT:
		case MEM_:
			Wby  = ( s )? Wby/2:Wby*2;
			if ( Wby<ww ) Wby = ww;
			if ( CF!=null ) {
				if ( Wby>wn/2 ) { Wby=wn/2; }
			}
			break;
		case CWT_:
			break;
		default:
		}
	}
	/**
	 * Returns the window to the file start after a load; the block increment is half a window.
	 */
	public void init_Scroll( ) {
		Wstart = 0;
		jscStart.setValues( Wstart,Wwide,0,Wsize );
		jscStart.setBlockIncrement( Wwide/2 );
	}
	/**
	 * Puts the shared window back on the bar when switching to a view that scrolls.
	 */
	public void reset_scroll( ) {
		switch ( Grap ) {
		case WAVE:
		case FFT_:
		case FFT2D:
		case FFT3D:
		case FWT_:
		case FILT:
			jscStart.setValues( Wstart,Wwide,0,Wsize );
			jscStart.setBlockIncrement( Wwide/2 );
			break;
		default:
		}
	}
	/**
	 * Caps the start so that the window ends at Wsize: with Wsize 10000 and Wwide 4096, Wstart
	 * cannot exceed 5904.
	 */
	public void setScroll( ) {
		switch( Grap ) {
		case WAVE:
		case FFT_:
		case FFT2D:
		case FFT3D:
		case FWT_:
		case FILT:
			Wstart = jscStart.getValue( );
			int ww = Wsize-Wwide;
			if ( Wstart>ww ) Wstart = ww;

			jscStart.setValues( Wstart,Wwide,0,Wsize );
			jscStart.setBlockIncrement( Wwide/2 );
			reset_all_sw( );
			break;
		case CWT_:
		case MEM_:
		default:
		}
	}
	/**
	 * A load succeeds only with a file and a null error; the whole file is shown at first (Wwide =
	 * Wsize), and set_nn then fits NN to it.
	 */
	public void file_set( ) {
		WR = new WaveReader( );
		Error = WR.getError( );
		Fname = WR.getFile( );
		if ( Fname!=null && Error==null ) {
			Splngf = WR.getSamplf( );
			Wave = WR.getData( );
			Wsize = Wwide = Wave.length;
			set_nn( );
			init_Scroll( );
			reset_all_sw( );
		} else{
			Wave  = null;
			Wwide = 0;
			Wsize = 0;
		}
		write_format( WR.getFormat( ) );
	}
	public boolean isNoWave( ) {
		return ( Wave==null );
	}
	public void reset_all_sw( ) {
		CALC = false;CALS = false;
		CALM = false;CALF = false;
		CALL = false;
	}
	/**
	 * The wave view shows durations in the file field; other views show the file name, or the
	 * error when no file is set.
	 */
	public void rewrite( ) {
		switch( Grap ) {
		case WAVE:
				write_fft( ); break;
		default:
				write_filenm( Fname ); break;
		}
	}
	/**
	 * Shows the file length and one NN window in seconds at 1/Splngf per sample; 44100 Hz and NN
	 * 4096 display as 0.09.
	 */
	public void write_fft( ) {
		if ( CF!=null ) {
			double d = 1./Splngf;
			write_area( "Time:"+dform( d*Wsize )+
						"[sec] ("+dform( d*NN )+")" );
		}
	}
	/**
	 * Shows the format text, or the error once Error is set.
	 */
	public void write_format( AudioFormat f ) {
		jtForm.setText( ( Error==null ) ? ""+f:"Error:"+Error );
	}
	public void write_filenm( File f ) {
		jtFile.setText( ( Fname!=null ) ? f.getName( ):"Error:"+Error );
	}
	public void write_area( String s ) {
		jtFile.setText( s );
	}
	/**
	 * Keeps at least one and at most two decimals.
	 */
	public String dform( double d ) {
		return df1.format( (float)d );
	}
	public String dform0( double d ) {
		return df0.format( (float)d );
	}

	//パネル
	public class PaintGraph extends JPanel {
		/**
		 * Refreshed at the start of every paint; DownS leaves three text rows at the bottom for
		 * ticks and labels, and H2 is its midpoint.
		 */
		int 	W;
		int 	H;
		int 	H2;
		/**
		 * Left margin as wide as "00000" in FNT, set in the constructor.
		 */
		int 	LeftS;
		int 	DownS;
		int 	ViewAnalX;
		int 	ViewAnalY;
		int 	ColorN;
		int     Frame;
		int 	Mstart;
		int 	Mend;
		int 	Fstart;
		int 	Fend;
		int     Xst=LeftS+40;
		int     Yst=100;

		final int	Fnt	 = 12;
		final int	Oct	 = 12;
		final int	Color_max = 256;
		final Color midGray = new Color( 96,96,96 );
		final Color Bar = new Color( 64,128,255 );
		
		/**
		 * Parallel tables that set_color combines into Octc; disp_fwt indexes Octc by octave row
		 * starting at 1.
		 */
		final int [] R ={ 255,255,255,255,170,90,0,0,0,0,40,90,90,170,255};
		final int [] G ={ 0,90,170,255,255,255,170,170,170,90,0,0,0,0,0};
		final int [] B ={ 0,0,0,0,  0,0,90,170,255,255,255,255,220,200,170};

		int		Wide,Spl;
		double	DS,DW,Nsp,MaxD,MinD,MaxValue;
		double[] burg;
		Color[] Col,Grad,Octc;

		Font FNT = new Font( "serif",Font.PLAIN,Fnt );
		FontMetrics fm = getFontMetrics( FNT );
		//Constructor
		public PaintGraph( ) {
			// All three colour tables exist before the first paint.
			black_back( );
			initColor( );
			setColor( );	//グレイ
			set_color( );
			LeftS = get_lside( );
		}
		//関数
		public void black_back( ) {
			setBackground( Color.black );
		}
		/**
		 * Draws the CWT gradient in a row above the time labels, each of the ColorN entries at
		 * least 1 px wide.
		 */
		public void dispColorbar( Graphics g ) {
			double d = (double)W/ColorN;
			int e    = (int) d;
			int s    = (e<1)? 1:e;
			int y    = H-(Oct*2);

			for ( int i=0; i<ColorN; i++ ) {
				g.setColor( Grad[i] );
				g.fillRect( (int)(d*i),y,s,Oct );
			}
		}
		/**
		 * Four ramps of 240 steps give 960 colours, and each quarter varies one channel across
		 * 0..239 while the others stay fixed; callers pick an entry by its fraction of ColorN.
		 */
		public void initColor( ) {
			int cc = 240;
			int dd = 255 - cc;
			ColorN = cc*4;
			Grad   = new Color[ColorN];

			for( int i=0; i<cc; i++ ) {
				Grad[i]    = new Color( cc,i,dd );
				Grad[i+cc] = new Color( cc-i,cc,dd );
				Grad[i+cc*2] = new Color( dd,cc,i );
				Grad[i+cc*3] = new Color( dd,cc-i,cc );
			}
		}
		/**
		 * A grey ramp of 256 levels; with RevC the order is reversed, so index 0 becomes white.
		 */
		public void setColor( ) {
			Col = new Color[Color_max];

			for ( int i=0; i<Color_max; i++ ) {
				Col[ ( RevC )?Color_max-1-i:i ] = new Color( i,i,i );
			}
		}
		public void set_color( ) {
			Octc = new Color[G.length];
			for ( int i=0; i<G.length; i++ ) {
				Octc[i] = new Color( R[i],G[i],B[i] );
			}
		}
		/**
		 * Example: NN 4096, Wby 2 and Splngf 44100 give 2048 bins, Spl 22050, and Nsp about 0.093,
		 * which disp_2d_memori divides a bin index by to get Hz.
		 */
		public void set_wides( ) {
			Wide = NN/Wby;
			Spl  = Splngf/Wby;
			DS   = ( W-LeftS )/(double)Spl;
			DW   = ( W-LeftS )/(double)Wide;
			Nsp  = (NN/(double)Splngf);
		}
		public int get_lside( ) {
			return fm.stringWidth( "00000" );
		}
		//paintComponent
		public void paintComponent( Graphics g ) {
			// Size fields and set_wides are recomputed before dispatch, so every disp method reads
			// the current W, DownS and Wide.
			Dimension D = getSize( );
			W  = D.width;
			H  = D.height;
			DownS = H-3*Oct;
			H2 = DownS/2;

			super.paintComponent( g );
			g.setFont( FNT );
			set_wides( );
			switch( Grap ) {
			case WAVE: disp_wave( g ); 					break;
			case FFT_: disp_fft( g );  					break;
			case FFT2D:disp_2dfft( g );					break;
			case FFT3D:disp_3dfft( g );					break;
			case SPECT:disp_spectrogram( g );			break;
			case FWT_: disp_fwt( g );					break;
			case CWT_: disp_wavelet( g ); dispColorbar( g ); break;
			case MEM_: disp_mem( g ); 					break;
			case FILT: disp_filter( g ); 				break;
			default:
			}
			// Drawn last so that the Play badge sits over any view.
			disp_play( g );
		}
		public void disp_lefts( Graphics g ) {	//左の縦線
			g.setColor( Color.gray );
			g.drawLine( LeftS,0,LeftS,DownS );
		}
		public void disp_play( Graphics g ) {
			if ( isNoWave( ) || PW == null ) return;
			if ( PW.isRun( ) ) {
				String st = "Play";
				int    lg = fm.stringWidth( st );
				g.setColor( Color.gray );
				g.fill3DRect( LeftS+2,1,lg+8,18,true );
				g.setColor( Color.orange );
				g.drawString( st,LeftS+6,14 );
			}
		}
		/**
		 * Plots one dot per shown sample, stepping DW px in x and scaling y by H2/WaveV around the
		 * centre line, and tracks the window's extremes for the percent labels.
		 */
		public void disp_wave( Graphics g ) {

			g.setColor( Color.gray );
			g.drawLine( LeftS,H2,W,H2 );		//time line
			g.drawLine( LeftS,DownS,W,DownS );
			disp_lefts( g );					//左の縦線
			if ( isNoWave( ) ) return;

			double DH = H2/WaveV;
			double DW = (W-LeftS)/(double)Wwide;
			int    hh,ww,vv,aa=Integer.MIN_VALUE,bb=Integer.MAX_VALUE;

			g.setColor( Color.green );
			for ( int i=0;i < Wwide;i++ ) {
				vv  = Wave[i+Wstart];
				ww  = (int)( LeftS + DW*i);
				hh  = (int)( H2 - vv*DH );
				g.drawLine( ww,hh,ww,hh );
				aa  = Math.max( aa,vv );
				bb  = Math.min( bb,vv );
			}
			disp_time( g );
			disp_wave_value( g,bb,aa,DH );
			if ( DragSW ) disp_cursor( g,DW );
		}
		public void disp_cursor( Graphics g,double ww ) {
			// Red while the selection is too short for reset_wide to zoom (under NN samples), the
			// Bar colour otherwise.
			if ( Math.abs( get_LFD(ww ) )<NN ) g.setColor( Color.red );
			else                               g.setColor( Bar );
			g.drawLine( Firstx,0,Firstx,H );
			g.drawLine( Lastx,0,Lastx,H );
		}
		/**
		 * The maximum is shown as a percent of 32767 and the minimum as a percent of -32768, so
		 * both read positive on a full-scale trace, for example 16384 shows 50.0; labels are
		 * pulled inside the plot when a peak goes beyond H2.
		 */
		public void disp_wave_value( Graphics g,int b1,int s1,double DH ) {
			double s2  = (s1*DH);
			double b2  = (b1*DH);
			if ( s2 > H2 ) s2 =  H2-Oct;
			if( -b2 > H2 ) b2 = -H2+Oct;
			g.setColor( Color.lightGray );
			g.drawString( dform( 100.0*s1/32767.0  ),1,(int)(H2-s2) );
			g.drawString( dform( 100.0*b1/-32768.0 ),1,(int)(H2-b2+Oct) );
			g.drawString( "[%]",1,DownS+Oct );
		}
		/**
		 * ii is the window length in hundredths of a second, and it decides the tick spacing and
		 * which ticks get labels; for a one-second window (ii 100) marks fall every 0.1 s and
		 * labels appear at 0, 0.5 and 1.0.
		 */
		public void disp_time( Graphics g ) {
			int lg=8,e;
			double ii = (double)(100*Wwide)/Splngf;
			double dd = (W-LeftS)/ii;

			for ( int i=0; i <=ii;i++ ) {
				if(	   i%5000==0 && ii > 5000) {
					lg=10;
					disp_sec( g,i,dd );
				} else if( i%1000==0 && ii > 1000) {
					lg=8;
					if ( ii<9000 ) disp_sec( g,i,dd );
				} else if( i%500 ==0 && ii <5000 ) {
					lg=7;
					disp_sec( g,i,dd );
				} else if( i%100 ==0 && ii <4000 ) {
					lg=6;
					if ( ii<1000 ) disp_sec( g,i,dd );
				} else if( i%50  ==0 && ii <1000 ) {
					lg=5;
					if ( ii<500 )  disp_sec( g,i,dd );
				} else if( i%10  ==0 && ii <500 ) {
					lg=4;
					if ( ii<100 )  disp_sec( g,i,dd );
				} else if( i%5   ==0 && ii <90 ) {
					lg=3;
					if ( ii<10 )  disp_sec( g,i,dd );
				} else if( ii <50 ) {
					lg=2;
					if ( ii<10 )  disp_sec( g,i,dd );
				} else continue;
				e = (int)(dd*i+LeftS);
				g.setColor( Color.lightGray );
				g.drawLine( e,DownS,e,DownS+lg);
			}
			disp_sec( g );
		}
		public void disp_sec( Graphics g,int i,double dd ) {
			g.setColor( Color.yellow );
			g.drawString( dform( i/100.0 ),(int)(dd*i+LeftS),H-2 );
		}
		public void disp_sec( Graphics g ) {
			String s = "[sec] ";
			int    lg = fm.stringWidth( s );
			g.setColor( Color.yellow );
			g.drawString( s,LeftS-lg,H );
		}
		/**
		 * Same layout as disp_wave but plots the filter output, recomputed around FF and BB only
		 * while CALL is false; its extremes are truncated to int for the labels.
		 */
		public void disp_filter( Graphics g ) {
			g.setColor( Color.gray );
			g.drawLine( LeftS,H2,W,H2 );		//time line
			g.drawLine( LeftS,DownS,W,DownS );
			disp_lefts( g );					//左の縦線
			if ( isNoWave( ) ) return;
			if ( !CALL ) {
				CFL.calcFilter( Wave,FF,BB );
				CALL = true;
			}
			double DH = H2/WaveV;
			double DW = (W-LeftS)/(double)Wwide;
			int    hh,ww,aa=Integer.MIN_VALUE,bb=Integer.MAX_VALUE;

			g.setColor( Color.cyan );
			for ( int i=0;i < Wwide;i++ ) {
				double d   = CFL.getData( i+Wstart );
				ww  = (int)( LeftS + DW*i);
				hh  = (int)( H2 - d*DH );
				g.drawLine( ww,hh,ww,hh );
				aa  = Math.max( (int)d,aa );
				bb  = Math.min( (int)d,bb );
			}
			disp_time( g );
			disp_wave_value( g,bb,aa,DH );
			if ( DragSW ) disp_cursor( g,DW );
		}
		/**
		 * Copies NN samples from Wstart, so the array must hold Wstart+NN samples; it runs on
		 * every paint of the FFT view.
		 */
		public void calc_fft( ) {
			int[] Wt = new int[NN];
			System.arraycopy( Wave,Wstart,Wt,0,NN );
			CF.fft( Wt );
		}
		/**
		 * Bins strictly between Fstart and Fend are white; FftSW joins neighbouring bins with
		 * lines, otherwise each bin is a bar dw wide and cc tall standing on DownS.
		 */
		public void disp_fft( Graphics g ) {
			disp_lefts( g );					//左の縦線
			if ( isNoWave( ) || CF==null ) return;
			calc_fft( );

			int    xx,px=0,yy;
			int    dw = DW<1 ? 1:(int)DW;		//1以上
			double d=0,cc;

			for ( int i=0; i<Wide; i++ ) {
				cc= CF.getData( i )*FftV;
				xx = (int)( LeftS + DW*i );
				yy = (int)( DownS - cc  );
				g.setColor( ( i>Fstart && i<Fend )? Color.white:Color.green );
				if ( i==0 ) {
					px  = xx;
					d   = cc;
				}
				if ( FftSW )g.drawLine( xx,yy,px,(int)( DownS-d) );
				else        g.drawRect( xx,yy,dw,(int)   cc  );
				px = xx;
				d = cc;
			}
			disp_fft_memori( g,LeftS );
			disp_hz( g,H );
		}
		/**
		 * Steps 10 at a time across 0..Spl with longer ticks at 100, 500, 1000 and 10000; kHz
		 * labels appear at each 1000 when Spl is below 12000, or at each 10000 from 10000 up, so
		 * Spl 22050 is labelled 0k, 10k and 20k.
		 */
		public void disp_fft_memori( Graphics g,int lft ) {
			int    lg,e;
			double dd = (double)(W-lft)/Spl;
			for( int i=0; i<Spl; i+=10	) {
				if	    ( i%10000==0) { 
								lg = 10;
					if( Spl >= 10000 ) disp_k( g,i,(int)(lft+dd*i),H);
				} else if ( i%1000 ==0) {
								lg = 8;
					if( Spl <12000 ) disp_k( g,i,(int)(lft+dd*i),H);
				} else if ( i%500==0) lg = 6;
				else if ( i%100 ==0) lg = 4;
				else if( Spl < 2000) lg = 2;
				else continue;
				e = (int)(lft+dd*i);
				g.setColor( Color.gray );
				g.drawLine( e,DownS,e,DownS+lg);
			}
		}
		public void disp_k( Graphics g,int i,int iw,int ih ) {
			g.setColor( Color.pink );
			g.drawString( i/1000+"k",iw,ih );
		}
		/**
		 * Moves whichever end the pointer passes: right of Mstart sets Mend, left of Mend sets
		 * Mstart; both are then converted to bin indices.
		 */
		public void set_m_dragged( int x ) {
			if ( x < LeftS ) x = LeftS;
			if ( x > W ) x = W;
			if ( x > Mstart ) Mend  = x;
			if ( x < Mend ) Mstart = x;
			set_f_dragged( );
		}
		public void set_f_dragged( ) {
			Fstart  = (int)(( Mstart-LeftS )/DW);
			Fend    = (int)(( Mend   -LeftS )/DW);
		}

		public void reset_fft_m( int x ) {
			Mstart = Mend  = x;
			set_f_dragged( );
		}
		/**
		 * Draws one trace per bin from FF-BB to FF+BB that lies inside 0..Wide-1, stacked down
		 * from H2 by dw per row. Each trace crosses all frames with heights of spectrogram value
		 * times F3dV. The data holds N2 values per frame, hence index i+j*N2.
		 */
		public void disp_2dfft( Graphics g ) {
			if ( isNoWave( ) || CF==null ) return;
			if ( !CALS ) calc_spect( );

			// aa is the band height in rows, 2*BB, clamped to 1..Wide.
			int    ii,x2=0,y2=0,y3=0,aa=BB*2;

			if ( aa>Wide ) aa=Wide;
			else if( aa<1 ) aa=1;
			double dw = H2/(double)aa;				//縦の幅
			double d  = ( W-LeftS )/(double)(Frame-1);
			double e,f;

			for( int i=FF-BB; i<=FF+BB; i++ ) {
				if( i>=0 && i<Wide ) {
					for ( int j=0; j<Frame; j++ ){
						ii   = (int)(LeftS+d*j);
						e    = (H2+dw*y3);
						f    =(e-CS.getData( i+(j*N2) )*F3dV);

						set_fft_color( g,j,i );

						if ( j==0 ) { x2=ii; y2=(int)f; }

						g.drawLine( ii,(int)f,x2,y2 );
						g.drawLine( ii,(int)e,ii,(int)f );

						x2 = ii;
						y2 = (int)f;
					}
					y3++;
				} 
			}
			disp_2d_memori( g,aa,dw );

			disp_time( g );
			disp_hz( g,H-2*Oct );
		}
		/**
		 * Row ticks grow at every 10, 100, 500 and 1000 rows; finer ticks are skipped for tall
		 * bands so that they do not merge.
		 */
		public void disp_2d_memori( Graphics g,int aa,double dw ) {
			int lg,kk=5;
			g.setColor( Color.gray );
			for ( int h=0;h <=aa; h++ ) {
				if ( h%1000==0 ) lg = 10;
				else if ( h%500 ==0 ) lg = 8;
				else if ( h%100 ==0 ) lg = 6;
				else if ( h%10 	==0 ) {
					lg = 4;
					if( aa>1000 ) continue;
				} else {
					if( aa>=100 ) continue;
					lg = 2;
				}
				int jj = (int)(H2+dw*h);
				g.drawLine( LeftS-1,jj,LeftS-lg,jj);
			}
			int yy = (int)(H2+dw*BB);
			// Moves the centre label up when the band is clipped at 0, since the rows start at
			// bin 0; clipping at Wide drops rows below the centre only.
			if      ( FF < BB        ) yy=(int)( yy-dw*(BB-FF) );
			g.setColor( Color.lightGray );
			g.drawLine( 0,yy,LeftS-kk,yy);
			g.setColor( Color.pink );
			g.drawString( dform0( FF/Nsp ),1,yy );
		}
		public void cursolSet( int x ) {
			// Converts a pixel column to a bin index at DW pixels per bin; a column left of LeftS
			// gives 0.
			FF  = (int)( (x-LeftS)/DW );

			if      ( FF < 0    )  FF = 0;
			else if ( FF>=Wide )   FF = Wide;
		}
		//3D FFT
		public void disp_3dfft( Graphics g ) {
			// Frames become rows receding from (LeftS,Yst) toward (Xst,DownS): each frame moves
			// right by dw and down by dh, and bins are dn apart. With a marked range (Mstart !=
			// Mend), only bins inside it rise and the others stay flat.
			if ( isNoWave( ) || CF==null ) return;
			if ( !CALS ) calc_spect( );

			int    jj,x2=0,y2=0,f1;
			double dn = (double)(W-Xst)/(double)Wide;
			double dw = (double)(Xst-LeftS)/(double)Frame;
			double dh = (double)(DownS-Yst)/(double)Frame;
			double dp,dq,dx,f2=0;

			f1 = (Mstart==Mend) ? 1:0;

			int s = (dn<1)? 1:(int) dn;
			for ( int i=0; i<Frame; i++ ) {
				dp = Yst+dh*i;
				dq = LeftS+dw*i;
				jj  = i*N2;

				for ( int j=0; j<Wide;j++ ) {
					dx   = dq+dn*j;

					if( f1==0 ) {
						if ( j>Fstart && j<Fend )  f2=(int)(dp-CS.getData( j+jj )*F3dV );
						else                       f2=(int)( dp );
					} else f2 = (int) (dp-CS.getData( j+jj )*F3dV );

					set_fft_color( g,i,j );

					if ( j==0 ) { x2=(int)dx; y2=(int)f2; }
					if ( FftSW )g.drawLine( (int)dx,(int)f2,x2,y2 );
					else        g.drawRect( (int)dx,(int)f2,s,(int)(dp-f2));
					x2 = (int)dx;
					y2 = (int)f2;
				}
			}
			g.setColor( Color.gray );
			g.drawLine( LeftS,Yst,Xst,DownS );
			disp_fft_memori( g,Xst );
			disp_3d_time( g );
		}
		/**
		 * Bins in FF plus or minus BB take a Grad colour by frame position, so frame 5 of 10 uses
		 * entry 480 of 960; all other bins are grey.
		 */
		public void set_fft_color( Graphics g,int i,int j ) {
			if( ( FF-BB<=j && FF+BB>=j ) ) {	//set color
				int cc = (int)( ( i*ColorN )/(double)Frame );
				g.setColor( Grad[ cc ] );
			} else g.setColor( midGray );
		}
		public void set_3d_xy( int x,int y ) {
			Xst  = x;
			Yst  = y;
		}
		/**
		 * Picks the label step kk from the window length dd in seconds; for example, 2 s uses 0.5
		 * s steps and draws marks for 0 to 2.0.
		 */
		public void disp_3d_time( Graphics g ) {
			double dd=(Wwide/(double)Splngf );
			double kk;

			if       ( dd <  0.1 ) kk = 0.01;
			else if  ( dd <  0.3 ) kk = 0.05;
			else if  ( dd <  1   ) kk = 0.1;
			else if  ( dd <  3   ) kk = 0.5;
			else if  ( dd < 10   ) kk = 1;
			else if  ( dd < 30   ) kk = 5.0;
			else if  ( dd < 60   ) kk = 10.0;
			else                   kk = 60.0;

			double ii = dd/kk;
			double vh = (DownS-Yst)/ii;
			double vw = (Xst-LeftS)/ii;

			if ( ii >0) {
				int s=5;
				for ( int i=0; i<=ii; i++ ) {
					int 	kp = (int)(vh*i+Yst);
					int 	hh = (int)(LeftS+vw*i);
					String  st = dform( i*kk );

					g.setColor( Color.gray );
					g.drawLine( hh,kp,hh-s,kp );
					g.setColor( Color.yellow );
					g.drawString( st,hh-30,kp+Oct );
				}
			}
		}
		//stft
		public void calc_spect( ) {
			// Builds a new spectrogram over the current window with Dev and LogSW, and keeps its
			// frame count and extremes for the colour map and the 2D and 3D views.
			CS = new CalcSpectrogram( Wave,NN );
			CS.calcSpectrogram( Dev,Wstart,Wwide,LogSW );
			Frame = CS.getFrame( );
			MaxD  = CS.getMaxD( );
			MinD  = CS.getMinD( );
			CALS  = true;
		}
		/**
		 * One cell per frame and bin, with bins rising from the bottom; each cell is one pixel
		 * wider and taller than its step so that no gaps show.
		 */
		public void disp_spectrogram( Graphics g ) {
			if ( isNoWave( ) ) return;
			if ( !CALS ) calc_spect( );
			double d  = ( W-LeftS )/(double)Frame;
			double dw = DownS/(double)Wide;
			double ww = DownS-dw;
			int[]  k = new int[Wide];

			for ( int j=0; j<Wide; j++ ) k[j] = (int)(ww-dw*j);

			int s = (d<1)? 1:(int)(d+1);
			int t = (dw<1)? 1:(int)(dw+1);

			for ( int i=0; i<Frame; i++ ) {
				int aa = (int)( LeftS+d*i );
				int bb =i*N2;

				for ( int j=0; j<Wide; j++ ) {
					double gg=CS.getData( j+bb );
					set_color( g,gg );
					g.fillRect( aa,k[j],s,t );
				}
			}
			disp_vmemori( g );
			disp_time( g );
			disp_hz( g,DownS+Oct );
		}
		/**
		 * Grey index is 255*DC*(v-MinD)/(MaxD-MinD), clamped to 0..255, so with DC 2 a value
		 * halfway between MinD and MaxD already reaches 255.
		 */
		public void set_color( Graphics g,double i ) {
			int ii = 255;
			int jj = (int)(ii/( (MaxD-MinD)/DC )*( i-MinD ));

			if      ( jj>ii ) jj= ii;
			else if ( jj<0  ) jj= 0;
			g.setColor( Col[jj] );
		}
		public void disp_vmemori( Graphics g ) {
			int    lg,i1=1;
			double dd=DownS/(double)Spl;
			for ( int i=0; i<Spl; i+=100 ) {
				if	    ( i%10000==0) {
					lg = 10;
					if( Spl >=10000 ) disp_k( g,i,i1,(int)(DownS-dd*i));
				} else if ( i%1000 ==0) {
					lg = 7;
					if( Spl <12000 ) disp_k( g,i,i1,(int)(DownS-dd*i));
				} else if ( i%500 ==0) lg = 4;
				else if ( i%100 ==0) lg = 2;
				else continue;
				int e = (int)(DownS-dd*i);
				g.setColor( Color.gray );
				g.drawLine( LeftS,e,LeftS-lg,e);
			}
		}

		/**
		 * Passes a copy of the window, not Wave itself, together with its length and the octave
		 * count.
		 */
		public void calc_fwt( ) {
			int[] Wt = new int[Wwide];
			System.arraycopy( Wave,Wstart,Wt,0,Wwide );
			FW.calcWavelet( Wt,Wwide,OctaveN );
			CALF = true;
		}
		/**
		 * Row i, from 1 to OctaveN, draws sn = Wwide/2^i values read at indices sn..2sn-1 and is
		 * labelled Splngf/2^(i+1); with Wwide 8192, row 1 reads indices 4096..8191.
		 */
		public void disp_fwt( Graphics g ) {
			disp_lefts( g );					//左の縦線
			if ( isNoWave( ) ) return;
			if ( !CALF ) calc_fwt( );
			int ff = Splngf/2;
			int sn = Wwide;
			double oo = DownS/(double)OctaveN;

			for ( int i=1; i<=OctaveN; i++ ) {
				sn  /= 2;
				double dw = (double)( W-LeftS )/(double)sn;
				double dd = ( i*oo );
				g.setColor( Color.gray );
				g.drawLine( 0,(int)dd,W,(int)dd );
				ff /= 2;
				g.setColor( Color.pink );
				g.drawString( ""+ff,0,(int)(dd+Oct) );
				g.setColor( Octc[i] );
				for ( int j=0; j<sn; j++ ) {
					int  cx = (int)( LeftS+j*dw );
					double d= FW.getData( j+sn )*FwtV;
					g.drawLine( cx,(int)dd,cx,(int)(dd-d) );
				}
			}
			disp_time( g );
			disp_hz( g,Oct );
		}
		//CWT
		public void calc_cwt( ) {
			// Unlike calc_fwt, it passes the whole wave along with Wstart and Wwide, and keeps the
			// view size and peak for disp_wavelet.
			CW = new CalcWavelet( Wave,Wsize );
			CW.calcWavelet( Wstart,OctaveN,Wwide );
			ViewAnalX = CW.getViewX( );
			ViewAnalY = CW.getViewY( );
			MaxValue  = CW.getMaxValue( );
			CALC=true;
		}
		public void disp_wavelet( Graphics g ) {
			// Values are read row by row, ViewAnalX per row, through the running index fp.
			if ( isNoWave( ) ) return;
			if ( !CALC ) calc_cwt( );

			double d=(double)(W-LeftS)/ViewAnalX;
			double dw=(double)DownS/ViewAnalY;
			double h = (double)ColorN/MaxValue;
			int[] m = new int[ViewAnalX];
			int fp  = 0;
			int cnt = ColorN-1;

			for ( int i=0; i<ViewAnalX; i++ ) m[i] = (int)(d*i+LeftS);
			for ( int i=0; i<ViewAnalY; i++ ) {
				int dh = (int)(dw*i );
				for ( int j=0; j<ViewAnalX; j++ ) {
					g.setColor( set_color(h,CW.getData( fp++ ),cnt ) );
					g.drawLine( m[j],dh,m[j],dh );
				}
			}
			disp_time( g );
			disp_y_line( g );
		}
		/**
		 * Scales the value to 0..ColorN, caps it at cnt and reads Grad from the top down, so at
		 * Gainc 1 the peak maps to Grad[0] and zero maps to Grad[cnt].
		 */
		public Color set_color( double h,double ii,int cnt ) {
			int jj = (int)( h*ii*Gainc );
			if ( jj > cnt ) jj = cnt;
			return Grad[cnt-jj];
		}
		/**
		 * Draws OctaveN+1 lines from the top, labelled Splngf/2, Splngf/4 and so on.
		 */
		public void disp_y_line( Graphics g ) {
			double oo = DownS/(double)OctaveN;
			int    ff = Splngf;
			for ( int i=0; i<=OctaveN; i++ ) {
				int dh = (int)( oo*i );
				g.setColor( Color.gray );
				g.drawLine( 0,dh,LeftS,dh );
				ff /= 2;
				g.setColor( Color.pink );
				g.drawString( ""+ff,0,dh+Oct );
			}
		}
		public void disp_hz( Graphics g,int hh ) {
			g.setColor( Color.pink );
			g.drawString( "[Hz]",2,hh );
		}
		/**
		 * set_burg_data runs at once so that burg is filled before disp_burg_data reads it.
		 */
		public void calc_mem( ) {
			MB = new MemBurg( );
			MB.setNN( NN,Splngf,Mmax );
			MB.calcMem( Wstart,Wave );
			PG.set_burg_data( jcMem.getSelectedIndex( ) );
			CALM = true;
		}
		public void disp_mem( Graphics g ) {
			// Draws MB.getData(1..Wide) as a line; Nsp*Spl is about NN/Wby, so dd is roughly
			// pixels per bin.
			disp_lefts( g );					//左の縦線
			if ( isNoWave( ) ) return;
			if ( !CALM ) calc_mem( );

			disp_burg_data( g );
			double dd = (W-LeftS)/( Nsp*Spl );
			double xx=0,ww=0;
			g.setColor( Color.green );

			for ( int k=0; k<Wide; k++ ) {
				int x = (int)( dd*k+LeftS );
				int w = (int)( DownS-MB.getData( k+1 )*MemV );
				if ( k==0 ) { xx = x; ww = w; }
				g.drawLine( x,w,(int)xx,(int)ww );
				xx = x;
				ww = w;
			}
			disp_fft_memori( g,LeftS );
			disp_hz( g,H );
		}
		/**
		 * The index follows the Burg labels G, C, FPE and AIC in order.
		 */
		public void set_burg_data( int a ) {
			switch( a ) {
				case 0:
					burg = MB.getG( );
					break;
				case 1:
					burg = MB.getC( );
					break;
				case 2:
					burg = MB.getFPE( );
					break;
				case 3:
					burg = MB.getAIC( );
					break;
				default:
					System.out.println( "No data." );
			}
		}
		/**
		 * Step plot of burg[1..ss] centred on the midrange from disp_minmax and scaled so that max
		 * minus min spans H2; entry 0 only fixes the first x.
		 */
		public void disp_burg_data( Graphics g ) {
			int    ss=burg.length-1;
			double dd=(double)( W-LeftS)/ss;
			double[] st = disp_minmax( g,ss );
			int nn=0,mm=0;
			g.setColor( Color.darkGray );
			g.drawLine( LeftS,H2,W,H2 );		//time line
			g.setColor( Color.gray );
			for ( int i=0;i<=ss;i++ ) {
				int e  = (int)(LeftS+dd*i);
				if ( i==0 ) { nn=e;continue; }
				int ee = (int)(H2-(burg[i]-st[1])*st[0]);
				if ( i==1 ) mm=ee;
				g.drawLine( e,ee,nn,ee );
				g.drawLine( nn,ee,nn,mm );
				nn = e;
				mm = ee;
			}
		}
		/**
		 * Returns {scale, midpoint} over entries 1..ss and prints Mmax, the maximum and the
		 * minimum against the right edge.
		 */
		public double[] disp_minmax( Graphics g,int ss ) {
			double aa = -Double.MAX_VALUE;
			double bb = Double.MAX_VALUE;

			for ( int i=1;i<=ss;i++ ) {
				aa = Math.max( aa,burg[i] );
				bb = Math.min( bb,burg[i] );
			}
			double[] d={ H2/(aa-bb),(aa+bb)/2 };
			String st = "Mmax:"+Mmax+" max:"+(float)aa+" ";
			String s2 = "min:"+(float)bb+" ";
			int    lg = fm.stringWidth( st );
			int    l2 = fm.stringWidth( s2 );
			g.setColor( Color.lightGray );
			g.drawString( st,W-lg,Oct );
			g.drawString( s2,W-l2,DownS-Oct );
			return d;
		}
	}
}
