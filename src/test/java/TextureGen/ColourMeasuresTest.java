package TextureGen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * Checks HSLColor on known colours and the two ColorHistogram distances on plain images.
 */
class ColourMeasuresTest {
	/**
	 * A 128x128 image of a single colour.
	 */
	private static BufferedImage plain(Color c) {
		BufferedImage img = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, c.getRGB());
		return img;
	}
	
	/**
	 * Asserts the hue, saturation and lightness of a colour.
	 */
	private static void assertHSL(Color c, float h, float s, float l, float tolerance) {
		float[] hsl = HSLColor.fromRGB(c);
		assertEquals(h, hsl[0], tolerance, "hue of " + c);
		assertEquals(s, hsl[1], tolerance, "saturation of " + c);
		assertEquals(l, hsl[2], tolerance, "lightness of " + c);
	}
	
	/**
	 * Primary colours, grey and white give the expected degrees and percentages.
	 */
	@Test
	void hslOfKnownColours() {
		assertHSL(Color.RED, 0, 100, 50, 1e-4f);
		assertHSL(Color.BLUE, 240, 100, 50, 1e-4f);
		// 128 / 255 gives lightness 50.2, hence the wider tolerance.
		assertHSL(new Color(128, 128, 128), 0, 0, 50, 0.5f);
		assertEquals(100, HSLColor.fromRGB(Color.WHITE)[2], 1e-4f);
	}
	
	/**
	 * Both distances are 0 for the same colour content and positive for different content, and
	 * colorDS rates red closer to orange than to blue.
	 */
	@Test
	void histogramDistances() {
		ColorHistogram red = new ColorHistogram(plain(Color.RED));
		ColorHistogram red2 = new ColorHistogram(plain(Color.RED));
		// Red falls in bin 48 (levels 3, 0, 0), orange in bin 56 (3, 2, 0) and blue in bin 3 (0,
		// 0, 3).
		ColorHistogram orange = new ColorHistogram(plain(new Color(255, 128, 0)));
		ColorHistogram blue = new ColorHistogram(plain(Color.BLUE));
		
		assertEquals(0, red.colorHistDistance(red2), 1e-12);
		assertEquals(0, red.colorDS(red2), 1e-12);
		
		// Each plain image fills one bin, so both L2 distances are sqrt(2); only colorDS can tell
		// orange is nearer.
		assertTrue(red.colorHistDistance(blue) > 0);
		assertTrue(red.colorDS(blue) > 0);
		assertTrue(red.colorHistDistance(orange) > 0);
		assertTrue(red.colorDS(orange) > 0);
		
		assertTrue(red.colorDS(orange) < red.colorDS(blue));
	}
}
