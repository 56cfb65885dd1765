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
 * Two-objective problem. It counts target strongest points missing from the candidate list and
 * sums the unweighted phase error at every target point.
 */
public class E17 extends Experiment implements TextureGenProblemForm
{
    //Param base terms
    final static String P_COEF_COUNT = "m";

    int CoefficientCount = 0;                       //The number of coefficients of Fourier Power that we compare
    double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];//The Full set of coefficients for the target image
    double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];//The Full set of coefficients for the target image

    Point[] TargetSignificantCoefficients = null;   //The subset of coefficients that we compare, sorted in descending order

    /**
     * This will initialize the E17 instance with a reference image and a set number of coefficients for comparison
     */
    @Override
    public void setup(final EvolutionState state, final Parameter base)
    {
        super.setup(state, base);

        if (TargetImage == null)
            state.output.fatal("Problem " + this.getClass() + " requires a target image.");

        //Get the number of coefficients that we use to compare the images
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT), null, 1);

        //Compute the Fourier Coefficients of the target image
        FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray, FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);

        //Store the coefficients values of the Fourier Transformed image, we want the highest magnitude coefficients (sort highest first)
        TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(FourierPowerCoefficientTarget, CoefficientCount, true);

        //Notify that we've set up
        state.output.systemMessage("Problem " + this.getClass() + " initialized.");
    }
    /**
     * This will compare individuals based on their frequency coefficients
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
        
        // With one tree, the static default switches to the red channel and stays set.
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
        Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a, CoefficientCount, true);

        //Compute the coefficient mismatch
        double[] errsum = CoefficientMismatch(TargetSignificantCoefficients, sigs, FourierPowerCoefficientTarget, imgFT_a, FourierPhaseCoefficientTarget, imgFT_o);

        //Set the fitness values and set the ind as evaluated
        SumOfRanksFitness f = ((SumOfRanksFitness) ind.fitness);
        f.raws[0] = errsum[0];
        f.raws[1] = errsum[1];
        f.setObjectives(state, errsum);
        ind.evaluated = true;
    }

    /**
     * The candidate points mark the grid and the target points are scanned. error[0] counts
     * misses. error[1] takes the phase error at every target point whether it is shared or not.
     */
    public double[] CoefficientMismatch(Point[] sigsTarget, Point[] sigsCandidate, double[][] fftaTarget, double[][] fftaCandidate, double[][] fftoTarget, double[][] fftoCandidate)
    {
        int w = fftaTarget.length;
        int h = fftaTarget[0].length;
        
        boolean[][] CommonSigs = new boolean[w][h];
        
        double[] error = { 0.0, 0.0 };
        
        //Store the list of candidate significant coefficients
        for(int i = 0; i < sigsCandidate.length; i++)
        {
            Point sp = sigsCandidate[i];
            CommonSigs[sp.x][sp.y] = true;
        }        
        
        //For each target coefficients...
        for(int i = 0; i < sigsTarget.length; i++)
        {
            Point sp = sigsTarget[i];
            
            //If a coefficient does not exist, assume 1 error rating
            if(!CommonSigs[sp.x][sp.y])
            {
                error[0] += 1;
            }            
            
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

            // Each term lies from 0 to 1 with no rank weight, so error[1] is at most the number of
            // target points.
            error[1] += phaseError;
        }
        return error;
    }
}
