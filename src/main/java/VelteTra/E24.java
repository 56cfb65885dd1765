/*
 * Scores rendered textures against a target image by comparing the strongest Fourier power
 * coefficients of three channels: H, S and L, derived pixel by pixel from the image's R, G and B
 * arrays. setup runs once. It converts the target, computes each HSL plane's power and phase
 * arrays, and stores the points GetSortedPoints returns for CoefficientCount. evaluate converts
 * each individual's Rendering the same way, transforms it, and lets CoefficientMismatch yield two
 * errors per channel. These six values form the multiobjective fitness, so setup must finish
 * before evaluate runs.
 */
package VelteTra;

import ValbeTro.FourierAnalysis;
import ValbeTro.MatrixComparator;
import ValbeTro.PSDExtensions.ImageToArrayStrategy;
import ValbeTro.PSDExtensions;

import TextureGen.HSLColor;
import TextureGen.TextureGenProblemForm;
import TextureGen.TextureIndividual;

import ec.EvolutionState;
import ec.Individual;
import ec.multiobjective.SumOfRanksFitness;
import ec.util.Parameter;

import java.awt.Color;
import java.awt.Point;

public class E24 extends Experiment implements TextureGenProblemForm
{
    /**
     * Parameter key under the problem's base that gives CoefficientCount, defaulting to 1.
     */
    static final String P_COEF_COUNT = "m";
    
    /**
     * Each ordinal is both the slot in the per-channel arrays and the channel's objective pair
     * 2*ordinal, 2*ordinal+1, so reordering constants reorders the objectives.
     */
    public enum ColourChannels
    {
        H,
        S,
        L;
    }
    /**
     * Number of coefficients requested per channel; it stays 0 until setup reads the parameter.
     */
    int CoefficientCount = 0;

    
    public double[][][] TargetImage_Channels = new double[ColourChannels.values().length][][];
    
    /**
     * Target power and phase arrays, one ValbeTro_Image_Size square per HSL channel, filled in
     * setup.
     */
    double[][][] FourierPowerCoefficientTarget = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];
    double[][][] FourierPhaseCoefficientTarget = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];

    /**
     * Per channel, the target coefficient positions; list position sets the weight each one gets
     * in CoefficientMismatch.
     */
    Point[][] TargetSignificantCoefficients = new Point[ColourChannels.values().length][];
    
    /**
     * Converts the target image to HSL channels and extracts their significant Fourier coefficients.
     */
    public void setup(final EvolutionState state, final Parameter base) 
    {
        super.setup(state, base);
        
        // setup problem-specific data...
        if (TargetImage == null)
            state.output.fatal("Problem " + this.getClass() + " requires a target image.");


        
        // Use target image to set up problem.
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT), null, 1);
        

        //get target image and other channels
        double[][] imgR = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_R);
        double[][] imgG = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_G);
        double[][] imgB = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_B);
        
        // The RGB arrays stay local; only the derived H, S and L planes, sized width by height and
        // indexed [x][y], are kept in TargetImage_Channels.
        TargetImage_Channels[ColourChannels.H.ordinal()] = new double[TargetImage.getWidth()][TargetImage.getHeight()];
        TargetImage_Channels[ColourChannels.S.ordinal()] = new double[TargetImage.getWidth()][TargetImage.getHeight()];
        TargetImage_Channels[ColourChannels.L.ordinal()] = new double[TargetImage.getWidth()][TargetImage.getHeight()];
        
        for (int y = 0; y < TargetImage.getHeight(); ++y)
        {
            for (int x = 0; x < TargetImage.getWidth(); ++x)
            {
                // The casts truncate to int for Color, whose int constructor throws
                // IllegalArgumentException when a component lies outside 0 to 255.
                int r = (int) imgR[x][y];
                int g = (int) imgG[x][y];
                int b = (int) imgB[x][y];
                
                float[] hsl = HSLColor.fromRGB(new Color(r, g, b));
                // The returned floats are stored as H, S and L in that order, widened to double.
                TargetImage_Channels[ColourChannels.H.ordinal()][x][y] = hsl[0];
                TargetImage_Channels[ColourChannels.S.ordinal()][x][y] = hsl[1];
                TargetImage_Channels[ColourChannels.L.ordinal()][x][y] = hsl[2];
            }
        }
        
        // compute target FFT sigs
        for (int c = 0; c < ColourChannels.values().length; c++)
        {
            FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Channels[c], FourierPowerCoefficientTarget[c], FourierPhaseCoefficientTarget[c]);
            // extract significant coefficients
            TargetSignificantCoefficients[c] = MatrixComparator.GetSortedPoints(FourierPowerCoefficientTarget[c], CoefficientCount, true);
        }
        
        state.output.systemMessage("Problem " + this.getClass() + " initialized.");
    }
    
    /*
     * Scores an individual by the Fourier coefficient mismatch of each HSL channel.
     */
    public void evaluate(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum) 
    {
        if (ind.evaluated) return; // already evaluated
        
        if (!(ind instanceof TextureIndividual))
            state.output.fatal((""+this.getClass()+" expects individuals of type TextureIndividual"));
        TextureIndividual texind = (TextureIndividual)ind;
        // Rendering is read only after the superclass evaluation has run on this individual.
        super.evaluate(state, texind, subpopulation, threadnum);

        double[][][] img = new double[ColourChannels.values().length][][];
        double[][] imgR = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_R);
        double[][] imgG = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_G);
        double[][] imgB = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_B);
        // Candidate planes are derived with the same steps as the target's in setup, so the two
        // sides are comparable channel by channel.
        img[ColourChannels.H.ordinal()] = new double[texind.Rendering.getWidth()][texind.Rendering.getHeight()];
        img[ColourChannels.S.ordinal()] = new double[texind.Rendering.getWidth()][texind.Rendering.getHeight()];
        img[ColourChannels.L.ordinal()] = new double[texind.Rendering.getWidth()][texind.Rendering.getHeight()];

        for (int y = 0; y < texind.Rendering.getHeight(); ++y)
        {
            for (int x = 0; x < texind.Rendering.getWidth(); ++x)
            {
                int r = (int) imgR[x][y];
                int g = (int) imgG[x][y];
                int b = (int) imgB[x][y];
                
                float[] hsl = HSLColor.fromRGB(new Color(r, g, b));
                img[ColourChannels.H.ordinal()][x][y] = hsl[0];
                img[ColourChannels.S.ordinal()][x][y] = hsl[1];
                img[ColourChannels.L.ordinal()][x][y] = hsl[2];
            }
        }

        double[][][] imgFT_a = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];
        double[][][] imgFT_o = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];
        
        // Compute objectives.
        final int ChannelObjectives = 2; // mismatch, phase error
        // Channel-major layout: slot 2c counts unmatched target points of channel c and 2c+1 holds
        // its weighted error. Three channels give 6 values; for example, S (ordinal 1) fills slots
        // 2 and 3.
        double[] err = new double[ChannelObjectives * ColourChannels.values().length];

        for (int c = 0; c < ColourChannels.values().length; c++) 
        {
            double[][] imgFT_a_c = imgFT_a[c];
            double[][] imgFT_o_c = imgFT_o[c];
            FourierAnalysis.f_ImageFFTPowerPhase(img[c], imgFT_a_c, imgFT_o_c);
            Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a_c, CoefficientCount, true);
            double[] errsum = CoefficientMismatch(TargetSignificantCoefficients[c], sigs,
                    FourierPowerCoefficientTarget[c], imgFT_a[c],
                    FourierPhaseCoefficientTarget[c], imgFT_o[c]);
            for (int o = 0; o < ChannelObjectives; o++)
                err[ChannelObjectives * c + o] = errsum[o];
        }
        
        // Assign errors as fitness objectives.
        SumOfRanksFitness f = (SumOfRanksFitness)ind.fitness;
        // raws must have at least err.length entries, because it is written by index before
        // setObjectives receives the same array.
        for (int o = 0; o < err.length; ++o)
            f.raws[o] = err[o];
        f.setObjectives(state, err);
        ind.evaluated = true;
    }
    
    public double[] CoefficientMismatch(Point[] sigsTarget, Point[] sigsCandidate,
            double[][] fftaTarget, double[][] fftaCandidate,
            double[][] fftoTarget, double[][] fftoCandidate)
    {
        // The grid's size comes from the target power array; a point outside it raises
        // ArrayIndexOutOfBoundsException.
        final int w = fftaTarget.length;
        final int h = fftaTarget[0].length;
        
        boolean[][] CommonSigs = new boolean[w][h];
        double[] error = { 0.0, 0.0 };
        
        // Only membership of candidate points matters; their order and any duplicates do not
        // affect the errors.
        for (int i = 0; i < sigsCandidate.length; ++i)
        {
            Point sp =sigsCandidate[i];
            CommonSigs[sp.x][sp.y] = true;
        }
        
        for (int i = 0; i < sigsTarget.length; ++i)
        {
            Point sp = sigsTarget[i];
            // With 2 target points, i = 0 gets weight 1.0 and i = 1 gets 0.5. With no target
            // points, the loop never runs and both errors stay 0.
            final double linearScaling = (double)(sigsTarget.length - i) / sigsTarget.length;
            // A target point missing from the candidate set adds 1 to the count and its full
            // weight to the weighted error.
            if (!CommonSigs[sp.x][sp.y])
            {
                // amplitude error
                    error[0] += 1.0;
                    error[1] += 1.0 * linearScaling;
            }
            else
            {
                // phase error
                final double ph0 = fftoTarget[sp.x][sp.y];
                final double ph1 = fftoCandidate[sp.x][sp.y];

                // phase difference in [0,PI]
                final double PI = Math.PI;
                double phaseError = Math.abs(ph1 - ph0);
                
                // Keeps the smallest of the plain and 2π-shifted differences. For ph0 = -2.5 and
                // ph1 = 2.5, the values are 5.0, about 11.28 and about 1.283, so 1.283 is kept.
                // Dividing by π and squaring gives about 0.167 times the weight.
                phaseError = Math.min(phaseError, Math.abs(ph1 + 2*PI - ph0));
                phaseError = Math.min(phaseError, Math.abs(ph1 - (2*PI + ph0)));

                phaseError = Math.pow(phaseError / PI, 2.0);
                error[1] += phaseError * linearScaling;
            }
        }
        return error;
    }
    
}
