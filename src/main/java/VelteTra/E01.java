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
 * <p>Target Power Spectral Density Slope</p>
 * <p/>
 * <p>A problem form to evaluate a TextureIndividual by comparing the the slope of its PSD to a target
 * value.</p>
 */

public class E01 extends Experiment implements TextureGenProblemForm {
    /**
     * Slope of the target PSD plot
     */
    double PSDSlopeTarget = 0.0;


    @Override
    public void setup(final EvolutionState state, final Parameter base) {
        // Loads TargetImage and TargetImage_Gray, which the slope target below depends on, so it
        // must run first.
        super.setup(state, base);

        // read target image
        if (TargetImage != null) {

            // calculate desired PSD slope
            PSDSlopeTarget = FourierAnalysis.f_PSD_Slope(TargetImage_Gray);

        }

        // you may override the slope with a value right from the params file
        PSDSlopeTarget = state.parameters.getDoubleWithDefault(base.push("PSDSlopeTarget"), null, PSDSlopeTarget);

        // The params value wins over the image-derived slope; with neither given, the target stays
        // 0.0.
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

        // extract PS of individual for comparison
        if (texind.trees.length == 1) {
            // Single-tree individuals are read from the red channel only; this sets a shared
            // static default that later conversions also use.
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;
        }
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
        double psSlope = FourierAnalysis.f_PSD_Slope(img);

        // *** Save Raw Fitness
        // the raw value is the slope itself; the objective is abs(slope - target),
        // so a lower objective (distance from the target slope) is better
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;
        // The raw slope is kept for reporting; ranking uses only the objective below, abs(slope -
        // target), where lower is better.
        f.raws[0] = psSlope;


        // set fitness
        f.setObjectives(state, new double[]{Math.abs(psSlope - PSDSlopeTarget)});

        // set individual to evaluated
        ind.evaluated = true;

    }


}
