/*
 * Scores rendered texture individuals against a fixed target image in the frequency domain and
 * reduces the comparison to one summed error. setup must run first: it reads the count m, computes
 * target power and phase arrays from the gray target once, and keeps the positions that
 * MatrixComparator.GetSortedPoints returns for m. Each evaluate converts the individual's
 * rendering to a 2D array and transforms it the same way. It then passes both spectra to
 * CoefficientMismatch, whose result is the only objective of a SumOfRanksFitness.
 */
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

public class E09
     extends Experiment
     implements TextureGenProblemForm {

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Fields">  
  static final String P_COEF_COUNT  				 = "m";
  
  int CoefficientCount 		                 = 0;  
  double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
  double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
  /**
   * Filled once in setup and never reassigned; every evaluation compares spectra only at these
   * positions, so its length sets how many terms the error sums.
   */
  Point[] TargetSignificantCoefficients 	 = null;
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Configuration">
  @Override    
  public void setup(final EvolutionState state, final Parameter base) {
    super.setup(state,base);
        
    if (TargetImage == null)
      state.output.fatal("Problem " + this.getClass() + " requires a target image.");
		
    // Read from parameter m under this problem's base; when absent the count is 1, so a single
    // spectrum position is compared.
    CoefficientCount       = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT),null,1);
    // The target spectrum is computed once here rather than per individual; the candidate arrays
    // in evaluate have the same ValbeTro_Image_Size square shape, so indices line up.
    FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray, FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);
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
      // The base evaluation runs first; texind.Rendering is read only after this call returns.
      super.evaluate(state, texind, subpopulation, threadnum);
      
      // This writes a static field, so the Channel_R choice stays in effect for every later
      // conversion in the JVM, including other individuals and threads.
      if(texind.trees.length == 1)
        PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;     
                      
      double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
      double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);
      
      // Power arrays are the second and third arguments and phase arrays the fourth and fifth;
      // swapping the pairs would mix the two error terms.
      double errsum = CoefficientMismatch(TargetSignificantCoefficients,FourierPowerCoefficientTarget,imgFT_a,FourierPhaseCoefficientTarget,imgFT_o);
      
      // Store fitness
      SumOfRanksFitness f = (SumOfRanksFitness)ind.fitness;
      f.raws[0] = errsum ;

      f.setObjectives(state,new double[] { f.raws[0] });
 	    ind.evaluated = true;
   
  }
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Helpers"> 
  public double CoefficientMismatch(Point[] sigsTarget,
                                    double[][] fftaTarget,
                                    double[][] fftaCandidate,
                                    double[][] fftoTarget,
                                    double[][] fftoCandidate ){
    double error = 0;
    for (int i = 0; i < sigsTarget.length;i++){
      Point sp = sigsTarget[i];
      double ph0 = fftoTarget[sp.x][sp.y];
      double ph1 = fftoCandidate[sp.x][sp.y];
      
      double powerError = fftaTarget[sp.x][sp.y] - fftaCandidate[sp.x][sp.y];
      powerError = Math.pow(powerError,2);
      
      // smallest phase difference, allowing wrap-around by a full turn
      double phaseError = Math.abs(ph1 - ph0);
      // Example: ph0 = 3.0 and ph1 = -3.0 give a plain gap of 6.0, but adding 2π to ph1 gives
      // about 0.283, which is kept; the next line covers the opposite wrap.
      phaseError = Math.min(phaseError,Math.abs(ph1 + Math.PI*2 - ph0));
      phaseError = Math.min(phaseError,Math.abs(ph1             - (ph0 + Math.PI*2)));
      phaseError = Math.pow(phaseError,2);
      
      // Phase gaps stay in unscaled radians, so power and phase add on their own scales; a power
      // gap of 2 and a phase gap of 0.5 add 4 + 0.25 = 4.25. With no points the sum stays 0.
      error += powerError + phaseError;
    }
    return error;
  }
  //</editor-fold>
  
}

/*
Type F: Complex Coefficient Comparison (vector-based)

  Problem Description:
    Nearly equal to Type E except that besides the power also
    the phase values of the Fourier-transformed image are involved for evaluation.
*/
