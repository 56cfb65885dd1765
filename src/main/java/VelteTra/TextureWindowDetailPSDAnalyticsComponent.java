/*
 * Swing panel that shows Fourier analytics for one bound texture individual: a windowed image, an
 * enlarged Fourier image, a power-spectrum chart and the computed slope. BindIndividual only
 * stores the state and individual, and the views are recomputed from its rendering when Refresh is
 * called.
 */
package VelteTra;

import ValbeTro.FourierAnalysis;
import ValbeTro.PSDExtensions;

import TextureGen.TextureIndividual;

import ec.EvolutionState;
import ec.Individual;
import ec.ui.IndividualBindable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Labels are stacked top to bottom with 5-pixel spacers, and each starts as a placeholder until
 * the first Refresh.
 */
public class TextureWindowDetailPSDAnalyticsComponent extends JComponent implements IndividualBindable {
	protected EvolutionState BoundState;
	protected TextureIndividual BoundIndividual;

	JLabel SlopeText;
	JLabel ImagePS;
	JLabel ImageFT;
	JLabel ImageWD;

	public TextureWindowDetailPSDAnalyticsComponent() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		ImageWD = new JLabel("--");
		add(ImageWD);
		add(Box.createRigidArea(new Dimension(5, 5)));

		ImageFT = new JLabel("--");
		add(ImageFT);
		add(Box.createRigidArea(new Dimension(5, 5)));

		ImagePS = new JLabel("--");
		add(ImagePS);
		add(Box.createRigidArea(new Dimension(5, 5)));

		SlopeText = new JLabel("Slope: ");
		add(SlopeText);
		add(Box.createRigidArea(new Dimension(5, 5)));
	}

	public void BindIndividual(EvolutionState state, Individual indv) {
		this.BoundState = state;
		// The cast throws if the individual is not a TextureIndividual.
		this.BoundIndividual = (TextureIndividual) indv;
	}

	public void Refresh() {
		// Nothing changes until an individual with a rendering is bound, so the placeholders
		// remain.
		if (BoundIndividual == null || BoundIndividual.Rendering == null)
			return;

		double[][] img = PSDExtensions.ImageToDouble2D(this.BoundIndividual.Rendering, null);
		double psSlope = Double.NaN;
		// These buffers are filled by f_PSD_Processing, and its return value is the slope shown in
		// the text label.
		double[] imgPS = new double[65];
		double[][] imgFT = new double[128][128];
		double[][] imgWD = new double[128][128];
		psSlope = FourierAnalysis.f_PSD_Processing(img, imgPS, imgFT, imgWD);

		BufferedImage imgWDRender = PSDExtensions.Double2DToImage(imgWD);
		Dimension imgWDSize = new Dimension(imgWDRender.getWidth(), imgWDRender.getHeight());
		ImageWD.setIcon(new ImageIcon(imgWDRender));
		ImageWD.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		// Setting minimum, maximum and preferred size to the image size keeps BoxLayout from
		// stretching or shrinking the label.
		ImageWD.setMinimumSize(imgWDSize);
		ImageWD.setMaximumSize(imgWDSize);
		ImageWD.setPreferredSize(imgWDSize);
		ImageWD.revalidate();

		BufferedImage imgFTRender = PSDExtensions.Double2DToImage_ForFFT(imgFT);
		// The Fourier image is shown at double size, so a 128 by 128 result appears as 256 by 256.
		Dimension imgFTSize = new Dimension(imgFTRender.getWidth() * 2, imgFTRender.getHeight() * 2);
		ImageFT.setIcon(new ImageIcon(ScaleImage(imgFTRender, imgFTSize)));
		ImageFT.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		ImageFT.setMinimumSize(imgFTSize);
		ImageFT.setMaximumSize(imgFTSize);
		ImageFT.setPreferredSize(imgFTSize);
		ImageFT.revalidate();

		BufferedImage imgPSRender = PSDExtensions.ChartSpectra(imgPS);
		Dimension imgPSSize = new Dimension(imgPSRender.getWidth(), imgPSRender.getHeight());
		ImagePS.setIcon(new ImageIcon(imgPSRender));
		ImagePS.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		ImagePS.setMinimumSize(imgPSSize);
		ImagePS.setMaximumSize(imgPSSize);
		ImagePS.setPreferredSize(imgPSSize);
		ImagePS.revalidate();

		SlopeText.setText("Slope: " + String.valueOf(psSlope));

		// Revalidating the whole panel lets the layout take in the new label sizes.
		revalidate();
	}

	/**
	 * Draws the image into a new ARGB image of the requested size. Nearest-neighbour interpolation
	 * turns each source pixel into a solid block instead of blending neighbours.
	 */
	private Image ScaleImage(Image srcImg, Dimension dimen) {
		int w = dimen.width; // Target width
		int h = dimen.height; // Target height
		BufferedImage resizedImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = resizedImg.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g2.drawImage(srcImg, 0, 0, w, h, null);
		g2.dispose();
		return resizedImg;
	}

}
