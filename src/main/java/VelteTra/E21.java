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
 * E21: Change optimization criteria to be a set comparison error and the
 * phases of the 'n' most important coefficients, but match three colour channels
 * separately.
 */

public class E21 extends Experiment implements TextureGenProblemForm {

    /* Configuration */
    static final String P_COEF_COUNT = "m";

    /**
     * Ordinals index the per-channel arrays, so the order R, G, B fixes where each channel's
     * objectives land.
     */
    public enum ColourChannels {
        R, G, B
    }

    /* Global parameters used for fitness evaluation */
    int CoefficientCount = 0; // Count of coefficients to consider
    /**
     * One entry per channel, filled in setup before the per-channel FFTs.
     */
    public double[][][] TargetImage_Channels = new double[ColourChannels
            .values().length][][];

    /**
     * One 128 by 128 amplitude array per channel, filled by the FFT helper in setup.
     */
    double[][][] FourierPowerCoefficientTarget = new double[ColourChannels
            .values().length][ValbeTro_Image_Size][ValbeTro_Image_Size]; // Target coefficient amplitude array

    /**
     * One 128 by 128 phase array per channel, filled alongside the amplitude arrays.
     */
    double[][][] FourierPhaseCoefficientTarget = new double[ColourChannels
            .values().length][ValbeTro_Image_Size][ValbeTro_Image_Size]; // Target coefficient phase array

    // Coordinates of target's significant coefficients
    Point[][] TargetSignificantCoefficients = new Point[ColourChannels
            .values().length][];

    /**
     * Setup this problem, computing the target image's significant
     * coefficients for each colour channel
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
        
        // Knowing our image size and comparison coefficient count we can
        // calculate target coefficients now
        TargetImage_Channels[ColourChannels.R.ordinal()] = PSDExtensions
                .ImageToDouble2D(TargetImage,
                        PSDExtensions.ImageToArrayStrategy.Channel_R);
        // Each channel is read with an explicit strategy, so the shared default strategy is not
        // used here.
        TargetImage_Channels[ColourChannels.G.ordinal()] = PSDExtensions
                .ImageToDouble2D(TargetImage,
                        PSDExtensions.ImageToArrayStrategy.Channel_G);
        // All three channels must be filled before the loop below runs the FFT on each.
        TargetImage_Channels[ColourChannels.B.ordinal()] = PSDExtensions
                .ImageToDouble2D(TargetImage,
                        PSDExtensions.ImageToArrayStrategy.Channel_B);

        // Calculate the significant coefficients for each channel
        for (int c = 0; c < ColourChannels.values().length; c++)
        {
            // Target spectra and significant points are computed once per channel and reused for
            // every evaluation.
            FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Channels[c],
                    FourierPowerCoefficientTarget[c],
                    FourierPhaseCoefficientTarget[c]);

            // Each channel gets its own ranked list of CoefficientCount positions.
            TargetSignificantCoefficients[c] = MatrixComparator
                    .GetSortedPoints(FourierPowerCoefficientTarget[c],
                            CoefficientCount, true);
        }
        // Reached only after all three channel targets are ready.
        state.output.systemMessage("Problem " + this.getClass()
                + " initialized.");
    }

    /*
     * Two objectives per colour channel:
     * 
     * 1.) Count of the target's significant coefficients missing from the
     * candidate's 2.) Prioritized error over the target's significant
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

        // Candidates are split with explicit channel strategies, matching the target's split in
        // setup.
        double[][][] img = new double[ColourChannels.values().length][][];
        img[ColourChannels.R.ordinal()] = PSDExtensions.ImageToDouble2D(
                texind.Rendering,
                PSDExtensions.ImageToArrayStrategy.Channel_R);
        img[ColourChannels.G.ordinal()] = PSDExtensions.ImageToDouble2D(
                texind.Rendering,
                PSDExtensions.ImageToArrayStrategy.Channel_G);
        img[ColourChannels.B.ordinal()] = PSDExtensions.ImageToDouble2D(
                texind.Rendering,
                PSDExtensions.ImageToArrayStrategy.Channel_B);

        // Fresh per-call arrays keep concurrent evaluations from sharing buffers.
        double[][][] imgFT_a = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];
        double[][][] imgFT_o = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];

        // Must match the length of the array returned by CoefficientMismatch; only the first
        // ChannelObjectives entries are copied.
        int ChannelObjectives = 2;
        double[] err = new double[ChannelObjectives
                * ColourChannels.values().length];

        // Each channel is compared only with the same channel of the target.
        for (int c = 0; c < ColourChannels.values().length; c++)
        {
            double[][] imgFT_a_c = imgFT_a[c];
            double[][] imgFT_o_c = imgFT_o[c];

            // The per-channel slices are filled in place, so imgFT_a[c] passed below holds this
            // channel's amplitudes.
            FourierAnalysis.f_ImageFFTPowerPhase(img[c], imgFT_a_c, imgFT_o_c);


            Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a_c,
                    CoefficientCount, true);
            // Compare the individual's coefficients to the target coefficients
            double[] errsum = CoefficientMismatch(

                    TargetSignificantCoefficients[c], sigs,

                    FourierPowerCoefficientTarget[c], imgFT_a[c],

                    FourierPhaseCoefficientTarget[c], imgFT_o[c]);

            for (int o = 0; o < ChannelObjectives; o++)
            {
                // Objectives are grouped by channel: R gives 0 and 1, G gives 2 and 3, B gives 4
                // and 5.
                err[ChannelObjectives * c + o] = errsum[o];
            }
        }

        // Set the individual's fitness
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;
        // Six raw values are written, so the fitness must be set up for six objectives.
        for (int o = 0; o < err.length; o++)
            f.raws[o] = err[o];
        f.setObjectives(state, err);
        ind.evaluated = true;
    }

    /**
     * Returns {missing count, rank-weighted error} for one channel; a missing point costs its full
     * weight, a matched one its scaled phase error.
     */
    public double[] CoefficientMismatch(final Point[] sigsTarget,
            final Point[] sigsCandidate, final double[][] fftaTarget,
            final double[][] fftaCandidate, final double[][] fftoTarget,
            final double[][] fftoCandidate) {
        int w = fftaTarget.length;
        int h = fftaTarget[0].length;

        // Grid marking gives constant-time membership tests; points outside the grid throw.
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

            // Linear rank weight, e.g. 1, 0.75, 0.5, 0.25 for four points.
            double linearScaling = (1.0 * (sigsTarget.length - i))
                    / sigsTarget.length;
            
            // Penalize in proportion to the importance of the target point
            if (!CommonSigs[sp.x][sp.y])
            {
                error[0] += 1;
                error[1] += 1 * linearScaling;

            }
            else
            {
                double ph0 = fftoTarget[sp.x][sp.y];
                double ph1 = fftoCandidate[sp.x][sp.y];

                // Wrapped phase distance via the 2π shifts, scaled by π to [0, 1] and squared, so
                // it never exceeds the missing-point penalty.
                double phaseError = Math.abs(ph1 - ph0);
                phaseError = Math.min(phaseError, Math.abs(ph1 + Math.PI * 2
                        - ph0));
                phaseError = Math.min(phaseError,
                        Math.abs(ph1 - (ph0 + Math.PI * 2)));
                phaseError = Math.pow(phaseError / Math.PI, 2);

                error[1] += phaseError * linearScaling;
            }
        }

        return error;
    }
}
