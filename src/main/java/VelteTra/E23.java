/*
 * Scores rendered textures against a target image by comparing the strongest Fourier power
 * coefficients of six channels: R, G, B and the H, S and L values derived from them pixel by
 * pixel. setup runs once. It builds the target's six channel planes, computes each plane's power
 * and phase arrays, and keeps the points GetSortedPoints returns for CoefficientCount. evaluate
 * rebuilds the same six planes from each individual's Rendering, transforms them, and passes
 * target and candidate data to CoefficientMismatch, which gives two errors per channel. The twelve
 * values become the multiobjective fitness, so setup must precede every evaluate call.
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

public class E23 extends Experiment implements TextureGenProblemForm
{
    /**
     * Parameter key under the problem's base that sets CoefficientCount; an absent key yields 1.
     */
    static final String P_COEF_COUNT = "m";
    
    /**
     * Each ordinal indexes the per-channel arrays and selects objectives 2*ordinal and
     * 2*ordinal+1; H, at ordinal 3, therefore owns objectives 6 and 7.
     */
    public enum ColourChannels
    {
        R,
        G,
        B,
        H,
        S, 
        L;
    }
    int CoefficientCount = 0;

    
    public double[][][] TargetImage_Channels = new double[ColourChannels.values().length][][];
    
    /**
     * Target power and phase arrays, one ValbeTro_Image_Size square per channel, written in setup
     * and only read afterwards.
     */
    double[][][] FourierPowerCoefficientTarget = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];
    double[][][] FourierPhaseCoefficientTarget = new double[ColourChannels.values().length][ValbeTro_Image_Size][ValbeTro_Image_Size];

    /**
     * Per channel, the target coefficient positions, whose order drives the rank weighting in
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
        

        //get target image and other channels
        TargetImage_Channels[ColourChannels.R.ordinal()] = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_R);
        TargetImage_Channels[ColourChannels.G.ordinal()] = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_G);
        TargetImage_Channels[ColourChannels.B.ordinal()] = PSDExtensions.ImageToDouble2D(TargetImage, ImageToArrayStrategy.Channel_B);
        // HSL planes are sized width by height of TargetImage and indexed [x][y] like the RGB
        // arrays; the loop below fills them.
        TargetImage_Channels[ColourChannels.H.ordinal()] = new double[TargetImage.getWidth()][TargetImage.getHeight()];
        TargetImage_Channels[ColourChannels.S.ordinal()] = new double[TargetImage.getWidth()][TargetImage.getHeight()];
        TargetImage_Channels[ColourChannels.L.ordinal()] = new double[TargetImage.getWidth()][TargetImage.getHeight()];
        
        for (int y = 0; y < TargetImage.getHeight(); ++y)
        {
            for (int x = 0; x < TargetImage.getWidth(); ++x)
            {
                // Channel values are truncated to int for Color, whose int constructor throws
                // IllegalArgumentException for any component outside 0 to 255.
                int r = (int) TargetImage_Channels[ColourChannels.R.ordinal()][x][y];
                int g = (int) TargetImage_Channels[ColourChannels.G.ordinal()][x][y];
                int b = (int) TargetImage_Channels[ColourChannels.B.ordinal()][x][y];
                
                float[] hsl = HSLColor.fromRGB(new Color(r, g, b));
                // The three returned floats are stored as H, S and L in that order, widened to
                // double.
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
        img[ColourChannels.R.ordinal()] = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_R);
        img[ColourChannels.G.ordinal()] = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_G);
        img[ColourChannels.B.ordinal()] = PSDExtensions.ImageToDouble2D(texind.Rendering, ImageToArrayStrategy.Channel_B);
        // Candidate HSL planes are rebuilt on each call from the rendering's own RGB arrays, with
        // the same steps as setup, so target and candidate channels are derived alike.
        img[ColourChannels.H.ordinal()] = new double[texind.Rendering.getWidth()][texind.Rendering.getHeight()];
        img[ColourChannels.S.ordinal()] = new double[texind.Rendering.getWidth()][texind.Rendering.getHeight()];
        img[ColourChannels.L.ordinal()] = new double[texind.Rendering.getWidth()][texind.Rendering.getHeight()];

        for (int y = 0; y < texind.Rendering.getHeight(); ++y)
        {
            for (int x = 0; x < texind.Rendering.getWidth(); ++x)
            {
                int r = (int) img[ColourChannels.R.ordinal()][x][y];
                int g = (int) img[ColourChannels.G.ordinal()][x][y];
                int b = (int) img[ColourChannels.B.ordinal()][x][y];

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
        // its weighted error. Six channels give 12 values; for example, L (ordinal 5) fills slots
        // 10 and 11.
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
        // raws needs at least err.length entries; it is filled by index and then setObjectives
        // gets the same values.
        for (int o = 0; o < err.length; ++o)
            f.raws[o] = err[o];
        f.setObjectives(state, err);
        ind.evaluated = true;
    }
    
    public double[] CoefficientMismatch(Point[] sigsTarget, Point[] sigsCandidate,
            double[][] fftaTarget, double[][] fftaCandidate,
            double[][] fftoTarget, double[][] fftoCandidate)
    {
        // The grid's size comes from the target power array; candidate or target points outside it
        // raise ArrayIndexOutOfBoundsException.
        final int w = fftaTarget.length;
        final int h = fftaTarget[0].length;
        
        boolean[][] CommonSigs = new boolean[w][h];
        double[] error = { 0.0, 0.0 };
        
        // Candidate points only mark membership: their order and any repeats do not change the
        // result.
        for (int i = 0; i < sigsCandidate.length; ++i)
        {
            Point sp =sigsCandidate[i];
            CommonSigs[sp.x][sp.y] = true;
        }
        
        for (int i = 0; i < sigsTarget.length; ++i)
        {
            Point sp = sigsTarget[i];
            // With 5 target points, i = 0..4 gives weights 1.0, 0.8, 0.6, 0.4 and 0.2, so earlier
            // list entries count more. An empty list leaves both errors at 0.
            final double linearScaling = (double)(sigsTarget.length - i) / sigsTarget.length;
            // An unmatched target point adds 1 to the count and its full weight to the second
            // error; a matched point whose phase differs by exactly π adds the same full weight.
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
                
                // Compares the plain difference with both 2π-shifted ones and keeps the smallest.
                // For ph0 = 0.5 and ph1 = 6.0, the values are 5.5, about 11.78 and about 0.783, so
                // 0.783 is kept. Dividing by π and squaring gives about 0.062 times the weight.
                phaseError = Math.min(phaseError, Math.abs(ph1 + 2*PI - ph0));
                phaseError = Math.min(phaseError, Math.abs(ph1 - (2*PI + ph0)));

                phaseError = Math.pow(phaseError / PI, 2.0);
                error[1] += phaseError * linearScaling;
            }
        }
        return error;
    }
    
}
