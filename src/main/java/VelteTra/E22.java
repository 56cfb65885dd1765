/*
 * Scores rendered textures against a target image by comparing the strongest Fourier power
 * coefficients of four channels: Y, R, G and B. setup runs once. It splits the target into
 * channels, computes each channel's power and phase arrays, and keeps the points GetSortedPoints
 * returns for CoefficientCount; later code only reads these fields. evaluate repeats the same
 * split and transform on each individual's Rendering and hands target and candidate data to
 * CoefficientMismatch, which gives two errors per channel. The eight values become the
 * individual's multiobjective fitness, so setup must complete before any evaluate call.
 */
package VelteTra;

import ValbeTro.FourierAnalysis;
import ValbeTro.MatrixComparator;
import ValbeTro.PSDExtensions.ImageToArrayStrategy;
import ValbeTro.PSDExtensions;

import TextureGen.TextureGenProblemForm;
import TextureGen.TextureIndividual;

import ec.EvolutionState;
import ec.Individual;
import ec.multiobjective.SumOfRanksFitness;
import ec.util.Parameter;

import java.awt.Point;

public class E22 extends Experiment implements TextureGenProblemForm
{
    /**
     * Parameter key pushed onto the problem's base; its integer value becomes CoefficientCount,
     * and the default is 1 when the key is absent.
     */
    static final String P_COEF_COUNT = "m";
    
    /**
     * Constant order fixes array slots: each ordinal indexes the per-channel arrays and picks
     * objectives 2*ordinal and 2*ordinal+1, so reordering constants reorders the fitness
     * objectives.
     */
    public enum ColourChannels
    {
        Y,
        R,
        G,
        B;
    }
    int CoefficientCount = 0;

    
    public double[][][] TargetImage_Channels = new double[ColourChannels.values().length][][];
    
    /**
     * Target power and phase arrays, one ValbeTro_Image_Size square per channel, filled in setup
     * and read by every evaluate call.
     */
    double[][][] FourierPowerCoefficientTarget = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];
    double[][][] FourierPhaseCoefficientTarget = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];

    /**
     * Per channel, the target coefficient positions; their list order sets the rank weighting in
     * CoefficientMismatch.
     */
    Point[][] TargetSignificantCoefficients = new Point[ColourChannels.values().length][];
    
    /**
     * Splits the target image into channels and extracts their significant Fourier coefficients.
     */
    public void setup(final EvolutionState state, final Parameter base) 
    {
        super.setup(state, base);
        
        // setup problem-specific data...
        if (TargetImage == null)
            state.output.fatal("Problem " + this.getClass() + " requires a target image.");


        
        // Use target image to set up problem.
        CoefficientCount = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT), null, 1);
        


        // The Y slot reuses the inherited grayscale array instead of converting TargetImage here,
        // while the candidate side builds its Y channel with the Y601 strategy.
        TargetImage_Channels[ColourChannels.Y.ordinal()] = TargetImage_Gray;
        TargetImage_Channels[ColourChannels.R.ordinal()] = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_R);
        TargetImage_Channels[ColourChannels.G.ordinal()] = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_G);
        TargetImage_Channels[ColourChannels.B.ordinal()] = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_B);
        
        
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
     * Scores an individual by the Fourier coefficient mismatch of each colour channel.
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
        img[ColourChannels.Y.ordinal()] = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Y601);
        img[ColourChannels.R.ordinal()] = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_R);
        img[ColourChannels.G.ordinal()] = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_G);
        img[ColourChannels.B.ordinal()] = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_B);
        
        double[][][] imgFT_a = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];
        double[][][] imgFT_o = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];
        
        // Compute objectives.
        final int ChannelObjectives = 2; // mismatch, phase error
        // Objective layout is channel-major: for channel c, slot 2c holds the count of unmatched
        // target points and 2c+1 the rank-weighted error. Four channels give 8 values; for
        // example, B (ordinal 3) fills slots 6 and 7.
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
        // The boolean grid is sized from the target power array, so a point with x or y outside it
        // raises ArrayIndexOutOfBoundsException.
        final int w = fftaTarget.length;
        final int h = fftaTarget[0].length;
        
        boolean[][] CommonSigs = new boolean[w][h];
        double[] error = { 0.0, 0.0 };
        
        // Marks every candidate position; a duplicate point only sets the same cell again, and
        // rank among candidates plays no part.
        for (int i = 0; i < sigsCandidate.length; ++i)
        {
            Point sp =sigsCandidate[i];
            CommonSigs[sp.x][sp.y] = true;
        }
        
        for (int i = 0; i < sigsTarget.length; ++i)
        {
            Point sp = sigsTarget[i];
            // Weight falls linearly with position in the target list: with 4 points, i = 0..3
            // gives 1.0, 0.75, 0.5 and 0.25. An empty target list skips the loop, so nothing is
            // divided by zero and both errors stay 0.
            final double linearScaling = (double)(sigsTarget.length - i) / sigsTarget.length;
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
                
                // The shifted differences take the shorter way round the circle. For ph0 = 3.0 and
                // ph1 = -3.0, |ph1-ph0| is 6.0 but |ph1+2π-ph0| is about 0.283, so 0.283 is kept.
                // Divided by π and squared, it adds about 0.0081 times the weight.
                phaseError = Math.min(phaseError, Math.abs(ph1 + 2*PI - ph0));
                phaseError = Math.min(phaseError, Math.abs(ph1 - (2*PI + ph0)));

                phaseError = Math.pow(phaseError / PI, 2.0);
                error[1] += phaseError * linearScaling;
            }
        }
        return error;
    }
    
}
