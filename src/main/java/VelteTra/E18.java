package VelteTra;

import ValbeTro.FourierAnalysis;
import ValbeTro.MatrixComparator;
import ValbeTro.PSDExtensions;

import TextureGen.TextureGenProblemForm;
import TextureGen.TextureIndividual;

import ec.EvolutionState;
import ec.Individual;
import ec.multiobjective.SumOfRanksFitness;
import ec.util.Parameter;

import java.awt.Point;

/*
 * E18: Change optimization criteria to count disagreements and totaled
 * prioritized phase error
 */

public class E18 extends Experiment implements TextureGenProblemForm {

    /* Configuration */
    static final String P_COEF_COUNT = "m";

    /* Global parameters used for fitness evaluation */
    int CoefficientCount = 0; // Count of coefficients to consider
    /**
     * The target arrays are fixed at 128 by 128, so the FFT helper is expected to fill exactly
     * that size; candidate arrays in evaluate use the same size.
     */
    double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size]; // Target
                                                                     // coefficient
                                                                     // amplitude
                                                                     // array
    double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size]; // Target
                                                                     // coefficient
                                                                     // phase
                                                                     // array
    Point[] TargetSignificantCoefficients = null; // Coordinates of target's
                                                  // significant coefficients

    /**
     * Setup this problem, computing the target image's significant
     * coefficients
     */
    @Override
    public void setup(final EvolutionState state, final Parameter base) {
        // Call the base class's setup to load the target image
        super.setup(state, base);

        // check to make sure that a target image exists
        if (TargetImage == null)
            state.output.fatal("Problem " + this.getClass()
                    + " requires a target image.");

        // Scan parameters for number of coefficients to compare
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT),
                null, 1);

        // Knowing our comparison coefficient count we can calculate target
        // coefficients now
        FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray,
                FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);
        // The target's significant coefficient positions are computed once here and reused for
        // every evaluation, so they must be recomputed if CoefficientCount or the target image
        // changes.
        TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(
                FourierPowerCoefficientTarget, CoefficientCount, true);

        state.output.systemMessage("Problem " + this.getClass()
                + " initialized.");
    }

    /*
     * Two objectives:
     * 
     * 1.) Count of the target's significant coefficients missing from the
     * candidate's 2.) Prioritized phase error over the target's significant
     * coefficients.
     */
    @Override
    public void evaluate(final EvolutionState state, final Individual ind,
            final int subpopulation, final int threadnum) {
        // An already evaluated individual keeps its earlier fitness and is not rendered again.
        if (ind.evaluated) return; // Don't waste time if it's done

        // Evaluation is specialized to work with TextureIndividuals
        if (!(ind instanceof TextureIndividual))
            state.output.fatal(this.getClass()
                    + " expects individuals of type TextureIndividual");
        // The cast happens after the fatal check, so it is only reached for TextureIndividual
        // instances.
        TextureIndividual texind = (TextureIndividual) ind;

        // Run the base evaluate, to render individuals to images
        super.evaluate(state, texind, subpopulation, threadnum);

        // Individuals with a single tree are mapped to the red channel.
        if (texind.trees.length == 1)
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;

        // Convert the individual's rendered image to fourier coefficients
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
        // Fresh arrays per call keep concurrent evaluations from sharing coefficient buffers.
        double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);

        // The candidate list uses the same count and ordering flag as the target list, so both
        // sets have CoefficientCount entries to compare.
        Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a,
                CoefficientCount, true);
        // Compare the individual's coefficients to the target coefficients
        double[] errsum = CoefficientMismatch(

        TargetSignificantCoefficients, sigs,

        FourierPowerCoefficientTarget, imgFT_a,

        FourierPhaseCoefficientTarget, imgFT_o);

        // Set the individual's fitness
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;
        // Raw values and objectives hold the same two numbers: the missing-coefficient count and
        // the weighted phase error.
        f.raws[0] = errsum[0];
        f.raws[1] = errsum[1];
        f.setObjectives(state, errsum);
        ind.evaluated = true;
    }

    /**
     * Returns {count of target points absent from the candidate set, rank-weighted phase error
     * over all target points}. The phase term is added whether or not the point was matched. Empty
     * target list gives {0, 0}.
     */
    public double[] CoefficientMismatch(final Point[] sigsTarget,
            final Point[] sigsCandidate, final double[][] fftaTarget,
            final double[][] fftaCandidate, final double[][] fftoTarget,
            final double[][] fftoCandidate) {
        // The grid size comes from the target amplitude array; every point in both lists must lie
        // inside it or indexing throws.
        int w = fftaTarget.length;
        int h = fftaTarget[0].length;

        // Marking candidate positions in a grid makes each membership test constant time;
        // duplicate candidate points just mark the same cell again.
        boolean[][] CommonSigs = new boolean[w][h];
        double[] error = new double[] { 0, 0 };

        // Mark the positions of the candidate's significant coefficients
        for (int i = 0; i < sigsCandidate.length; i++) {
            Point sp = sigsCandidate[i];
            CommonSigs[sp.x][sp.y] = true;
        }
        // Produce the total error
        for (int i = 0; i < sigsTarget.length; i++) {
            Point sp = sigsTarget[i];
            // Count target points missing from the candidate's set
            if (!CommonSigs[sp.x][sp.y])
                error[0] += 1;

            double ph0 = fftoTarget[sp.x][sp.y];
            double ph1 = fftoCandidate[sp.x][sp.y];

            // Weight falls linearly with rank: with 4 target points the weights are 1, 0.75, 0.5,
            // 0.25, so the strongest coefficient counts most and none weighs zero.
            double phaseScaling = (1.0 * (sigsTarget.length - i))
                    / sigsTarget.length;
            double phaseError = Math.abs(ph1 - ph0);
            // Trying the difference with either phase shifted by 2π gives the shorter way round
            // the circle, e.g. 3.0 and -3.0 give about 0.28 rather than 6.0.
            phaseError = Math.min(phaseError, Math.abs(ph1 + Math.PI * 2 - ph0));
            phaseError = Math.min(phaseError, Math.abs(ph1 - (ph0 + Math.PI
                    * 2)));
            // Dividing by π maps the largest wrapped difference to 1 before squaring, so each
            // point adds at most its weight.
            phaseError = Math.pow(phaseError / Math.PI, 2);
            error[1] += phaseError * phaseScaling;
        }

        return error;
    }
}
