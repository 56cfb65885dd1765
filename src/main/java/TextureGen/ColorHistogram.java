package TextureGen;

import java.awt.image.BufferedImage;

/**
 * Normalised colour histogram of an image: red, green and blue are each quantised to 4 levels,
 * giving 64 bins whose values are the pixel counts divided by the number of pixels.
 */
public class ColorHistogram {
	/** Quantisation levels per channel. */
	private static final int LEVELS = 4;
	
	/** Number of bins, LEVELS cubed. */
	private static final int BINS = LEVELS * LEVELS * LEVELS;
	
	/** Colour similarity between bins, A[i][j] = exp(-4 * (dist(i,j) / maxDist)^2). */
	private static final double[][] A = buildSimilarity();
	
	/** Normalised bin values; they sum to 1. */
	private final double[] bins = new double[BINS];
	
	/**
	 * Builds the normalised histogram of every pixel of the image (alpha is ignored).
	 *
	 * @param img the image to analyse
	 */
	public ColorHistogram(BufferedImage img) {
		// Every pixel falls in exactly one bin, so after the division below the bins sum to 1.
		int w = img.getWidth();
		int h = img.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int rgb = img.getRGB(x, y);
				int r = (rgb >> 16) & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = rgb & 0xFF;
				// Channels are 0..255, so each level is 0..3 and the index stays within 0..63.
				bins[binIndex(r, g, b)]++;
			}
		}
		// Casting before multiplying keeps w * h from overflowing int. An image with no pixels
		// divides 0 by 0, and every bin becomes NaN.
		double n = (double) w * h;
		for (int i = 0; i < BINS; i++)
			bins[i] /= n;
	}
	
	/**
	 * Euclidean (L2) distance between the two normalised histograms; 0 for the same colour
	 * content, at most sqrt(2).
	 *
	 * @param other the histogram to compare with
	 * @return the distance
	 */
	public double colorHistDistance(ColorHistogram other) {
		double sum = 0;
		for (int i = 0; i < BINS; i++) {
			double d = bins[i] - other.bins[i];
			sum += d * d;
		}
		return Math.sqrt(sum);
	}
	
	/**
	 * Quadratic-form distance sqrt(d^T A d), with d the difference of the histograms and A the
	 * similarity of the bin colours, so moving pixels to a similar colour costs less than moving
	 * them to a very different one. 0 for the same colour content.
	 *
	 * @param other the histogram to compare with
	 * @return the distance
	 */
	public double colorDS(ColorHistogram other) {
		double[] d = new double[BINS];
		for (int i = 0; i < BINS; i++)
			d[i] = bins[i] - other.bins[i];
		
		double sum = 0;
		for (int i = 0; i < BINS; i++) {
			// Skipping only saves work, since the term d[i] * row is zero here; identical
			// histograms leave sum exactly 0.
			if (d[i] == 0)
				continue;
			double row = 0;
			for (int j = 0; j < BINS; j++)
				row += A[i][j] * d[j];
			sum += d[i] * row;
		}
		// Rounding can leave sum slightly below 0, and sqrt of a negative number is NaN.
		return Math.sqrt(Math.max(0, sum));
	}
	
	/**
	 * Bin of a colour: the quantised red, green and blue levels as base-4 digits.
	 */
	private static int binIndex(int r, int g, int b) {
		// q is 64, so for example 200 / 64 gives level 3 and 130 / 64 gives level 2.
		int q = 256 / LEVELS;
		return ((r / q) * LEVELS + (g / q)) * LEVELS + (b / q);
	}
	
	/**
	 * Builds the bin similarity matrix from the Euclidean RGB distances of the bin centre colours.
	 */
	private static double[][] buildSimilarity() {
		int q = 256 / LEVELS;
		double[][] centres = new double[BINS][];
		// The centre of level k is k * 64 + 32, e.g. level 2 gives 160.
		for (int r = 0; r < LEVELS; r++)
			for (int g = 0; g < LEVELS; g++)
				for (int b = 0; b < LEVELS; b++)
					centres[(r * LEVELS + g) * LEVELS + b] = new double[] {
							r * q + q / 2.0, g * q + q / 2.0, b * q + q / 2.0 };
		
		double[][] dist = new double[BINS][BINS];
		double maxDist = 0;
		for (int i = 0; i < BINS; i++) {
			for (int j = 0; j < BINS; j++) {
				double dr = centres[i][0] - centres[j][0];
				double dg = centres[i][1] - centres[j][1];
				double db = centres[i][2] - centres[j][2];
				dist[i][j] = Math.sqrt(dr * dr + dg * dg + db * db);
				// The largest distance is between centres 32 and 224 on all three channels:
				// sqrt(3) * 192, about 332.6.
				maxDist = Math.max(maxDist, dist[i][j]);
			}
		}
		
		double[][] a = new double[BINS][BINS];
		for (int i = 0; i < BINS; i++) {
			for (int j = 0; j < BINS; j++) {
				// t lies in [0, 1], so a[i][i] is 1 and the farthest pair gets exp(-4), about
				// 0.018.
				double t = dist[i][j] / maxDist;
				a[i][j] = Math.exp(-4 * t * t);
			}
		}
		return a;
	}
}
