package ValbeTro;

import java.awt.image.BufferedImage;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Conversions between pictures and double[x][y] matrices, and pictures of spectra for display.
 */
public class PSDExtensions {
	/**
	 * Which value of a pixel becomes its matrix entry: one colour channel, or BT.601 luma.
	 */
	public enum ImageToArrayStrategy {
		/**
		 * Y601 weights red 0.299, green 0.587 and blue 0.114.
		 */
		Channel_R, Channel_G, Channel_B, Y601
	}

	/**
	 * Strategy used when ImageToDouble2D is given null; the experiments set it.
	 */
	public static ImageToArrayStrategy ImageToArrayStrategyDefault = ImageToArrayStrategy.Y601;

	/**
	 * Returns the picture as double[width][height], indexed [x][y], values 0-255, read with the
	 * given strategy (null means ImageToArrayStrategyDefault).
	 */
	public static double[][] ImageToDouble2D(BufferedImage img, ImageToArrayStrategy strategy) {
		if (strategy == null)
			strategy = ImageToArrayStrategyDefault;
		int w = img.getWidth();
		int h = img.getHeight();
		// getRGB passes grey pictures through a linear-to-sRGB curve (level 128 reads as 188), so
		// those are read from the raster: every strategy then gives the stored grey level.
		int type = img.getType();
		// 0 marks a non-grey type, read through getRGB. The 16-bit scale maps 65535 to 255.
		double greyScale = type == BufferedImage.TYPE_BYTE_GRAY ? 1
				: type == BufferedImage.TYPE_USHORT_GRAY ? 255.0 / 65535 : 0;
		double[][] m = new double[w][h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				if (greyScale > 0) {
					// Only band 0 is read; grey types have one band.
					m[x][y] = img.getRaster().getSampleDouble(x, y, 0) * greyScale;
					continue;
				}
				int rgb = img.getRGB(x, y);
				int r = (rgb >> 16) & 0xFF;
				int g = (rgb >> 8) & 0xFF;
				int b = rgb & 0xFF;
				// An exhaustive switch over the enum, so a new strategy must get its own case
				// here.
				m[x][y] = switch (strategy) {
					case Channel_R -> r;
					case Channel_G -> g;
					case Channel_B -> b;
					// Pure red 255 gives 76.245.
					case Y601 -> 0.299 * r + 0.587 * g + 0.114 * b;
				};
			}
		}
		return m;
	}

	/**
	 * Greyscale picture of m ([x][y]), the finite minimum..maximum stretched to 0..255; non-finite
	 * values are black.
	 */
	public static BufferedImage Double2DToImage(double[][] m) {
		return ScaledImage(m, Double.POSITIVE_INFINITY);
	}

	/**
	 * Greyscale picture of a log10 power spectrum: the 8 decades below the finite maximum map to
	 * 0..255, so weak coefficients still show; weaker and non-finite values are black.
	 */
	public static BufferedImage Double2DToImage_ForFFT(double[][] m) {
		// With a maximum of 10, values 2..10 spread over 0..255 and anything below 2 turns black.
		return ScaledImage(m, 8);
	}

	/**
	 * Line chart (400x300) of a radial spectrum: radius index against ps (log10 power), leaving out
	 * non-finite points.
	 */
	public static BufferedImage ChartSpectra(double[] ps) {
		XYSeries series = new XYSeries("Radial power spectrum");
		for (int r = 0; r < ps.length; r++)
			if (Double.isFinite(ps[r]))
				series.add(r, ps[r]);
		JFreeChart chart = ChartFactory.createXYLineChart("Radial power spectrum", "Radius",
				"log10 power", new XYSeriesCollection(series), PlotOrientation.VERTICAL, false, false, false);
		// Log power sits far from zero; fit the axis to the data instead.
		((NumberAxis) chart.getXYPlot().getRangeAxis()).setAutoRangeIncludesZero(false);
		return chart.createBufferedImage(400, 300);
	}

	/**
	 * Greyscale picture mapping the values from range below the finite maximum (an infinite range
	 * means from the finite minimum) up to that maximum onto 0..255; lower and non-finite values,
	 * and a matrix with no spread, are black.
	 */
	private static BufferedImage ScaledImage(double[][] m, double range) {
		int w = m.length;
		int h = m[0].length;
		double min = Double.POSITIVE_INFINITY;
		double max = Double.NEGATIVE_INFINITY;
		for (double[] column : m) {
			for (double v : column) {
				if (Double.isFinite(v)) {
					min = Math.min(min, v);
					max = Math.max(max, v);
				}
			}
		}
		// With an infinite range, lo is the finite minimum; otherwise it is the maximum minus the
		// range.
		double lo = Double.isInfinite(range) ? min : max - range;

		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				double v = m[x][y];
				// max <= lo covers a matrix with no finite values (max is -Infinity) and one where
				// all finite values are equal.
				int g = (!Double.isFinite(v) || max <= lo) ? 0
						: (int) Math.round(255 * Math.max(0, (v - lo) / (max - lo)));
				// The same level in all three channels makes grey.
				out.setRGB(x, y, (g << 16) | (g << 8) | g);
			}
		}
		return out;
	}
}
