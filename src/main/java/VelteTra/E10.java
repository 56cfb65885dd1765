/*
 * Evaluates texture individuals against a target image with two separate frequency-domain
 * objectives instead of one summed error. setup computes target power and phase arrays once and
 * picks comparison positions from the target power array using the count m. evaluate transforms
 * each rendering the same way, then PowerCoefficientMismatch and PhaseCoefficientMismatch walk the
 * same positions. Their results become objectives 0 and 1 of a SumOfRanksFitness, and the two
 * helpers read only the arrays passed to them.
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

public class E10
     extends Experiment
     implements TextureGenProblemForm {

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Fields">  
  static final String P_COEF_COUNT  				 = "m";
  
  int CoefficientCount 		                 = 0;  
  double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
  double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
  Point[] TargetSignificantCoefficients 	 = null;
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Configuration">
  @Override    
  public void setup(final EvolutionState state, final Parameter base) {
    super.setup(state,base);
        
    if (TargetImage == null)
      state.output.fatal("Problem " + this.getClass() + " requires a target image.");
		
    // Parameter m under the base; when absent it defaults to 1, so one position is compared.
    CoefficientCount       = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT),null,1);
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
      
      super.evaluate(state, texind, subpopulation, threadnum);
      
      // A static setting, so once switched to Channel_R it also governs later conversions for
      // other individuals and threads.
      if(texind.trees.length == 1)
        PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;     
                      
      double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
      double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);
      
      // Both helpers get the same target positions, so power and phase are judged at identical
      // spectrum cells.
      double errsum_a = PowerCoefficientMismatch(TargetSignificantCoefficients,FourierPowerCoefficientTarget,imgFT_a);
      double errsum_o = PhaseCoefficientMismatch(TargetSignificantCoefficients,FourierPhaseCoefficientTarget,imgFT_o);
      
      // Store fitness
      SumOfRanksFitness f = (SumOfRanksFitness)ind.fitness;
      f.raws[0] = errsum_a;
      f.raws[1] = errsum_o;
      
      // Index 0 holds the power mismatch and index 1 the phase mismatch, the same order as in
      // raws.
      f.setObjectives(state,new double[] { f.raws[0], f.raws[1] });
      ind.evaluated = true;
   
  }
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Helpers"> 
  public double PowerCoefficientMismatch(Point[] sigsTarget,
                                    double[][] fftaTarget,
                                    double[][] fftaCandidate){
    double error = 0;
    for (int i = 0; i < sigsTarget.length;i++){
      Point sp = sigsTarget[i];
      // Squared, unscaled gap: target 5 against candidate 3 adds 4, so this sum grows with the
      // magnitude of the spectra.
      error += Math.pow( fftaTarget[sp.x][sp.y] - fftaCandidate[sp.x][sp.y], 2);
    }
    return error;
  }
  
  public double PhaseCoefficientMismatch(Point[] sigsTarget,
                                    double[][] fftoTarget,
                                    double[][] fftoCandidate){
    // With no positions both helpers return 0.
    double error = 0;
    for (int i = 0; i < sigsTarget.length;i++){
      Point sp = sigsTarget[i];
      double ph0 = fftoTarget[sp.x][sp.y];
      double ph1 = fftoCandidate[sp.x][sp.y];
     
      // smallest phase difference, allowing wrap-around by a full turn
      double phaseError = Math.abs(ph1 - ph0);
      phaseError = Math.min(phaseError,Math.abs(ph1 + Math.PI * 2 - ph0));
      phaseError = Math.min(phaseError,Math.abs(ph1               - (ph0  + Math.PI * 2)));
      // Dividing by π turns a gap of π into 1; the wrapped gap of about 0.283 from ph0 = 3.0 and
      // ph1 = -3.0 becomes about 0.090, then about 0.0081 after squaring.
      phaseError = Math.pow(phaseError / Math.PI,2); // scaled by pi before squaring
      
      error += phaseError;
    }
    return error;
  }
  //</editor-fold>
  
}
