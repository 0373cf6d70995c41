/*
 * JUnit checks of the arithmetic the views depend on: Byte2Data's decoding of 16-bit signed
 * samples in both byte orders with channel averaging, FFT's unscaled forward transform and its
 * round trip through ifft, and Complex's exponent and magnitude. Each test builds its inputs
 * inline and compares them with values worked out by hand, so a failure points at one rule rather
 * than at a view.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import javax.sound.sampled.AudioFormat;

import org.junit.Test;

//********************************
//* The rules the views rest on: Byte2Data's byte orders, fft and ifft, MEM's complex arithmetic.
//********************************
public class RulesTest
{
	static AudioFormat format(int channels, boolean bigEndian)
	{
		// 8 kHz 16-bit signed PCM throughout; only the channel count and the byte order change
		// between cases.
		return new AudioFormat(8000, 16, channels, true, bigEndian);
	}

	@Test
	public void byte2dataReadsBothByteOrdersAndAveragesStereo()
	{
		Byte2Data bd = new Byte2Data();
		// 200 = 0x00C8 and -100 = 0xFF9C; a trailing half frame is dropped
		assertArrayEquals(new int[] {200, -100},
			bd.byte2data(new byte[] {0, (byte)0xC8, (byte)0xFF, (byte)0x9C, 7}, format(1, true)));
		// The same two samples with the low byte first: 0xC8,0x00 reads as 200 and 0x9C,0xFF as
		// -100.
		assertArrayEquals(new int[] {200, -100},
			bd.byte2data(new byte[] {(byte)0xC8, 0, (byte)0x9C, (byte)0xFF}, format(1, false)));
		// channels 200 and -100 average to 50; 3 and -6 to -1, truncated toward zero
		assertArrayEquals(new int[] {50, -1}, bd.byte2data(
			new byte[] {0, (byte)0xC8, (byte)0xFF, (byte)0x9C, 0, 3, (byte)0xFF, (byte)0xFA}, format(2, true)));
		assertArrayEquals(new int[] {50, -1}, bd.byte2data(
			new byte[] {(byte)0xC8, 0, (byte)0x9C, (byte)0xFF, 3, 0, (byte)0xFA, (byte)0xFF}, format(2, false)));
	}

	@Test
	public void fftIsTheUnscaledForwardTransformAndIfftUndoesIt()
	{
		int n = 512;
		FFT fft = new FFT(n);
		double[] re = new double[n], im = new double[n];
		for(int t = 0; t < n; t++)
		{
			// A complex exponential of exactly 3 cycles in 512 samples puts all its energy in bin
			// 3 with no leakage, and without 1/n scaling that bin sums to n = 512.
			re[t] = Math.cos(2*Math.PI*3*t/n);
			im[t] = Math.sin(2*Math.PI*3*t/n);
		}
		fft.fft(re, im);
		for(int k = 0; k < n; k++)
		{
			assertEquals("bin " + k, k == 3 ? n : 0, re[k], 1e-9);
			assertEquals("bin " + k, 0, im[k], 1e-9);
		}
		Random r = new Random(1);
		// Seed 1 makes the data repeatable; the clones keep x and y for the comparison because fft
		// and ifft overwrite their arrays in place.
		double[] x = r.doubles(n).toArray(), y = r.doubles(n).toArray();
		re = x.clone();
		im = y.clone();
		fft.fft(re, im);
		fft.ifft(re, im);
		assertArrayEquals(x, re, 1e-9);
		assertArrayEquals(y, im, 1e-9);
	}

	@Test
	public void complexExponentAndMagnitudeGiveMemsFilterResponse()
	{
		// 1 + 2e^(j*pi/2) = 1+2j
		Complex z = new Complex(1, 0).add(new Complex(0, Math.PI/2).exponent().multiply(2));
		assertEquals(Math.sqrt(5), z.magnitude(), 1e-12);
		// e^(1+0j) has angle 0 and magnitude e^1.
		assertEquals(Math.E, new Complex(1, 0).exponent().magnitude(), 1e-12);
	}
}
