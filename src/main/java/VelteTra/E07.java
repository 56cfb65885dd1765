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
 * <p>Target Fourier Transform coefficient rankings (all)</p>
 * <p/>
 * <p>A problem form to evaluate a TextureIndividual by comparing the ranked order of all the coefficients
 * indicated by its FT spectrum against those indicated by a target image.</p>
 */
public class E07 extends Experiment implements TextureGenProblemForm {
    /**
     * Parameter name under the problem base; here it limits only how many target ranks are
     * compared.
     */
    static final String P_COEF_COUNT = "m";
    /**
     * number of significant target coefficients to compare
     */
    int CoefficientCount = 0;
    double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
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
        // Holds the top m target positions in rank order; index i is the target rank of that
        // position.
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
        double[][] imgFT = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        FourierAnalysis.f_PSD_Processing_FTOnly(img, imgFT);

        // get all points, sorted by significance
        Point[] sigs = MatrixComparator.GetSortedPoints(imgFT, (int) Math.pow(ValbeTro_Image_Size, 2), true);

        // *** calculate/save raw fitness
        // compute sum of rank differences
        double errsum = CoefficientRankMismatch(TargetSignificantCoefficients, sigs, FourierPowerCoefficientTarget, imgFT, null, null);

        // get fitness struct
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;

        // save rank difference sum as raw fitness
        f.raws[0] = errsum;


        // set fitness
        f.setObjectives(state, new double[]{f.raws[0]});

        // set individual to evaluated
        ind.evaluated = true;

    }

    /**
     * Sums the gap between each top-m target position's rank and its rank in the candidate. For
     * example, a target rank-0 position ranked 5 in the candidate adds 5. The phase arguments are
     * not used.
     */
    public double CoefficientRankMismatch(Point[] sigsTarget, Point[] sigsCandidate, double[][] fftaTarget, double[][] fftaCandidate, double[][] fftoTarget, double[][] fftoCandidate) {
        // get dimensions
        int w = fftaTarget.length;
        int h = fftaTarget[0].length;

        // arrays
        int[][] SigRank = new int[w][h];

        // accumulated rank error
        double error = 0.0;

        // map Cadnidate
        for (int i = 0; i < sigsCandidate.length; i++) {
            // get coef
            Point sp = sigsCandidate[i];

            // save
            SigRank[sp.x][sp.y] = i;
        }


        // calculate error
        for (int i = 0; i < sigsTarget.length; i++) {
            // get coef
            Point sp = sigsTarget[i];

            // get Candidate Rank
            int CandidateRank = SigRank[sp.x][sp.y];

            // add distance between target rank and candidate rank
            error += Math.abs(i - CandidateRank);


        }

        // Zero only when the candidate's first m positions match the target's in the same order.
        return error;
    }

}
