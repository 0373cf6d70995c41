/*
 * Test harness that starts Waviewer through main, picks out the frame that call created, and
 * drives its components. Swing actions run on the event thread through invokeLater or
 * invokeAndWait, and sync waits for everything queued before it. The class also writes WAV test
 * files, paints the graph panel into an offscreen image for pixel counts, and reads private
 * Waviewer fields by reflection. Uncaught exceptions from any thread are collected in the shared
 * static Thrown list, which the tests inspect afterwards.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

//********************************
//* Drives Waviewer as main sets it up: its real buttons, combos, mouse and Load file chooser.
//********************************
class Ui
{
	static final int FS = 8000;
	static final List<Throwable> Thrown = new ArrayList<>();
	final JFrame frame;
	final Waviewer wv;
	final Waviewer.PaintGraph pg;

	Ui() throws Exception
	{
		// This handler is set for the whole JVM, so exceptions that escape the event thread end up
		// in Thrown rather than being lost.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> Thrown.add(e));
		List<Frame> before = Arrays.asList(Frame.getFrames());
		Waviewer.main(new String[0]);
		JFrame f = null;
		// The frame opened by main is the one missing from the earlier snapshot. If several new
		// frames appear, the last one wins.
		for(Frame x : Frame.getFrames()) if(!before.contains(x)) f = (JFrame)x;
		frame = f;
		// Both searches start at that frame, so main must have placed a Waviewer and a PaintGraph
		// inside it; otherwise get(0) throws.
		wv = find(Waviewer.class).get(0);
		pg = find(Waviewer.PaintGraph.class).get(0);
		sync();
	}

	//--1500 Hz (8000) and 3000 Hz (4000) tones--
	static double tone(int t)
	{
		return 8000*Math.sin(2*Math.PI*1500*t/FS)+4000*Math.sin(2*Math.PI*3000*t/FS);
	}

	//--16-bit PCM .wav of n frames: channel 0 holds channels*tone+dc, the others 0, so the average is tone+dc/channels--
	static File wav(File f, int channels, int n, double dc) throws Exception
	{
		// The buffer holds n frames × channels samples × 2 bytes. It is little-endian to match the
		// bigEndian=false format below.
		ByteBuffer b = ByteBuffer.allocate(n*channels*2).order(ByteOrder.LITTLE_ENDIAN);
		for(int t = 0; t < n; t++)
			for(int c = 0; c < channels; c++)
				b.putShort((short)Math.round(c == 0 ? channels*tone(t)+dc : 0));
		AudioFormat af = new AudioFormat(FS, 16, channels, true, false);
		// The stream length is counted in frames (n), not in bytes.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b.array()), af, n),
			AudioFileFormat.Type.WAVE, f);
		return f;
	}

	//--Load: click the button, then answer its file chooser--
	void load(File f) throws Exception
	{
		// invokeLater frees this thread while the click runs, so it can go on to find and answer
		// the chooser that the click shows.
		SwingUtilities.invokeLater(button("Load")::doClick);
		JFileChooser fc = null;
		// Polls every 20 ms, up to 500 times (about 10 s), for a showing window other than the
		// main frame that contains a JFileChooser.
		for(int i = 0; fc == null && i < 500; i++)
		{
			Thread.sleep(20);
			for(Window w : Window.getWindows())
				if(w.isShowing() && w != frame)
					for(JFileChooser x : find(w, JFileChooser.class)) fc = x;
		}
		JFileChooser c = fc;
		// approveSelection accepts the file as if Open had been pressed. The sync that follows
		// lets the events the load queued run before the test continues.
		SwingUtilities.invokeAndWait(() -> { c.setSelectedFile(f); c.approveSelection(); });
		sync();
	}

	<T> List<T> find(Class<T> type)
	{
		return find(frame, type);
	}

	static <T> List<T> find(Component c, Class<T> type)
	{
		List<T> r = new ArrayList<>();
		// The walk is depth-first with each parent before its children, so list order follows the
		// component tree. The tests' combo and text-field indices depend on this order.
		if(type.isInstance(c)) r.add(type.cast(c));
		if(c instanceof Container)
			for(Component x : ((Container)c).getComponents()) r.addAll(find(x, type));
		return r;
	}

	AbstractButton button(String text)
	{
		for(AbstractButton b : find(AbstractButton.class))
			if(text.equals(b.getText())) return b;
		throw new AssertionError("no button " + text);
	}

	void click(String text) throws Exception
	{
		SwingUtilities.invokeAndWait(button(text)::doClick);
	}

	//--combos in order: gain, size, band, octave, 1/n, MEM curve--
	void combo(int which, int index) throws Exception
	{
		// which counts combos in tree order, as listed above.
		SwingUtilities.invokeAndWait(() -> find(JComboBox.class).get(which).setSelectedIndex(index));
	}

	void mouse(int id, int x, int y, int modifiers) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> pg.dispatchEvent(
			new MouseEvent(pg, id, 0, modifiers, x, y, 1, false)));
	}

	//--x of a spectrum bin in the FFT, 2DFFT and F.Filter views--
	int x(int bin)
	{
		// Rounds LeftS + bin×DW up. For example, LeftS 50, DW 0.3 and bin 768 give 280.4, which
		// becomes 281.
		return (int)Math.ceil(pg.LeftS+bin*pg.DW);
	}

	BufferedImage image() throws Exception
	{
		BufferedImage img = new BufferedImage(pg.getWidth(), pg.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints the panel into an offscreen image of its own size on the event thread. The tests
		// also rely on this paint to make a view compute its data.
		SwingUtilities.invokeAndWait(() -> pg.paint(img.getGraphics()));
		return img;
	}

	/**
	 * Counts only pixels whose RGB matches c exactly; blended shades are not counted.
	 */
	static int count(BufferedImage img, Color c)
	{
		int n = 0;
		for(int y = 0; y < img.getHeight(); y++)
			for(int x = 0; x < img.getWidth(); x++)
				if(img.getRGB(x, y) == c.getRGB()) n++;
		return n;
	}

	Object field(String name) throws Exception
	{
		// getDeclaredField finds only fields declared in Waviewer itself; setAccessible lets
		// private ones be read.
		Field f = Waviewer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(wv);
	}

	static int argmax(double[] d, int from, int to)
	{
		int m = from;
		// The strict > keeps the first index of a tie, and from is returned when the range is
		// empty.
		for(int i = from; i < to; i++) if(d[i] > d[m]) m = i;
		return m;
	}

	static void sync() throws Exception
	{
		// An empty task run with invokeAndWait returns only after every event queued before it has
		// run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	void close() throws Exception
	{
		SwingUtilities.invokeAndWait(frame::dispose);
	}
}
