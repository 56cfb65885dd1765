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
 * Fitness is the squared power difference at the target's strongest spectrum points; a lower value
 * means a closer match.
 */
public class E08
     extends Experiment
     implements TextureGenProblemForm {

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Fields">  
  static final String P_COEF_COUNT  				 = "m";
  
  int CoefficientCount 		                 = 0;  
  double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
  Point[] TargetSignificantCoefficients 	 = null;
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Configuration">
  @Override    
  public void setup(final EvolutionState state, final Parameter base) {
    super.setup(state,base);
        
    if (TargetImage == null)
      state.output.fatal("Problem " + this.getClass() + " requires a target image.");
		
    // Defaults to 1 when "m" is absent, which compares a single point.
    CoefficientCount    = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT),null,1);
    FourierAnalysis.f_PSD_Processing_FTOnly(TargetImage_Gray, FourierPowerCoefficientTarget);
    // The points are picked once from the target spectrum and are reused for every candidate, so
    // the candidate's own strongest points play no part.
    TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(FourierPowerCoefficientTarget, CoefficientCount, true);
    
    state.output.systemMessage("Problem " + this.getClass() + " initialized.");
  } 
  //</editor-fold>
   
  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Evaluation">
  @Override   
  public void evaluate(
	          final EvolutionState state,
	          final Individual ind,
	          final int subpopulation,
	          final int threadnum) {
		   
    if (ind.evaluated) return;  
      if ( !( ind instanceof TextureIndividual) )
        state.output.fatal(this.getClass() + " expects individuals of type TextureIndividual");
      
      TextureIndividual texind = (TextureIndividual)ind;
      super.evaluate(state, texind, subpopulation, threadnum);
      
      // This assigns a static default that is shared by every problem instance and thread, and it
      // is never set back for individuals with more trees.
      if(texind.trees.length == 1)
        PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;     
                      
      double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
      // Size must match the 128x128 target arrays, as the sampled points index both.
      double[][] imgFT = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      FourierAnalysis.f_PSD_Processing_FTOnly(img, imgFT);
      
      // Only the target points and power arrays are read; the other arguments are ignored and may
      // be null.
      double errsum = CoefficientMismatch(TargetSignificantCoefficients,null,FourierPowerCoefficientTarget,imgFT,null,null);
      
      // Store fitness
      SumOfRanksFitness f = (SumOfRanksFitness)ind.fitness;
      f.raws[0] = errsum ;

      // There is a single objective, so the raw error is passed on unchanged.
      f.setObjectives(state,new double[] { f.raws[0] });
 	    ind.evaluated = true;
   
  }
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Helpers"> 
  public double CoefficientMismatch(Point[] sigsTarget,
                                    Point[] sigsCandidate,
                                    double[][] fftaTarget,
                                    double[][] fftaCandidate,
                                    double[][] fftoTarget,
                                    double[][] fftoCandidate ){
    double error = 0;
    for (int i = 0; i < sigsTarget.length;i++){
      Point sp = sigsTarget[i];
      error += Math.pow( fftaTarget[sp.x][sp.y] - fftaCandidate[sp.x][sp.y] , 2);      
    }
    return error;
  }
  //</editor-fold>
  
}

/*
--------------------------------------------------------------------------------------------------------------------------------
Type E: Coefficient comparison (vector-based)
--------------------------------------------------------------------------------------------------------------------------------
  Problem Description:
    The aim is to create individuals based on a given image.
    The frequency spectrum of each individual has to be compared with the target spectrum delivered by an image.
    
    The difference of the compared spectra is calculated as a fitness.
    To reduce computation time, only a limited number of spectrum coefficients is used.
  
  Steps:
    1) Load a given target image as gray values.
    2) Create a frequency spectrum for the target image.
    3) Sort the spectrum, such that the most significant values come first.
    4) Initialize Evolution as usual.
    5) For each individual, calculate errors as follows:
      a) Create rendered individual and calculate its frequency spectrum.
      b) Compare the power at each significant spectrum point of the target.
 --------------------------------------------------------------------------------------------------------------------------------*/
