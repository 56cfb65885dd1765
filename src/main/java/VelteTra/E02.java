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
 * <p>Target Power Spectral Density Slope w/ Linear Regression</p>
 * <p/>
 * <p>A problem form to evaluate a TextureIndividual by comparing the the slope of its PSD to the
 * PSDSlope (and yInt) of a target image.</p>
 */
public class E02 extends Experiment implements TextureGenProblemForm {
    /**
     * PSD slope target
     */
    double PSDSlopeTarget = 0.0;
    /**
     * PSD offset target
     */
    double PSDOffsetTarget = 0.0;

    @Override
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);

        // read target image
        if (TargetImage != null) {

            // calculate desired PSD slope and offset
            double[] regression = FourierAnalysis.f_PSD_LinearRegression(TargetImage_Gray);
            // Index 0 of the regression result is the slope and index 1 is the offset, matching
            // raws[0] and raws[1] below.
            PSDSlopeTarget = regression[0];
            PSDOffsetTarget = regression[1];

        }

        // you may override the slope and offset with values right from the params file
        PSDSlopeTarget = state.parameters.getDoubleWithDefault(base.push("PSDTarget").push("Slope"), null, PSDSlopeTarget);
        // Each params value overrides its image-derived value independently; without either source
        // it stays 0.0.
        PSDOffsetTarget = state.parameters.getDoubleWithDefault(base.push("PSDTarget").push("Offset"), null, PSDOffsetTarget);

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
            // Shared static setting: once any single-tree individual is evaluated, later
            // conversions keep using the red channel.
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;
        }
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
        double[] regression = FourierAnalysis.f_PSD_LinearRegression(img);

        // *** Save Raw Fitness
        // see Also: E01
        SumOfRanksFitness f = (SumOfRanksFitness) ind.fitness;
        f.raws[0] = regression[0];
        // Requires a fitness with at least two raw slots, one per objective.
        f.raws[1] = regression[1];


        // set fitness
        f.setObjectives(state, new double[]{Math.abs(regression[0] - PSDSlopeTarget), Math.abs(regression[1] - PSDOffsetTarget)});

        // set individual to evaluated
        ind.evaluated = true;

    }


}
