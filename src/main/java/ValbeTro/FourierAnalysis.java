package ValbeTro;

import org.jtransforms.fft.DoubleFFT_2D;

/**
 * Fourier analysis of greyscale images held as double[width][height], indexed [x][y]: the centred
 * power and phase, and the radially averaged power spectrum with the slope of its log-log line.
 */
public class FourierAnalysis {

	/**
	 * Fills power (re^2+im^2) and phase (atan2(im, re)) of the image's 2-D Fourier transform, taken
	 * as it is, centred so the zero frequency sits at [w/2][h/2]. Phase may be null.
	 */
	public static void f_ImageFFTPowerPhase(double[][] img, double[][] power, double[][] phase) {
		// img must have at least one column, and every column must be as long as img[0].
		int w = img.length;
		int h = img[0].length;
		// Interleaved complex rows: real part at 2y, imaginary part (zero) at 2y+1.
		double[][] c = new double[w][2 * h];
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				c[x][2 * y] = img[x][y];
		// An in-place, unscaled transform; a constant image v gives power (w * h * v)^2 at the
		// centre.
		new DoubleFFT_2D(w, h).complexForward(c);

		for (int kx = 0; kx < w; kx++) {
			for (int ky = 0; ky < h; ky++) {
				double re = c[kx][2 * ky];
				double im = c[kx][2 * ky + 1];
				// Shifting by half the size moves the zero frequency from [0][0] to the centre.
				int cx = (kx + w / 2) % w;
				int cy = (ky + h / 2) % h;
				power[cx][cy] = re * re + im * im;
				if (phase != null)
					phase[cx][cy] = Math.atan2(im, re);
			}
		}
	}

	/**
	 * Full analysis: fills wd (mean removed, Hann windowed), ft (log10 centred power) and ps (log10
	 * radial average of power) and returns the slope of ps against log10 of the radius.
	 */
	public static double f_PSD_Processing(double[][] img, double[] ps, double[][] ft, double[][] wd) {
		return PSDCore(img, ps, ft, wd)[0];
	}

	/**
	 * Fills only ft, the log10 centred power spectrum of the mean-removed, windowed image.
	 */
	public static void f_PSD_Processing_FTOnly(double[][] img, double[][] ft) {
		PSDCore(img, null, ft, null);
	}

	/**
	 * Fills only ps, the log10 radial average of the power spectrum, one entry per ring radius.
	 */
	public static void f_PSD_Processing_PSOnly(double[][] img, double[] ps) {
		PSDCore(img, ps, null, null);
	}

	/**
	 * Returns {slope, offset} of the least-squares line of the radial spectrum against log10(r);
	 * the offset is the line's value at log10(r) = 0.
	 */
	public static double[] f_PSD_LinearRegression(double[][] img) {
		return PSDCore(img, null, null, null);
	}

	/**
	 * Returns the slope of the image's radial power spectrum on log-log axes.
	 */
	public static double f_PSD_Slope(double[][] img) {
		return PSDCore(img, null, null, null)[0];
	}

	/**
	 * Shared analysis behind the public PSD methods; any output may be null and is then kept
	 * internal (ps then has min(w, h)/2+1 rings). Returns {slope, offset}.
	 */
	private static double[] PSDCore(double[][] img, double[] ps, double[][] ft, double[][] wd) {
		int w = img.length;
		int h = img[0].length;
		if (ps == null)
			ps = new double[Math.min(w, h) / 2 + 1];
		if (wd == null)
			wd = new double[w][h];

		// The mean is summed as differences from one pixel, so a flat image gets its exact value as
		// mean and comes out as exactly zero instead of rounding noise.
		double ref = img[0][0];
		double sum = 0;
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				sum += img[x][y] - ref;
		// w * h is int arithmetic.
		double mean = ref + sum / (w * h);

		// Separable Hann window, zero on the borders, so the picture's edges add no false power.
		for (int x = 0; x < w; x++) {
			// e.g. with w = 128, x = 0 and x = 127 give 0 and the middle gives about 1. A width or
			// height of 1 makes this 0 / 0, so every windowed value is NaN.
			double hx = 0.5 - 0.5 * Math.cos(2 * Math.PI * x / (w - 1));
			for (int y = 0; y < h; y++) {
				double hy = 0.5 - 0.5 * Math.cos(2 * Math.PI * y / (h - 1));
				wd[x][y] = (img[x][y] - mean) * hx * hy;
			}
		}

		double[][] power = new double[w][h];
		f_ImageFFTPowerPhase(wd, power, null);

		// Each coefficient joins the ring of its rounded distance from the centre; corners beyond
		// the last ring are left out.
		double[] ringSum = new double[ps.length];
		int[] ringCount = new int[ps.length];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (ft != null)
					ft[x][y] = Math.log10(power[x][y]);
				// Uses the same w/2, h/2 centre that f_ImageFFTPowerPhase shifts the zero
				// frequency to.
				int r = (int) Math.round(Math.hypot(x - w / 2, y - h / 2));
				// For 128x128 the corners lie about 90.5 from the centre, past ring 64, so they
				// are dropped.
				if (r < ps.length) {
					ringSum[r] += power[x][y];
					ringCount[r]++;
				}
			}
		}

		// Least squares of ps[r] against log10(r) for r >= 1, over finite points only.
		double n = 0, sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (int r = 0; r < ps.length; r++) {
			// An empty or powerless ring reads log10(0) = -Infinity, never NaN.
			ps[r] = Math.log10(ringCount[r] > 0 ? ringSum[r] / ringCount[r] : 0);
			// Ring 0 is skipped because log10(0) is -Infinity; it is also the zero frequency,
			// which the mean removal empties.
			if (r == 0 || !Double.isFinite(ps[r]))
				continue;
			double lx = Math.log10(r);
			n++;
			sx += lx;
			sy += ps[r];
			sxx += lx * lx;
			sxy += lx * ps[r];
		}
		// With fewer than two finite points (e.g. a flat image, all -Infinity) a spectrum with no
		// power reads as flat: slope and offset 0, so callers never see NaN.
		if (n < 2)
			return new double[] { 0, 0 };
		// The denominator is non-zero, because at least two different radii give at least two
		// different log10 values.
		double slope = (n * sxy - sx * sy) / (n * sxx - sx * sx);
		// The intercept is where the line meets log10(r) = 0, i.e. r = 1.
		return new double[] { slope, (sy - slope * sx) / n };
	}
}
