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
 * E19: Change optimization criteria to totaled prioritized disagreements and
 * prioritized phase error
 */

public class E19 extends Experiment implements TextureGenProblemForm {

    /* Configuration */
    static final String P_COEF_COUNT = "m";
    /**
     * Parameter name for the quantization threshold read in setup.
     */
    static final String QUANT_THRESH = "threshold";

    /* Global parameters used for fitness evaluation */
    int CoefficientCount = 0; // Count of coefficients to consider
    /**
     * Overwritten in setup; the parameter lookup falls back to 0 when missing.
     */
    double QuantizationThreshold = 128;

    // Target coefficient amplitude array
    double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];

    // Target coefficient phase array
    double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size]; 

    // Coordinates of target's significant coefficients
    Point[] TargetSignificantCoefficients = null;

    /**
     * Setup this problem, computing the quantized target image's significant
     * coefficients
     */
    @Override
    public void setup(final EvolutionState state, final Parameter base)
    {
        // Call the base class's setup to load the target image
        super.setup(state, base);

        // check to make sure that a target image exists
        if (TargetImage == null)
            state.output.fatal("Problem " + this.getClass()
                    + " requires a target image.");

        // Scan parameters for number of coefficients to compare
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT),
                null, 1);
        // The threshold must be on the same scale as the grayscale pixel values, since both the
        // target and every rendering are cut at it.
        QuantizationThreshold = state.parameters.getDoubleWithDefault(base.push(
                QUANT_THRESH), null, 0);
        
        // The target is quantized in place before its FFT, so the stored coefficients describe the
        // black-and-white image, not the original grayscale.
        MonochromeQuantize(TargetImage_Gray, QuantizationThreshold);

        // Knowing our comparison coefficient count we can calculate target
        // coefficients now
        FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray,
                FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);

        TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(
                FourierPowerCoefficientTarget, CoefficientCount, true);

        state.output.systemMessage("Problem " + this.getClass()
                + " initialized.");
    }

    /*
     * Two objectives:
     * 
     * 1.) Count of the target's significant coefficients missing from the
     * candidate's 2.) Prioritized error over the target's significant
     * coefficients, counting missing ones fully and the phase error of the rest.
     */
    @Override
    public void evaluate(final EvolutionState state, final Individual ind,
            final int subpopulation, final int threadnum)
    {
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
        // Candidates are quantized with the same threshold as the target so both spectra come from
        // two-level images and stay comparable.
        MonochromeQuantize(img, QuantizationThreshold);
        
        // Fresh arrays per call keep concurrent evaluations from sharing coefficient buffers.
        double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        
        FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);

        // The same count and ordering as the target list keeps the two significant sets the same
        // size.
        Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a,
                CoefficientCount, true);
        
        // Compare the individual's coefficients to the target coefficients
        double[] errsum = CoefficientMismatch(
        
        TargetSignificantCoefficients, sigs,
        
        FourierPowerCoefficientTarget, imgFT_a,
        
        FourierPhaseCoefficientTarget, imgFT_o);

        // Set the individual's fitness
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;
        // Raw values and objectives hold the same two numbers: the missing count and the combined
        // rank-weighted error.
        f.raws[0] = errsum[0];
        f.raws[1] = errsum[1];
        f.setObjectives(state, errsum);
        ind.evaluated = true;
    }

    /**
     * Calculate the prioritized error between two lists of significant
     * coefficients.
     */
    public double[] CoefficientMismatch(final Point[] sigsTarget,
            final Point[] sigsCandidate, final double[][] fftaTarget,
            final double[][] fftaCandidate, final double[][] fftoTarget,
            final double[][] fftoCandidate)
    {
        // Every point in both lists must lie inside the target amplitude grid or indexing throws.
        int w = fftaTarget.length;
        int h = fftaTarget[0].length;

        // Grid marking gives constant-time membership tests; duplicate candidate points are
        // harmless.
        boolean[][] CommonSigs = new boolean[w][h];
        double[] error = new double[] { 0, 0 };

        // Mark the positions of the candidate's significant coefficients
        for (int i = 0; i < sigsCandidate.length; i++)
        {
            Point sp = sigsCandidate[i];
            CommonSigs[sp.x][sp.y] = true;
        }

        // Produce the total error
        for (int i = 0; i < sigsTarget.length; i++)
        {
            Point sp = sigsTarget[i];

            // Weights fall linearly with rank, e.g. 1, 0.75, 0.5, 0.25 for four points, so early
            // target points dominate.
            double linearScaling = (1.0 * (sigsTarget.length - i))
                    / sigsTarget.length;
            
            // Penalize in proportion to the importance of the target point
            if (!CommonSigs[sp.x][sp.y])
            {
                // A missing point costs its full weight in the second objective, the most a
                // matched point's phase error can reach.
                error[0] += 1;
                error[1] += 1 * linearScaling;
            }
            else
            {
                double ph0 = fftoTarget[sp.x][sp.y];
                double ph1 = fftoCandidate[sp.x][sp.y];

                // The minimum over the two 2π shifts gives the wrapped phase distance, then it is
                // scaled to [0, 1] and squared.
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
    
    /* Quantization */
    
    /**
     * Quantize an image to be monochromatic to the given threshold.
     * 
     * @param img
     *            The input image, both input and output
     * @param threshold
     *            The value to quantize around; values at or above it become
     *            255, the rest 0
     */
    protected void MonochromeQuantize(double[][] img, double threshold)
    {
        // Output colours
        double C0 = 0, C1 = 255;

        // Rows may differ in length because each row's own length bounds the inner loop.
        for (int x = 0; x < img.length; x++)
        {
            for (int y = 0; y < img[x].length; y++)
            {
                // Pixels exactly at the threshold become 255.
                img[x][y] = img[x][y] >= threshold ? C1 : C0;
            }
        }
    }

}
