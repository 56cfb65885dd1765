/*
 * Scores a rendered texture against a target image on three objectives: how many of the target's
 * strongest Fourier power coefficients the candidate lacks, a rank-weighted sum of misses and
 * phase differences, and a colour histogram distance. setup runs once and caches the target's
 * power and phase matrices, its chosen coefficient positions and its colour histogram. Each
 * evaluate call renders through the parent class, repeats the Fourier analysis on the rendering
 * and compares it with those cached values. The three scores become the individual's
 * multi-objective fitness.
 */
package VelteTra;

import ValbeTro.FourierAnalysis;
import ValbeTro.MatrixComparator;
import ValbeTro.PSDExtensions;

import TextureGen.ColorHistogram;
import TextureGen.TextureGenProblemForm;
import TextureGen.TextureIndividual;

import ec.EvolutionState;
import ec.Individual;
import ec.multiobjective.SumOfRanksFitness;
import ec.util.Parameter;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class E25 extends Experiment implements TextureGenProblemForm {
	static final String P_COEF_COUNT = "m";
	static final String P_TARGET_CHISTQ = "colours";

	/**
	 * Read from the "m" parameter in setup, with a default of 1, and passed to GetSortedPoints for
	 * both the target and every candidate.
	 */
	int CoefficientCount = 0;

	/**
	 * Filled once in setup from the greyscale target, then only read by evaluate, so all
	 * evaluations share these matrices.
	 */
	double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
	double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
	Point[] TargetSignificantCoefficients = null;
	public BufferedImage TargetImage_ColourScheme = null;
	public ColorHistogram TargetColourHistogram = null;

	public void setup(final EvolutionState state, final Parameter base) {
		super.setup(state, base);
		if (TargetImage == null) {
			state.output.fatal("Problem " + this.getClass() + " requires a target image.");
		}

		CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT), null, 1);

		// Target ColourScheme Image
		if (state.parameters.exists(base.push("target").push(P_TARGET_CHISTQ), null)) {
			// ImageIO.read returns null when no reader handles the file, so that case is turned
			// into an exception and reported through the same fatal message as an I/O failure.
			try {
				File targetFile = state.parameters.getFile(base.push("target").push(P_TARGET_CHISTQ), null);
				TargetImage_ColourScheme = ImageIO.read(targetFile);
				if (TargetImage_ColourScheme == null)
					throw new Exception("Unknown error");
			} catch (Exception e) {
				state.output.fatal("Error loading target coloursceheme image: " + e.toString());
			}
			int iSide = ValbeTro_Image_Size;
			// A wrong size only warns here, while the main target image is checked more strictly
			// in Experiment.setup; the histogram is built from this image whatever its size.
			if (TargetImage_ColourScheme.getHeight() != iSide || TargetImage_ColourScheme.getWidth() != iSide)
				state.output.warning("Issue loading target colourscheme image: problem suggests dimensions of "
						+ iSide + "x" + iSide);
		} else {
			// Without a separate colour-scheme parameter, the colour objective compares against
			// the main target image.
			TargetImage_ColourScheme = TargetImage;
		}

		// Depends on TargetImage_Gray having been filled by super.setup; the chosen points come
		// from the power matrix only, and phase is consulted later just at those points.
		FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray, FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);
		TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(FourierPowerCoefficientTarget,
				CoefficientCount, true);
		TargetColourHistogram = new ColorHistogram(TargetImage_ColourScheme);

		state.output.systemMessage("Problem " + this.getClass() + " initialized.");
	}

	public void evaluate(EvolutionState state, Individual ind, int subpopulation, int threadnum) {
		if (ind.evaluated)
			return;

		if (!(ind instanceof TextureIndividual))
			state.output.fatal(this.getClass() + " expects individuals of type TextureIndividual");

		TextureIndividual texind = (TextureIndividual) ind;
		super.evaluate(state, texind, subpopulation, threadnum);

		// Fourier Differences
		if (texind.trees.length == 1)
			PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;
		// The single-tree check above sets a static default in PSDExtensions that stays set for
		// every later conversion in the process, and it is not reset here.
		double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
		double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
		double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
		FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);
		// Candidate points use the same count and flag as the target, so both lists are asked for
		// CoefficientCount positions from equally sized power matrices.
		Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a, CoefficientCount, true);
		double[] errsum = CoefficientMismatch(TargetSignificantCoefficients, sigs, FourierPowerCoefficientTarget,
				imgFT_a, FourierPhaseCoefficientTarget, imgFT_o);

		ColorHistogram colourHist = new ColorHistogram(texind.Rendering);
		double colourDist = TargetColourHistogram.colorHistDistance(colourHist);

		// Objective order is missing-coefficient count, rank-weighted miss and phase error, then
		// colour distance.
		double[] scores = new double[] { errsum[0], errsum[1], colourDist };

		// The cast assumes the configured fitness class is SumOfRanksFitness; raws and
		// setObjectives receive the same array.
		SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;
		f.raws = scores;
		f.setObjectives(state, scores);
		ind.evaluated = true;
	}

	/**
	 * Returns two sums over the target's points: error[0] counts target points absent from the
	 * candidate list, and error[1] adds a rank weight for each miss or the weighted squared phase
	 * difference for each match. Every point must index inside the w by h power matrix.
	 */
	public double[] CoefficientMismatch(
			// Significant coefficients
			Point[] sigsTarget, Point[] sigsCandidate,
			// Fourier power and phase data
			double[][] fftaTarget, double[][] fftaCandidate, double[][] fftoTarget, double[][] fftoCandidate) {
		int w = fftaTarget.length;
		int h = fftaTarget[0].length;
		boolean[][] CommonSigs = new boolean[w][h];
		double[] error = new double[] { 0, 0 };

		// Duplicate candidate points simply set the same cell again, so only membership matters,
		// not order.
		for (int i = 0; i < sigsCandidate.length; i++) {
			Point sp = sigsCandidate[i];
			CommonSigs[sp.x][sp.y] = true;
		}
		for (int i = 0; i < sigsTarget.length; i++) {
			Point sp = sigsTarget[i];
			// The weight falls linearly with rank: with 4 target points, i = 0..3 gives 1, 0.75,
			// 0.5 and 0.25, so missing the strongest coefficient costs most.
			double linearScaling = (double) (sigsTarget.length - i) / sigsTarget.length;
			if (!CommonSigs[sp.x][sp.y]) {
				error[0] += 1;
				error[1] += 1 * linearScaling;
			} else {
				double ph0 = fftoTarget[sp.x][sp.y];
				double ph1 = fftoCandidate[sp.x][sp.y];

				// Smallest phase difference, allowing for wrap-around
				double phaseError = Math.abs(ph1 - ph0);
				// Example: ph0 = 3.0 and ph1 = -3.0 give a direct gap of 6.0, but the shifted gap
				// is |-3.0 + 6.283 - 3.0| ≈ 0.283. That becomes (0.283 / π)² ≈ 0.0081 once
				// normalised.
				phaseError = Math.min(phaseError, Math.abs((ph1 + (2 * Math.PI)) - ph0));
				phaseError = Math.min(phaseError, Math.abs(ph1 - (2 * Math.PI + ph0)));

				// Normalize[0,1]
				phaseError = Math.pow(phaseError / Math.PI, 2);

				// A matched point with identical phase adds nothing, so error[1] is zero only when
				// every target point is found with matching phase.
				error[1] += phaseError * linearScaling;
			}
		}

		return error;
	}

}
