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

/**
 * <p>Target Fourier Transform dominant coefficients</p>
 * <p/>
 * <p>A problem form to evaluate a TextureIndividual by comparing its feature vector composed only of the
 * optimal 'm' coefficients required to reconstruct the target image.</p>
 */
public class E05 extends Experiment implements TextureGenProblemForm {
    /**
     * Parameter name under the problem base, read as the number of dominant coefficients.
     */
    static final String P_COEF_COUNT = "m";
    /**
     * number of significant coefficients to compare
     */
    int CoefficientCount = 0;
    double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
    /**
     * list of dominant coefficients
     */
    Point[] TargetSignificantCoefficients = null;

    @Override
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);

        // read target image
        if (TargetImage == null) {
            state.output.fatal("Problem " + getClass() + " requires a target image.");
        }

        // Read param, default of 1
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT), null, 1);

        // precompute signature for faster eval
        FourierAnalysis.f_PSD_Processing_FTOnly(TargetImage_Gray, FourierPowerCoefficientTarget);
        // Computed once in setup so that each evaluation only sorts the candidate's coefficients.
        TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(FourierPowerCoefficientTarget, CoefficientCount, true);

        state.output.systemMessage("Problem " + getClass() + " initialized.");

    }

    @Override
    public void evaluate(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum) {
        // if already evaluated - return
        if (ind.evaluated) return;

        if (!(ind instanceof TextureIndividual)) {
            state.output.fatal(getClass() + " expects individuals of type TextureIndividual");
        }

        // get genotype
        TextureIndividual texind = (TextureIndividual) ind;

        // update rendering
        super.evaluate(state, texind, subpopulation, threadnum);

        // extract FT of individual for comparison
        if (texind.trees.length == 1) {
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;
        }
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
        double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        // Must share the target's 128x128 shape, or CoefficientMismatch indexes out of range.
        FourierAnalysis.f_PSD_Processing_FTOnly(img, imgFT_a);

        // get sorted significant points
        Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a, CoefficientCount, true);

        // *** calculate/save raw fitness
        // count mismatched significant coefficients
        double errsum = CoefficientMismatch(TargetSignificantCoefficients, sigs, FourierPowerCoefficientTarget, imgFT_a, null, null);

        // get fitness struct
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;

        // save mismatch count as raw fitness
        f.raws[0] = errsum;


        // set fitness
        f.setObjectives(state, new double[]{f.raws[0]});

        // set individual to evaluated
        ind.evaluated = true;

    }

    /**
     * Counts candidate dominant positions absent from the target's set, ignoring their order; the
     * result ranges from 0 to m. Example: m = 3 with two shared positions gives 1. The phase
     * arguments are not used.
     */
    public double CoefficientMismatch(Point[] sigsTarget, Point[] sigsCandidate, double[][] fftaTarget, double[][] fftaCandidate, double[][] fftoTarget, double[][] fftoCandidate) {
        // get dimensions
        int w = fftaTarget.length;
        // Assumes a rectangular matrix with at least one row.
        int h = fftaTarget[0].length;

        // arrays
        boolean CommonSigs[][] = new boolean[w][h];

        // carry out hard indicator function on error function E1
        double error = 0.0;

        // map Target
        for (int i = 0; i < sigsTarget.length; i++) {
            // get coef
            Point sp = sigsTarget[i];

            // save
            CommonSigs[sp.x][sp.y] = true;
        }


        // calculate error
        for (int i = 0; i < sigsTarget.length; i++) {
            // get coef
            Point sp = sigsCandidate[i];

            // check if significant
            if (CommonSigs[sp.x][sp.y] == false) {
                // incorrect significant coefficient, add error/penalty

                // the 'incorrectness' of a coefficient is constant
                error += 1.0;
            }
        }

        return error;
    }

}
