package VelteTra;

import ValbeTro.FourierAnalysis;
import ValbeTro.PSDExtensions;

import TextureGen.TextureGenProblemForm;
import TextureGen.TextureIndividual;

import ec.EvolutionState;
import ec.Individual;
import ec.multiobjective.SumOfRanksFitness;
import ec.util.Parameter;

/**
 * <p>Target Power Spectral Density Line</p>
 * <p/>
 * <p>A problem form to evaluate a TextureIndividual by comparing a line representation of its PSD with
 * that of a target image.</p>
 */
public class E03 extends Experiment implements TextureGenProblemForm {
    /**
     * PSD line target
     */
    double[] RadialAverageSpectraTarget = new double[65];

    /**
     * The target spectrum has 65 bins, and the candidate array in evaluate must match this length.
     */
    @Override
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);

        // read target image
        if (TargetImage != null) {
            FourierAnalysis.f_PSD_Processing_PSOnly(TargetImage_Gray, RadialAverageSpectraTarget);
        } else {
            // Without a target image there is nothing to compare against, so the run stops here.
            state.output.fatal("Problem " + getClass() + " requires a target image.");
        }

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

        // extract PSD of individual for comparison
        if (texind.trees.length == 1) {
            // Shared static setting; it is not reset for individuals with more trees.
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;
        }
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
        // Must match the 65-bin target so the loop indexes both arrays alike.
        double[] imgPS = new double[65];
        FourierAnalysis.f_PSD_Processing_PSOnly(img, imgPS);

        // *** calculate/save raw fitness
        // compute squared error sum
        double errsum = 0;
        // Non-finite bins in either spectrum are skipped, so they add nothing; a fully non-finite
        // pair of spectra scores 0, the best possible.
        for (int i = 0; i < imgPS.length; i++) {
            // make sure no Inf's or NaN's
            if (Double.isFinite(imgPS[i]) && Double.isFinite(RadialAverageSpectraTarget[i])) {
                // add component
                errsum += Math.pow(imgPS[i] - RadialAverageSpectraTarget[i], 2);
            }
        }

        // get fitness struct
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;

        // save sum of square error raw fitness
        f.raws[0] = errsum;


        // set fitness
        f.setObjectives(state, new double[]{f.raws[0]});

        // set individual to evaluated
        ind.evaluated = true;

    }


}
