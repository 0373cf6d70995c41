/*
 * JUnit tests that each open a fresh Waviewer window through Ui, drive one feature with its
 * buttons, combos and mouse, and check both painted pixels and the data behind each view. Most
 * tests load a mono file of N frames holding 1500 Hz and 3000 Hz tones plus a DC offset, so each
 * result can be checked against a known bin. At 8000 Hz with 4096 points, 1500 Hz falls in bin
 * 768. After every test the frame is disposed and anything thrown on the event thread fails the
 * test.
 */
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_MOVED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//********************************
//* One test a job of Waviewer, through the window that main opens.
//********************************
public class WaviewerTest
{
	/**
	 * 16384 frames at 8000 Hz last 2.048 s, which is the Time:2.05 that appears after a load.
	 */
	static final int N = 16384;
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Ui ui;

	@Before
	public void start() throws Exception
	{
		// Thrown is static and shared, so it is cleared here to keep one test's exceptions out of
		// the next.
		Ui.Thrown.clear();
		ui = new Ui();
	}

	@After
	public void stop() throws Exception
	{
		ui.close();
		// Comparing with an empty list makes the failure message show what was thrown.
		assertEquals("thrown on the event thread", List.of(), Ui.Thrown);
	}

	void loadTones() throws Exception
	{
		// Mono with a DC offset of 1000; the load test checks that the offset is removed.
		ui.load(Ui.wav(tmp.newFile("tones.wav"), 1, N, 1000));
	}

	JTextField field(int i)
	{
		// i counts text fields in tree order: field 0 shows the time and field 1 shows the format
		// or an error.
		return ui.find(JTextField.class).get(i);
	}

	@Test
	public void startOpensTheWindow() throws Exception
	{
		assertTrue(ui.frame.isShowing());
		assertEquals("Java Waviewer", ((TitledBorder)ui.wv.getBorder()).getTitle());
		for(String b : new String[] {"Wave", "FFT", "2DFFT", "3DFFT", "Spect.", "FWT", "CWT", "MEM",
				"F.Filter", "F.Play", "Load", "+", "-", ">", "<"})
			assertTrue(b, ui.button(b).isShowing());
		assertFalse("nothing to play yet", ui.button("F.Play").isEnabled());
		assertTrue(ui.find(JScrollBar.class).get(0).isShowing());
		assertFalse(field(1).isEditable());
	}

	@Test
	public void loadReadsMonoAndStereoAndRejectsNonAudio() throws Exception
	{
		for(int channels = 1; channels <= 2; channels++)
		{
			ui.load(Ui.wav(tmp.newFile(channels + ".wav"), channels, N, 1000));
			// For stereo, channel 0 holds 2×tone+1000 and channel 1 holds 0. Averaging gives
			// tone+500, and removing the offset leaves the tone within rounding.
			assertTrue(field(1).getText(), field(1).getText().startsWith(
				"PCM_SIGNED 8000.0 Hz, 16 bit, " + (channels == 1 ? "mono" : "stereo")));
			assertTrue(field(0).getText(), field(0).getText().startsWith("Time:2.05[sec]"));
			int[] w = WaveReader.getData();
			assertEquals(N, w.length);
			// channels averaged and the DC offset removed
			for(int t = 0; t < N; t++)
				assertEquals(Ui.tone(t), w[t], 1.5);
		}
		File bad = tmp.newFile("bad.wav");
		// Plain text has no audio header, so the load must report Error: and leave F.Play
		// disabled.
		Files.writeString(bad.toPath(), "not audio at all");
		ui.load(bad);
		assertTrue(field(1).getText(), field(1).getText().startsWith("Error:"));
		assertFalse(ui.button("F.Play").isEnabled());
	}

	@Test
	public void shortFileShrinksTheFftToFit() throws Exception
	{
		ui.load(Ui.wav(tmp.newFile("short.wav"), 1, 3000, 0));
		// 3000 frames cannot fill a 4096 window. Size item 11, i.e. 2^11 = 2048 points, is chosen,
		// and the FFT view then holds 1024 bins.
		assertEquals(11, ui.find(JComboBox.class).get(1).getSelectedItem());
		ui.click("FFT");
		// The view computes its data when it paints.
		ui.image();
		assertEquals(1024, CalcFFT.getData().length);
	}

	@Test
	public void waveViewZoomsByDragScrollsAndScales() throws Exception
	{
		loadTones();
		JScrollBar sb = ui.find(JScrollBar.class).get(0);
		ui.click("<");
		// '<' halves the visible span and '>' doubles it back.
		assertEquals(N/2, sb.getVisibleAmount());
		ui.click(">");
		assertEquals(N, sb.getVisibleAmount());
		int h0 = height(ui.image());
		ui.click("+");
		// '+' scales the wave by √2, measured as the vertical extent of the green trace.
		assertEquals(Math.sqrt(2), height(ui.image())/(double)h0, 0.05);

		int l = ui.pg.LeftS, w = ui.pg.W-l;
		drag(l+10, l+20);
		assertEquals("a drag narrower than NN is ignored", N, sb.getVisibleAmount());
		drag(l+w/4, l+3*w/4);
		// A drag from a quarter to three quarters of the plot selects half the samples, starting
		// at N/4. The tolerance is two pixels' worth of samples, N/w×2.
		assertEquals(N/2, sb.getVisibleAmount(), N/w*2);
		assertEquals(N/4, sb.getValue(), N/w*2);
		SwingUtilities.invokeAndWait(() -> sb.setValue(100));
		// Moving the scroll bar must update the Wstart field.
		assertEquals(100, ui.field("Wstart"));
	}

	void drag(int x1, int x2) throws Exception
	{
		ui.mouse(MOUSE_PRESSED, x1, 50, InputEvent.BUTTON1_MASK);
		ui.mouse(MOUSE_DRAGGED, x2, 50, InputEvent.BUTTON1_MASK);
		ui.mouse(MOUSE_RELEASED, x2, 50, InputEvent.BUTTON1_MASK);
	}

	//--rows between the highest and the lowest green point--
	static int height(BufferedImage img)
	{
		// With no green pixel both stay -1 and the height is 0.
		int top = -1, bottom = -1;
		for(int y = 0; y < img.getHeight(); y++)
			for(int x = 0; x < img.getWidth(); x++)
				if(img.getRGB(x, y) == Color.green.getRGB()) { if(top < 0) top = y; bottom = y; }
		return bottom-top;
	}

	@Test
	public void fftViewShowsTheTonePeak() throws Exception
	{
		loadTones();
		ui.click("FFT");
		BufferedImage bars = ui.image();
		assertEquals(768, Ui.argmax(CalcFFT.getData(), 0, 2048));	// 1500 Hz * 4096 / 8000
		// Until bins are selected, the bars contain no white.
		assertEquals(0, Ui.count(bars, Color.white));
		// Pressing at bin 700 and dragging to bin 800 marks those bins white.
		ui.mouse(MOUSE_PRESSED, ui.x(700), 50, InputEvent.BUTTON1_MASK);
		ui.mouse(MOUSE_DRAGGED, ui.x(800), 50, InputEvent.BUTTON1_MASK);
		assertTrue("dragged bins white", Ui.count(ui.image(), Color.white) > 0);
		ui.click("FFT");
		// After a second press, the spectrum uses fewer than half the green pixels the bars did.
		assertTrue("lines after a second press", Ui.count(ui.image(), Color.green) < Ui.count(bars, Color.green)/2);
		ui.combo(1, 2);	// 2^11
		ui.image();
		assertEquals(1024, CalcFFT.getData().length);
		// Halving the FFT size halves the bin: 1500 × 2048 / 8000 = 384.
		assertEquals(384, Ui.argmax(CalcFFT.getData(), 0, 1024));
	}

	//--band combo to half-width 64, then the cursor on bin 768 (1500 Hz)--
	void cursorOnTone() throws Exception
	{
		ui.image();
		ui.combo(2, 7);
		ui.mouse(MOUSE_PRESSED, ui.x(768), 50, InputEvent.BUTTON1_MASK);
		ui.mouse(MOUSE_MOVED, ui.x(768), 50, 0);
	}

	//--points drawn above row y, right of the scale--
	int above(BufferedImage img, int y)
	{
		// Counts pixels that are not black, starting one column right of LeftS.
		int n = 0;
		for(int j = 0; j < y; j++)
			for(int x = ui.pg.LeftS+1; x < img.getWidth(); x++)
				if(img.getRGB(x, j) != Color.black.getRGB()) n++;
		return n;
	}

	@Test
	public void fft2dViewShowsTheBandAroundTheCursor() throws Exception
	{
		loadTones();
		ui.click("2DFFT");
		// Before the cursor moves, nothing non-black appears above row H2.
		assertEquals("band 0..512 holds no tone", 0, above(ui.image(), ui.pg.H2));
		cursorOnTone();
		// FF, the band centre set by the cursor, must lie within 6 bins of 768.
		assertEquals(768, (int)ui.field("FF"), 6);
		assertTrue("the 1500 Hz row rises", above(ui.image(), ui.pg.H2) > 0);
		// With the default step there are 16384/4096 = 4 frames. A quarter step of 1024 gives
		// (16384-4096)/1024+1 = 13, the same value as (N-3×1024)/1024.
		assertEquals(4, ui.pg.Frame);
		ui.combo(4, 2);	// 1/4
		ui.image();
		assertEquals((N-3*1024)/1024, ui.pg.Frame);
		double linear = ui.pg.MaxD;
		ui.click("Log ");
		ui.image();
		// In Log mode the maximum becomes log10 of the linear maximum.
		assertEquals(Math.log10(linear), ui.pg.MaxD, 1e-9);
	}

	@Test
	public void fft3dViewMovesItsOriginAndBandCursor() throws Exception
	{
		loadTones();
		ui.click("3DFFT");
		ui.image();
		int l = ui.pg.LeftS;
		// Right press, move, right press again: afterwards Xst and Yst must equal the point moved
		// to.
		ui.mouse(MOUSE_PRESSED, 0, 0, InputEvent.BUTTON3_MASK);
		ui.mouse(MOUSE_MOVED, l+100, 200, 0);
		ui.mouse(MOUSE_PRESSED, 0, 0, InputEvent.BUTTON3_MASK);
		assertEquals(l+100, ui.pg.Xst);
		assertEquals(200, ui.pg.Yst);
		cursorOnTone();
		BufferedImage img = ui.image();
		// dn is pixels per bin for 2048 bins across the width from Xst to W.
		double dn = (ui.pg.W-ui.pg.Xst)/2048.;
		// frame 0's bars rise from y=200: 1500 Hz in the band's colours, 3000 Hz grey
		Color in = new Color(img.getRGB((int)(l+dn*768), 190));
		// The sample row is y = 190, just above the origin row 200. Bin 1536 (3000 Hz) lies
		// outside the band around 768.
		Color out = new Color(img.getRGB((int)(l+dn*1536), 190));
		assertNotEquals(Color.black, in);
		assertNotEquals(new Color(96, 96, 96), in);
		assertEquals(new Color(96, 96, 96), out);
	}

	@Test
	public void spectrogramViewShowsTheToneRowInGrey() throws Exception
	{
		loadTones();
		ui.click("Spect.");
		BufferedImage img = ui.image();
		// The spectrogram data also peaks at bin 768.
		assertEquals(768, Ui.argmax(CalcSpectrogram.getData(), 0, 2048));
		// x is the plot's middle column, and peak becomes the row whose blue channel is brightest.
		int x = (ui.pg.LeftS+ui.pg.W)/2, peak = 0;
		for(int y = 0; y < ui.pg.DownS; y++)
			if((img.getRGB(x, y) & 0xff) > (img.getRGB(x, peak) & 0xff)) peak = y;
		double dw = ui.pg.DownS/2048.;
		// dw is rows per bin. Counting up from DownS, (DownS-dw-peak)/dw recovers the bin, which
		// must be within 8 of 768.
		assertEquals(768, (ui.pg.DownS-dw-peak)/dw, 8);
		int grey = img.getRGB(x, peak) & 0xff;
		ui.click("Rev.");
		// Rev. inverts the grey level, so g becomes 255-g.
		assertEquals(255-grey, ui.image().getRGB(x, peak) & 0xff);
		ui.click("Rev.");
		ui.click("+");
		// '+' multiplies the grey level by √2, clipped at 255.
		assertEquals(Math.min(255, grey*Math.sqrt(2)), ui.image().getRGB(x, peak) & 0xff, 2);
	}

	@Test
	public void fwtViewPutsTheToneInItsOctave() throws Exception
	{
		loadTones();
		ui.click("FWT");
		BufferedImage img = ui.image();
		// At 8000 Hz, row 1 covers 2000-4000 Hz and row 2 covers 1000-2000 Hz, so 1500 Hz lands in
		// row 2.
		assertEquals("1000-2000 Hz", 2, octave(5));
		// This colour belongs to the sixth octave; with only three octaves shown it must be
		// absent.
		Color sixth = new Color(0, 170, 90);
		assertTrue(Ui.count(img, sixth) > 0);
		ui.combo(3, 0);	// 3 octaves
		img = ui.image();
		assertEquals(2, octave(2));
		assertEquals(0, Ui.count(img, sixth));
	}

	//--the detail row, of the first n, that holds the most energy--
	static int octave(int n)
	{
		double[] e = new double[n+1];
		// Row i holds detail coefficients at sn..2sn-1 with sn = N/2^i. Row 1 is 8192..16383 and
		// row 2 is 4096..8191.
		for(int i = 1, sn = N/2; i <= n; i++, sn /= 2)
			for(int j = 0; j < sn; j++) e[i] += FWT.getData(j+sn)*FWT.getData(j+sn);
		return Ui.argmax(e, 1, n+1);
	}

	@Test
	public void cwtViewPeaksInTheToneRow() throws Exception
	{
		loadTones();
		ui.click("CWT");
		ui.image();
		// 24 rows per octave over 6 octaves gives 144.
		assertEquals(6*24, CalcWavelet.getViewY());
		double[] col = new double[CalcWavelet.getViewY()];
		// Each row spans 512 values, and its middle one, at 256, is taken for the column.
		for(int r = 0; r < col.length; r++) col[r] = CalcWavelet.getData(r*512+256);
		// row r: 4000 Hz / 2^(r/24), so 1500 Hz is row 24*log2(8/3)
		assertEquals(24*Math.log(8/3.)/Math.log(2), Ui.argmax(col, 0, col.length), 1);
		ui.combo(3, 1);	// 4 octaves
		ui.image();
		assertEquals(4*24, CalcWavelet.getViewY());
	}

	@Test
	public void memViewPeaksAtTheTone() throws Exception
	{
		loadTones();
		ui.click("MEM");
		ui.image();
		MemBurg mb = (MemBurg)ui.field("MB");
		// argmax over 1..2048 minus 1 gives the bin, 768.
		assertEquals(768, Ui.argmax(mb.getData(), 1, 2049)-1);
		ui.combo(5, 2);	// FPE
		// Choosing the FPE item makes the painted curve the same object that getFPE returns.
		assertSame(mb.getFPE(), ui.pg.burg);
	}

	//--amplitude of f Hz in d over the middle half--
	static double amplitude(double[] d, double f)
	{
		double re = 0, im = 0;
		// Each tone is projected onto cos and sin of f over N/2 samples. A sine of amplitude A
		// sums to a magnitude of about A·(N/2)/2, so multiplying by 4/N returns A.
		for(int t = N/4; t < 3*N/4; t++)
		{
			re += d[t]*Math.cos(2*Math.PI*f*t/Ui.FS);
			im += d[t]*Math.sin(2*Math.PI*f*t/Ui.FS);
		}
		return Math.hypot(re, im)*4/N;
	}

	@Test
	public void filterViewPassesTheBandAroundTheCursor() throws Exception
	{
		loadTones();
		ui.click("F.Filter");
		cursorOnTone();
		ui.image();
		double[] d = ((CalcFilter)ui.field("CFL")).getData();
		// The 1500 Hz tone of amplitude 8000 must come through at 4000 ± 400, while 3000 Hz is cut
		// below 40.
		assertEquals(8000/2, amplitude(d, 1500), 400);
		assertEquals(0, amplitude(d, 3000), 40);
	}

	@Test
	public void playSendsTheFilteredWaveToTheLine() throws Exception
	{
		File out = new File(tmp.getRoot(), "line.raw");
		// The test sound line appends every byte written to it to the file named by this property.
		System.setProperty("waviewer.audio.out", out.getPath());
		loadTones();
		ui.combo(0, 4);	// Gain 2
		AbstractButton play = ui.button("F.Play");
		ui.click("F.Play");
		assertEquals("Stop", play.getText());
		assertTrue("Play badge", Ui.count(ui.image(), Color.orange) > 0);
		// Waits up to about 10 s for playback to end and the label to revert.
		for(int i = 0; i < 500 && play.getText().equals("Stop"); i++) Thread.sleep(20);
		assertEquals("F.Play", play.getText());

		CalcFilter cfl = (CalcFilter)ui.field("CFL");
		// With Gain 2 the peak reaches 32767/2 = 16383, and g maps the filtered data onto that
		// scale.
		double g = (32767/2)/cfl.getMaxData();
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// 44100 frames × 2 bytes = 88200, i.e. one second of 16-bit mono output.
		assertEquals("one second of 44.1 kHz 16-bit", 88200, b.capacity());
		int peak = 0;
		for(int i = 0; i < 44100; i++)
		{
			short v = b.getShort();
			// The int cast truncates toward zero, and samples past index N are zero padding.
			assertEquals((short)(i < N ? (int)(g*cfl.getData(i)) : 0), v);
			peak = Math.max(peak, v);
		}
		assertEquals(32767/2, peak, 1);
		Player pw = (Player)ui.field("PW");
		pw.Start();
		for(int i = 0; i < 500 && pw.isRun(); i++) Thread.sleep(20);
		// Starting the same Player again appends a second second, doubling the file length.
		assertEquals("the same player plays again", 2*88200, out.length());
		System.clearProperty("waviewer.audio.out");

		ui.click("F.Play");
		// Stop ends playback at once and restores the F.Play label.
		ui.click("Stop");
		assertEquals("F.Play", play.getText());
		assertFalse(((Player)ui.field("PW")).isRun());
	}

	@Test
	public void writeDataWritesTheScaledFilteredWave() throws Exception
	{
		loadTones();
		// write_data writes wave.dat to the working directory, so any old copy is deleted first.
		File dat = new File("wave.dat");
		dat.delete();
		SwingUtilities.invokeAndWait(ui.wv::write_data);
		List<String> lines = Files.readAllLines(dat.toPath());
		assertEquals(N, lines.size());
		// The largest written value must equal 32767/6 = 5461.
		assertEquals(32767/6, lines.stream().mapToDouble(Double::parseDouble).max().getAsDouble(), 1e-6);
	}
}
