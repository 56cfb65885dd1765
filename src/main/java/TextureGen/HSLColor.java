package TextureGen;

import java.awt.Color;

/**
 * Converts colours from RGB to hue, saturation and lightness (HSL).
 */
public class HSLColor {
	/**
	 * Converts a colour to HSL; the alpha component is ignored.
	 * Greys (equal red, green and blue) have hue 0 and saturation 0.
	 *
	 * @param c the colour to convert
	 * @return {hue, saturation, lightness}: hue in degrees in [0, 360), saturation and lightness
	 *         in percent in [0, 100]
	 */
	public static float[] fromRGB(Color c) {
		float r = c.getRed() / 255f;
		float g = c.getGreen() / 255f;
		float b = c.getBlue() / 255f;
		
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float l = (max + min) / 2f;
		
		float h = 0f;
		float s = 0f;
		if (max > min) {
			float d = max - min;
			// Pure red: max 1, min 0, l 0.5, so s = 1 / 1 = 1.
			s = (l <= 0.5f) ? d / (max + min) : d / (2f - max - min);
			
			if (max == r)
				h = 60f * ((g - b) / d);
			else if (max == g)
				h = 60f * ((b - r) / d + 2f);
			else
				h = 60f * ((r - g) / d + 4f);
			
			if (h < 0f)
				h += 360f;
			// A tiny negative hue plus 360 can round to exactly 360f in float; this keeps the hue
			// below 360.
			if (h >= 360f)
				h = 0f;
		}
		
		// Clamped because float rounding can push a percentage a hair past 100.
		return new float[] { h, Math.min(100f, s * 100f), Math.min(100f, l * 100f) };
	}
}
