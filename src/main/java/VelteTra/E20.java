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
 * E20: Change optimization criteria to be the mid-point amplitude difference,
 * a set comparison error and the prioritized phase error of the 'n' most
 * important coefficients.
 */

public class E20 extends Experiment implements TextureGenProblemForm {

    /* Configuration */
    static final String P_COEF_COUNT = "m";

    /* Global parameters used for fitness evaluation */
    int CoefficientCount = 0; // Count of coefficients to consider
    /**
     * The target arrays are 128 by 128, so the mid-point and all significant positions must index
     * within that size.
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

    Point ImageMidPoint = new Point(64, 64);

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
        // One extra target coefficient is taken because CoefficientMismatch skips index 0 of each
        // list, leaving CoefficientCount target points to compare.
        TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(
                FourierPowerCoefficientTarget, CoefficientCount + 1, true);

        state.output.systemMessage("Problem " + this.getClass()
                + " initialized.");
    }

    /*
     * Three objectives:
     * 
     * 1.) Amplitude difference at the image mid-point 2.) Count of the target's
     * significant coefficients missing from the candidate's 3.) Prioritized
     * error over the target's significant coefficients.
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

        // One extra candidate point is taken, as for the target, because index 0 is skipped in
        // the comparison, so CoefficientCount candidate positions get marked.
        Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a,
                CoefficientCount + 1, true);
        
        
        // Compare the individual's coefficients to the target coefficients
        double[] errsum = CoefficientMismatch(

        TargetSignificantCoefficients, sigs,

        FourierPowerCoefficientTarget, imgFT_a,

        FourierPhaseCoefficientTarget, imgFT_o);

        // Set the individual's fitness
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;
        // Three objectives are set here: mid-point amplitude difference, missing count and
        // weighted error, so the fitness must be set up for three.
        f.raws[0] = errsum[0];
        f.raws[1] = errsum[1];
        f.raws[2] = errsum[2];
        f.setObjectives(state, errsum);
        ind.evaluated = true;
    }

    /**
     * Returns {mid-point amplitude difference, missing count, rank-weighted error}; the first
     * entry of each point list is left out of the set comparison.
     */
    public double[] CoefficientMismatch(final Point[] sigsTarget,
            final Point[] sigsCandidate, final double[][] fftaTarget,
            final double[][] fftaCandidate, final double[][] fftoTarget,
            final double[][] fftoCandidate) {
        // Point coordinates and the mid-point must lie inside the target amplitude grid or
        // indexing throws.
        int w = fftaTarget.length;
        int h = fftaTarget[0].length;

        // Grid marking gives constant-time membership tests.
        boolean[][] CommonSigs = new boolean[w][h];
        double[] error = new double[] { 0, 0, 0 };

        // Difference in amplitude at the image mid-point
        error[0] = Math.abs(fftaTarget[ImageMidPoint.x][ImageMidPoint.y]
                - fftaCandidate[ImageMidPoint.x][ImageMidPoint.y]);

        // Mark the positions of the candidate's significant coefficients,
        // skipping the first
        for (int i = 1; i < sigsCandidate.length; i++) {
            Point sp = sigsCandidate[i];
            CommonSigs[sp.x][sp.y] = true;
        }

        // Produce the total error
        for (int i = 1; i < sigsTarget.length; i++) {
            // Index 0 is skipped, so the loop covers ranks 1 to length-1.
            Point sp = sigsTarget[i];
            
            // Since i starts at 1, the top weight is (n-1)/n, e.g. 0.75, 0.5, 0.25 for n = 4.
            double linearScaling = (1.0 * (sigsTarget.length - i))
                    / sigsTarget.length;

            // Penalize in proportion to the importance of the target point
            if (!CommonSigs[sp.x][sp.y])
            {
                // A missing point adds its full weight to the third objective, the maximum a
                // matched point's phase term can give.
                error[1] += 1;
                error[2] += 1 * linearScaling;
            
            
            }
            else
            {
                double ph0 = fftoTarget[sp.x][sp.y];
                double ph1 = fftoCandidate[sp.x][sp.y];
                
                // Wrapped phase distance via the 2π shifts, scaled by π to [0, 1] and squared.
                double phaseError = Math.abs(ph1 - ph0);
                phaseError = Math.min(phaseError, Math.abs(ph1 + Math.PI * 2
                        - ph0));
                phaseError = Math.min(phaseError,
                        Math.abs(ph1 - (ph0 + Math.PI * 2)));
                phaseError = Math.pow(phaseError / Math.PI, 2);


                error[2] += phaseError * linearScaling;
            }
        }

        return error;
    }
}
