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
 * <p>Target Fourier Transform dominant coefficients with Phase</p>
 * <p/>
 * <p>A problem form to evaluate a TextureIndividual by comparing its feature vector composed of the
 * optimal 'm' coefficients required to reconstruct a target image, the indicies of these
 * coefficients and the coefficient's phase.</p>
 */
public class E06 extends Experiment implements TextureGenProblemForm {
    /**
     * Parameter name under the problem base, read as the number of dominant coefficients.
     */
    static final String P_COEF_COUNT = "m";

    /**
     * number of significant coefficients to compare
     */
    int CoefficientCount = 0;
    double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
    double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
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

        // read parm, default of 1
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT), null, 1);

        // Fills the target power and phase together; only power chooses the significant positions,
        // and phase is read only for matches.
        FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray, FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);
        // Ranked by power in setup, so evaluate only sorts the candidate.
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

        // extract FT power and phase of individual for comparison
        if (texind.trees.length == 1) {
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;
        }
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
        double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        // The candidate phase array must line up index for index with the target phase array.
        FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);

        // get sorted significant points
        Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a, CoefficientCount, true);

        // *** calculate/save raw fitness
        // compute coefficient mismatch and phase error
        double errsum = CoefficientMismatch(TargetSignificantCoefficients, sigs, FourierPowerCoefficientTarget, imgFT_a, FourierPhaseCoefficientTarget, imgFT_o);

        // get fitness struct
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;

        // save mismatch error as raw fitness
        f.raws[0] = errsum;


        // set fitness
        f.setObjectives(state, new double[]{f.raws[0]});

        // set individual to evaluated
        ind.evaluated = true;

    }


    /**
     * For each candidate dominant position, a miss costs 1 and a hit costs 0.5 times the squared
     * phase gap divided by pi. Each hit is therefore at most 0.5, and the total ranges from 0 to
     * m.
     */
    public double CoefficientMismatch(Point[] sigsTarget, Point[] sigsCandidate, double[][] fftaTarget, double[][] fftaCandidate, double[][] fftoTarget, double[][] fftoCandidate) {
        // get dimensions
        int w = fftaTarget.length;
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
            if (CommonSigs[sp.x][sp.y] == true) {
                // correct signficant coefficient, find phase difference

                // get phase
                double ph0 = fftoTarget[sp.x][sp.y];
                // Reading at the candidate's position is valid only because this branch means the
                // target also has it.
                double ph1 = fftoCandidate[sp.x][sp.y];

                // find phase difference
                double phaseError = Math.abs(ph1 - ph0);
                // Comparing with a 2pi shift in either direction takes the wrap-around distance.
                // For example, phases 3.0 and -3.0 give about 0.28, not 6.0.
                phaseError = Math.min(phaseError, Math.abs((ph1 + 2 * Math.PI) - ph0));
                // Assumes phases lie within one 2pi span; larger offsets would not be folded back.
                phaseError = Math.min(phaseError, Math.abs(ph1 - (2 * Math.PI + ph0)));

                // scale (so effectively 1/2 as bad as a missed signficant coefficient)
                phaseError = Math.pow(phaseError / Math.PI, 2);

                // add component
                error += 0.5 * phaseError;
            } else {
                // incorrect significant coefficient, add error/penalty

                // the 'incorrectness' of a coefficient is constant
                error += 1;
            }
        }

        return error;
    }

}
