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
 * <p>Target Fourier Transform coefficient matrix</p>
 * <p/>
 * <p>A problem form to evaluate a TextureIndividual by comparing its unordered FFT coefficient
 * matrix to that of a target image.</p>
 */
public class E04 extends Experiment implements TextureGenProblemForm {

    /**
     * FT amplitude coefficient target
     */
    double[][] FourierAmplitudeCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];


    @Override
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);

        // read target image
        if (TargetImage != null) {
            // Fills a fixed 128x128 target; evaluation assumes candidate spectra have the same
            // shape.
            FourierAnalysis.f_PSD_Processing_FTOnly(TargetImage_Gray, FourierAmplitudeCoefficientTarget);
        } else {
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

        // extract FT of individual for comparison
        if (texind.trees.length == 1) {
            // Shared static setting; it persists for every later conversion.
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;
        }
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
        // Sized like the target, matching the loop bounds below.
        double[][] imgFT = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        FourierAnalysis.f_PSD_Processing_FTOnly(img, imgFT);

        // *** calculate/save raw fitness
        // compute squared error sum
        double errsum = 0;
        // Squared error over all 16384 coefficients; skipped non-finite entries count as a perfect
        // match.
        for (int x = 0; x < ValbeTro_Image_Size; x++) {
            for (int y = 0; y < ValbeTro_Image_Size; y++) {
                // make sure no Inf's or NaN's
                if (Double.isFinite(imgFT[x][y]) && Double.isFinite(FourierAmplitudeCoefficientTarget[x][y])) {
                    // add component
                    errsum += Math.pow(imgFT[x][y] - FourierAmplitudeCoefficientTarget[x][y], 2);
                }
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
