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
 * Single-objective problem. The target and candidate are thresholded to black and white before the
 * Fourier transform, and their strongest coefficients are then compared.
 */
public class E14 extends Experiment implements TextureGenProblemForm
{
    //Param base terms
    final static String P_COEF_COUNT = "m";
    final static String QUANT_THRESH = "threshold";

    int CoefficientCount = 0;                       //The number of coefficients of Fourier Power that we compare
    /**
     * The default of 0 from setup sends every pixel at or above 0 to 255.
     */
    double QuantizationThreshold = 128;             //The quantization threshold
    double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];//The Full set of coefficients for the target image
    double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];//The Full set of coefficients for the target image

    Point[] TargetSignificantCoefficients = null;   //The subset of coefficients that we compare, sorted in descending order

    /**
     * This will initialize the E14 instance with a reference image and a set number of coefficients for comparison
     */
    @Override
    public void setup(final EvolutionState state, final Parameter base)
    {
        super.setup(state, base);

        if (TargetImage == null)
            state.output.fatal("Problem " + this.getClass() + " requires a target image.");

        //Get the number of coefficients that we use to compare the images
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT), null, 1);

        //Get the quantization threshold
        QuantizationThreshold = state.parameters.getDoubleWithDefault(base.push(QUANT_THRESH), null, 0);

        //Quantize the target image
        MonochromeQuantize(TargetImage_Gray, QuantizationThreshold);

        //Compute the Fourier Coefficients of the target image
        FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray, FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);

        //Store the coefficients values of the Fourier Transformed image, we want the highest magnitude coefficients (sort highest first)
        TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(FourierPowerCoefficientTarget, CoefficientCount, true);

        //Notify that we've set up
        state.output.systemMessage("Problem " + this.getClass() + " initialized.");
    }
    /**
     * This will compare individuals based on their quantized frequency coefficients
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

        // With one tree, the static default conversion switches to the red channel for every later
        // conversion.
        if(texind.trees.length == 1)
            PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;

        //Convert the rendered image to a grayscale double [][]
        double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);

        //Quantize the image
        MonochromeQuantize(img, QuantizationThreshold);

        //Allocate matrices for the Fourier coefficients
        double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
        double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];

        //Compute the Fourier Coefficients of the image
        FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);

        //Get the highest magnitude coefficients of the candidate texture
        Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a, CoefficientCount, true);

        //Compute the coefficient mismatch
        double errsum = CoefficientMismatch(TargetSignificantCoefficients, sigs, FourierPowerCoefficientTarget, imgFT_a, FourierPhaseCoefficientTarget, imgFT_o);

        //Set the fitness value and set the ind as evaluated
        SumOfRanksFitness f = ((SumOfRanksFitness) ind.fitness);
        f.raws[0] = errsum;
        f.setObjectives(state, new double[] { f.raws[0] });
        ind.evaluated = true;
    }
    
    /**
     * Each of the first sigsTarget.length candidate points adds 1 if it is not among the target
     * points, or half its squared normalized phase difference if it is. The result runs from 0 up
     * to the list length. The candidate list must be at least as long as the target list.
     */
    public double CoefficientMismatch(Point[] sigsTarget, Point[] sigsCandidate, double[][] fftaTarget, double[][] fftaCandidate, double[][] fftoTarget, double[][] fftoCandidate)
    {
        int w = fftaTarget.length;
        int h = fftaTarget[0].length;
        
        boolean[][] CommonSigs = new boolean[w][h];
        
        double error = 0;        
        
        //Store the list of target significant coefficients
        for(int i = 0; i < sigsTarget.length; i++)
        {
            Point sp = sigsTarget[i];
            CommonSigs[sp.x][sp.y] = true;
        }        
        
        //For each candidate coefficient...
        for(int i = 0; i < sigsTarget.length; i++)
        {
            Point sp = sigsCandidate[i];
            //If the coefficient is also a target coefficient
            if(CommonSigs[sp.x][sp.y])
            {
                //Get the phases of the two coefficients                
                double ph0 = fftoTarget[sp.x][sp.y];
                
                double ph1 = fftoCandidate[sp.x][sp.y];
                
                //Get the delta of the two phases, with wrap around               
                double phaseError = Math.abs( ph1-ph0 );
                // This is a wrap-around phase difference; a shift of 2π either way is tried.
                phaseError = Math.min(phaseError, Math.abs( ph1+(2*Math.PI)-ph0 ));
                phaseError = Math.min(phaseError, Math.abs( ph1-((2*Math.PI)+ph0) ));
                
                //Put the phase delta into a standard range
                phaseError = Math.pow(phaseError / Math.PI, 2);
                // A shared coefficient costs at most 0.5, half the cost of an unshared one.
                error += 0.5 * phaseError;
            }
            //If it is not then assume a 1 error rating
            else
                error += 1;
        }
        return error;
    }
    protected void MonochromeQuantize(double[][] img, double t)
    {
        double C0 = 0, C1 = 255;

        //Threshold each pixel in order to quantize
        for(int x = 0; x < img.length; x++)
        for(int y = 0; y < img[x].length; y++)
        {
            // A value equal to t becomes 255; with t = 128, 127.9 becomes 0 and 128 becomes 255.
            img[x][y] = (img[x][y] >= t ? C1 : C0);
        }
    }  
}
