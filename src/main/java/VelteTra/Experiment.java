/*
 * Shared base for these texture experiments: it fixes the working image side at 128, loads an
 * optional target image in setup and produces a greyscale double matrix of it for subclasses. It
 * also ties the statistics window into the GUI display hooks when ShowGUI is set. Subclasses must
 * call super.setup before using TargetImage or TargetImage_Gray.
 */
package VelteTra;

import ValbeTro.PSDExtensions;

import TextureGen.EAS_AutoFit;
import TextureGen.TextureGenProblemForm;

import ec.EvolutionState;
import ec.display.chart.StatisticsWindow;
import ec.util.Parameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

public abstract class Experiment extends EAS_AutoFit implements TextureGenProblemForm {
	static final String P_TARGET = "target";
	/**
	 * Static and shared by every experiment; subclasses size their Fourier matrices from it.
	 */
	protected static int ValbeTro_Image_Size = 128; // All Target Images must be these dimensions.

	public BufferedImage TargetImage = null;
	public double[][] TargetImage_Gray = null;

	public void setup(final EvolutionState state, final Parameter base) {
		super.setup(state, base);

		// Set before the target is loaded, so the parent's rendering size matches the target size
		// check below.
		Default_Image_Size = ValbeTro_Image_Size;

		// loading target Image
		if (state.parameters.exists(base.push(P_TARGET), null)) {
			try {
				File targetFile = state.parameters.getFile(base.push(P_TARGET), null);
				TargetImage = ImageIO.read(targetFile);
				if (TargetImage == null)
					throw new Exception("Unknown error");
			} catch (Exception e) {
				state.output.fatal("Error loading target image: " + e.toString());
			}
			// A target that is not exactly 128 by 128 is fatal, because subclasses' Fourier arrays
			// assume that side.
			int iSide = ValbeTro_Image_Size;
			if (TargetImage.getHeight() != iSide || TargetImage.getWidth() != iSide) // Check image size
				state.output.fatal("Error loading target image: problem requires dimensions of "
						+ iSide + "x" + iSide);

			// Greyscale Version of TargetImage
			int[] GrayscaleType = { BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_BYTE_BINARY,
					BufferedImage.TYPE_USHORT_GRAY };
			// Grey image types take the red channel as the intensity, while any other type goes
			// through Y601 conversion. The choice is stored in a static default that the
			// conversion below and later conversions read.
			int targetType = TargetImage.getType();
			if (Arrays.stream(GrayscaleType).anyMatch(t -> t == targetType))
				PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;
			else
				PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Y601;
			TargetImage_Gray = PSDExtensions.ImageToDouble2D(TargetImage, null);
		}
	}

	/**
	 * Skips the parent display preparation entirely when the GUI is off.
	 */
	public void prepareToDisplayToUser(EvolutionState state) {
		if (!ShowGUI)
			return;

		super.prepareToDisplayToUser(state);
		StatisticsWindow.Instance().BindEvolutionState(state);
		StatisticsWindow.Instance().setVisible(true);

	}

	public void displayToUser(EvolutionState state) {
		if (!ShowGUI)
			return;
		// Refreshes the statistics before the parent display update.
		StatisticsWindow.Instance().Refresh();
		super.displayToUser(state);
	}
}
