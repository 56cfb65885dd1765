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
 * Fitness problem that scores a rendered texture against the target image with three objectives:
 * the difference of the power value at ImageMidPoint, a power mismatch and a phase mismatch over
 * the strongest Fourier coefficients.
 */
public class E13 extends Experiment implements TextureGenProblemForm
{
    //Param base terms
    final static String P_COEF_COUNT = "m";

    int CoefficientCount = 0;                       //The number of coefficients of Fourier Power that we compare
    double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];//The Full set of coefficients for the target image
    double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];//The Full set of coefficients for the target image

    Point[] TargetSignificantCoefficients = null;   //The subset of coefficients that we compare, sorted in descending order
    /**
     * Fixed index used as the brightness reference: the zero frequency, which the centred 128 by
     * 128 spectra hold at [64][64].
     */
    Point ImageMidPoint = new Point(64, 64);
    /**
     * This will initialize the E13 instance with a reference image and a set number of coefficients for comparison
     */
    @Override
    public void setup(final EvolutionState state, final Parameter base)
    {
        super.setup(state, base);

        // fatal stops the run, so nothing below runs without a target image.
        if (TargetImage == null)
            state.output.fatal("Problem " + this.getClass() + " requires a target image.");

        //Get the number of coefficients that we use to compare the images
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT), null, 1);

        //Compute the Fourier Coefficients of the target image
        FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray, FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);

        //Store the coefficients values of the Fourier Transformed image, we want the highest magnitude coefficients (sort highest first)
        TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(FourierPowerCoefficientTarget, CoefficientCount + 1, true);

        //Notify that we've set up
        state.output.systemMessage("Problem " + this.getClass() + " initialized.");
    }
    /**
     * This will compare individuals based on a combination of the image brightness and the frequency coefficients
     */
    @Override
    public void evaluate(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum)
    {
        if (ind.evaluated)
            return;

        //Get the typed individual
        if (!(ind instanceof TextureIndividual))
            state.output.fatal(getClass() + " expects individuals of type TextureIndividual");
        TextureIndividual texind = ((TextureIndividual) ind);

        //Invoke parent's eval method to render the texture
        super.evaluate(state, texind, subpopulation, threadnum);
        
        // With one tree, the static default conversion switches to the red channel. The static
        // field stays set for every later conversion.
        if(texind.trees.length == 1)
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;

        //Convert the rendered image to a grayscale double [][]
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);

        //Allocate matrices for the Fourier coefficients
        double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];

        //Compute the Fourier Coefficients of the image
        FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);

        //Get the highest magnitude coefficients of the candidate texture
        Point[] sigsCandidate = MatrixComparator.GetSortedPoints(imgFT_a, CoefficientCount+1, true);

        /***************************************************************************************
         * Compute a simple difference value of the brightness of the Target image and candidate image
         ***************************************************************************************/
        double lumError = Math.abs(FourierPowerCoefficientTarget[ImageMidPoint.x][ImageMidPoint.y] - imgFT_a[ImageMidPoint.x][ImageMidPoint.y]);

        //Compute the power coefficient mismatch
        double errsum_a = PowerCoefficientMismatch(TargetSignificantCoefficients, sigsCandidate, FourierPowerCoefficientTarget, imgFT_a);

        //Compute the phase coefficient mismatch
        double errsum_o = PhaseCoefficientMismatch(TargetSignificantCoefficients, sigsCandidate, FourierPhaseCoefficientTarget, imgFT_o);

        //Set the three fitness values and set the ind as evaluated
        SumOfRanksFitness f = ((SumOfRanksFitness) ind.fitness);
        f.raws[0] = lumError;
        f.raws[1] = errsum_a;
        f.raws[2] = errsum_o;
        // The objectives come from the raws array in the order brightness, power and phase; a
        // reader of raws relies on that order.
        f.setObjectives(state, new double[] { f.raws[0], f.raws[1], f.raws[2] });
        ind.evaluated = true;
    }
    /**
     * Computes the magnitude mismatch of the frequency coefficients set in descending order
     * @param sigsTarget: The set the coefficients for the target image
     * @param sigsCandidate: The set of coefficients for the candidate image
     * @param fftaTarget: The entire set of coefficients for the target image
     * @param fftaCandidate: The entire set of coefficients for the candidate image
     */
    public double PowerCoefficientMismatch(Point[] sigsTarget, Point[] sigsCandidate, double[][] fftaTarget, double[][] fftaCandidate)
    {
        // Squared power differences are summed over the union of both point lists, so a point in
        // both lists counts once.
        double error = 0;
        boolean[][] checked = new boolean[ValbeTro_Image_Size][ValbeTro_Image_Size];

        // Index 0 is the strongest coefficient and is skipped.
        for(int i = 1; i < sigsTarget.length; i++)
        {
            Point sp = sigsTarget[i];
            checked[sp.x][sp.y] = true;
            error += Math.pow(fftaTarget[sp.x][sp.y] - fftaCandidate[sp.x][sp.y], 2);
        }
        // Candidate points already summed from the target list are skipped by the checked grid.
        for(int i = 1; i < sigsCandidate.length; i++)
        {
            Point sp = sigsCandidate[i];
            if(!checked[sp.x][sp.y])
                error += Math.pow(fftaTarget[sp.x][sp.y] - fftaCandidate[sp.x][sp.y], 2);
        }

        return error;
    }
    /**
     * Computes the phase coefficient mismatch of the frequency coefficients set in descending order
     * @param sigsTarget: The set the coefficients for the target image
     * @param sigsCandidate: The set of coefficients for the candidate image
     * @param fftoTarget: The entire set of coefficients for the target image
     * @param fftoCandidate: The entire set of coefficients for the candidate image
     */
    public double PhaseCoefficientMismatch(Point[] sigsTarget, Point[] sigsCandidate, double[][] fftoTarget, double[][] fftoCandidate)
    {
        double error = 0;
        boolean[][] checked = new boolean[ValbeTro_Image_Size][ValbeTro_Image_Size];

        // This has the same union and skip-index-0 layout as the power mismatch.
        for(int i = 1; i < sigsTarget.length; i++)
        {
            Point sp = sigsTarget[i];
            checked[sp.x][sp.y] = true;

            //Get the phases
            double ph0 = fftoTarget[sp.x][sp.y];
            double ph1 = fftoCandidate[sp.x][sp.y];

            //Get the delta of the two phases, with wrap around
            double phaseError = Math.abs( ph1-ph0 );
            // This tries shifts of plus and minus 2π, so phases of 3.0 and -3.0 give a difference
            // of about 0.28, not 6.0.
            phaseError = Math.min(phaseError, Math.abs( ph1+(2*Math.PI)-ph0 ));
            phaseError = Math.min(phaseError, Math.abs( ph1-((2*Math.PI)+ph0) ));

            // The difference is divided by π and squared, so a gap up to π gives 0 to 1; a gap of
            // π/2 gives 0.25.
            phaseError = Math.pow(phaseError / Math.PI, 2);

            error += phaseError;
        }
        for(int i = 1; i < sigsCandidate.length; i++)
        {
            Point sp = sigsCandidate[i];
            if(!checked[sp.x][sp.y])
            {
                //Get the phase values
                double ph0 = fftoTarget[sp.x][sp.y];
                double ph1 = fftoCandidate[sp.x][sp.y];

                //Get the delta of the two phases, with wrap around
                double phaseError = Math.abs( ph1-ph0 );
                phaseError = Math.min(phaseError, Math.abs( ph1+(2*Math.PI)-ph0 ));
                phaseError = Math.min(phaseError, Math.abs( ph1-((2*Math.PI)+ph0) ));

                phaseError = Math.pow(phaseError / Math.PI, 2);

                error += phaseError;
            }
        }

        return error;
    }
}
