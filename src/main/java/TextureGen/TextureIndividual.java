package TextureGen;

import ec.gp.GPIndividual;

import java.awt.image.BufferedImage;

/**
 * Individual that also carries a rendered image, so the window can show it for rating.
 */
public class TextureIndividual extends GPIndividual {
	//Rendered image of the individual's texture
	public BufferedImage Rendering;
}
