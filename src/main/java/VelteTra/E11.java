/*
 * Scores texture individuals against a target image with three objectives taken from frequency
 * spectra. setup builds target power and phase arrays once and fetches m + 1 sorted positions from
 * the target power array. evaluate transforms each rendering the same way and takes the absolute
 * power gap at the fixed ImageMidPoint cell. It then sums power and phase mismatches over the
 * fetched positions, skipping index 0. The three values go into a SumOfRanksFitness as objectives
 * 0, 1 and 2, in that order.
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

public class E11
     extends Experiment
     implements TextureGenProblemForm {

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Fields">  
  static final String P_COEF_COUNT  				 = "m";
  
  int CoefficientCount 		                 = 0;  
  double[][] FourierPowerCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
  double[][] FourierPhaseCoefficientTarget = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];
  Point[] TargetSignificantCoefficients 	 = null;
  /**
   * Fixed cell for the separate power objective; it does not follow ValbeTro_Image_Size, so
   * indexing it needs both array dimensions to exceed 64.
   */
  Point ImageMidPoint                      = new Point(64,64);
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Configuration">
  @Override    
  public void setup(final EvolutionState state, final Parameter base) {
    super.setup(state,base);
        
    if (TargetImage == null)
      state.output.fatal("Problem " + this.getClass() + " requires a target image.");
		
    // Defaults to 1 when m is absent, which with the extra point means two positions are fetched
    // and only the one at index 1 is compared.
    CoefficientCount       = state.parameters.getIntWithDefault(base.push(P_COEF_COUNT),null,1);
    FourierAnalysis.f_ImageFFTPowerPhase(TargetImage_Gray, FourierPowerCoefficientTarget, FourierPhaseCoefficientTarget);
    // one extra point, as the first (strongest) point is skipped by the mismatch helpers
    TargetSignificantCoefficients = MatrixComparator.GetSortedPoints(FourierPowerCoefficientTarget, CoefficientCount + 1, true);
    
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
      
      // Static assignment: the Channel_R choice persists for all later conversions, not only this
      // individual's.
      if(texind.trees.length == 1)
        PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;     
                      
      double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
      double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);
      
      // Absolute rather than squared, so this objective stays in plain power units; target 10
      // against candidate 7 gives 3.
      double lumError = Math.abs(FourierPowerCoefficientTarget[ImageMidPoint.x][ImageMidPoint.y] - imgFT_a[ImageMidPoint.x][ImageMidPoint.y]);
      
      // Both helpers walk the same fetched positions and both start at index 1, so the cell
      // handled by lumError is not also counted here.
      double errsum_a = PowerCoefficientMismatch(TargetSignificantCoefficients,FourierPowerCoefficientTarget,imgFT_a);
      double errsum_o = PhaseCoefficientMismatch(TargetSignificantCoefficients,FourierPhaseCoefficientTarget,imgFT_o);
      
      // Store fitness
      SumOfRanksFitness f = (SumOfRanksFitness)ind.fitness;
      f.raws[0] = lumError;
      f.raws[1] = errsum_a;
      f.raws[2] = errsum_o;
      
      // Order matters: 0 is the single-cell power gap, 1 the summed power mismatch, 2 the summed
      // phase mismatch, matching raws.
      f.setObjectives(state,new double[] { f.raws[0], f.raws[1], f.raws[2] });
      ind.evaluated = true;
   
  }
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Helpers"> 
  public double PowerCoefficientMismatch(Point[] sigsTarget,
                                    double[][] fftaTarget,
                                    double[][] fftaCandidate){
    double error = 0;
    // Starting at 1 skips the first fetched point; with m = 3 four points are fetched and indices
    // 1 to 3 are summed. If only one point comes back the loop does not run and the error is 0.
    for (int i = 1; i < sigsTarget.length;i++){
      Point sp = sigsTarget[i];
      error += Math.pow( fftaTarget[sp.x][sp.y] - fftaCandidate[sp.x][sp.y], 2);
    }
    return error;
  }
  
  public double PhaseCoefficientMismatch(Point[] sigsTarget,
                                    double[][] fftoTarget,
                                    double[][] fftoCandidate){
    double error = 0;
    // Same start index as the power helper, so the two objectives always cover the same positions.
    for (int i = 1; i < sigsTarget.length;i++){
      Point sp = sigsTarget[i];
      double ph0 = fftoTarget[sp.x][sp.y];
      double ph1 = fftoCandidate[sp.x][sp.y];
     
      // smallest phase difference, allowing wrap-around by a full turn
      double phaseError = Math.abs(ph1 - ph0);
      phaseError = Math.min(phaseError,Math.abs(ph1 + Math.PI * 2 - ph0));
      phaseError = Math.min(phaseError,Math.abs(ph1               - (ph0  + Math.PI * 2)));
      // A wrapped gap of π/2 becomes 0.5 after dividing by π and 0.25 after squaring.
      phaseError = Math.pow(phaseError / Math.PI,2); // scaled by pi before squaring
      
      error += phaseError;
    }
    return error;
  }
  //</editor-fold>
  
}

/*
Type G: Combined data and Coefficient Comparison

  Problem Description:
    Besides power and phase mismatch at the significant points, the power difference
    at the image mid point is used as a separate luminance objective.
*/
