/*
 * Tests the Fourier helpers on synthetic images. A pure cosine must give a pair of mirrored power
 * peaks that carry its phase. Images built with a known power-law spectrum must give PSD slopes
 * near minus twice their amplitude exponent. A constant image must give exactly 0 and no NaN bins.
 * ImageToDouble2D must read each colour channel and the Y601 luma, indexed [x][y].
 */
package ValbeTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Random;

import org.jtransforms.fft.DoubleFFT_2D;
import org.junit.jupiter.api.Test;

import ValbeTro.PSDExtensions.ImageToArrayStrategy;

public class FourierAnalysisTest {

	/**
	 * 128x128 image from random-phase Fourier components of amplitude 1/f^exponent (real part of the
	 * inverse transform), so its power falls as 1/f^(2 exponent).
	 */
	static double[][] PowerLawImage(double exponent, long seed) {
		int n = 128;
		Random rnd = new Random(seed);
		// JTransforms interleaves complex values in a row, real at 2*ky and imaginary at 2*ky+1,
		// so each row is 2n wide.
		double[][] c = new double[n][2 * n];
		for (int kx = 0; kx < n; kx++) {
			for (int ky = 0; ky < n; ky++) {
				// Indices at or past n/2 wrap to negative frequencies, so f is the distance from
				// zero frequency on the periodic grid; kx = 127 reads as -1.
				double f = Math.hypot(kx < n / 2 ? kx : kx - n, ky < n / 2 ? ky : ky - n);
				// Zero frequency would give an infinite amplitude, so it stays 0.
				if (f == 0)
					continue;
				double a = Math.pow(f, -exponent);
				double p = 2 * Math.PI * rnd.nextDouble();
				c[kx][2 * ky] = a * Math.cos(p);
				c[kx][2 * ky + 1] = a * Math.sin(p);
			}
		}
		// The scaled inverse overwrites c in place; the phases are drawn independently, so the
		// result is complex and only its real part is kept.
		new DoubleFFT_2D(n, n).complexInverse(c, true);
		double[][] img = new double[n][n];
		for (int x = 0; x < n; x++)
			for (int y = 0; y < n; y++)
				img[x][y] = 128 + 1000 * c[x][2 * y];
		return img;
	}

	@Test
	void SinusoidPeaksAtItsFrequencyWithItsPhase() {
		double[][] img = new double[128][128];
		for (int x = 0; x < 128; x++)
			for (int y = 0; y < 128; y++)
				img[x][y] = Math.cos(2 * Math.PI * 4 * x / 128 + 0.7);
		double[][] power = new double[128][128];
		double[][] phase = new double[128][128];
		FourierAnalysis.f_ImageFFTPowerPhase(img, power, phase);

		// The peaks at 68 and 60, which are 64 ± 4, show a spectrum shifted so that zero frequency
		// sits at [64][64].
		double peak = power[68][64];
		assertEquals(peak, power[60][64], peak * 1e-9);
		for (int x = 0; x < 128; x++)
			for (int y = 0; y < 128; y++)
				if ((x != 68 && x != 60) || y != 64)
					assertTrue(power[x][y] < peak * 1e-9, "power at [" + x + "][" + y + "]");
		// The positive frequency carries the phase +0.7, and its mirror carries -0.7.
		assertEquals(0.7, phase[68][64], 1e-9);
		assertEquals(-0.7, phase[60][64], 1e-9);
	}

	@Test
	void PowerLawSlopes() {
		// Measured -1.85 for this seed (-2.08..-1.70 over 20 seeds): the tolerance covers that spread.
		double steep = FourierAnalysis.f_PSD_Slope(PowerLawImage(1.0, 1));
		assertEquals(-2.0, steep, 0.35);
		double flatter = FourierAnalysis.f_PSD_Slope(PowerLawImage(0.5, 1));
		assertEquals(-1.0, flatter, 0.35);
		// Whatever the spread, exponents 1.0 and 0.5 must give slopes more than 0.5 apart, with
		// the steeper one more negative.
		assertTrue(flatter > steep + 0.5);
	}

	@Test
	void FlatImageReadsAsFlat() {
		double[][] img = new double[128][128];
		for (double[] column : img)
			Arrays.fill(column, 0.299 * 37 + 0.587 * 201 + 0.114 * 90);
		// 65 bins, n/2 + 1 for n = 128.
		double[] ps = new double[65];
		// For a constant image the returned value must be exactly 0.0, and every bin of ps must be
		// a number.
		assertEquals(0.0, FourierAnalysis.f_PSD_Processing(img, ps, new double[128][128], new double[128][128]));
		for (double v : ps)
			assertTrue(!Double.isNaN(v));
	}

	@Test
	void ImageToDouble2DReadsEachChannel() {
		// 3 wide and 2 high, so the outer array has length 3 and the inner arrays length 2.
		BufferedImage img = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		img.setRGB(2, 1, 0x1040F0);
		double[][] r = PSDExtensions.ImageToDouble2D(img, ImageToArrayStrategy.Channel_R);
		assertEquals(3, r.length);
		assertEquals(2, r[0].length);
		assertEquals(0x10, r[2][1]);
		assertEquals(0x40, PSDExtensions.ImageToDouble2D(img, ImageToArrayStrategy.Channel_G)[2][1]);
		assertEquals(0xF0, PSDExtensions.ImageToDouble2D(img, ImageToArrayStrategy.Channel_B)[2][1]);
		assertEquals(0.299 * 0x10 + 0.587 * 0x40 + 0.114 * 0xF0,
				PSDExtensions.ImageToDouble2D(img, ImageToArrayStrategy.Y601)[2][1], 1e-9);
		// Unset pixels are black, so r[0][0] reads 0.
		assertEquals(0, r[0][0]);
	}
}
