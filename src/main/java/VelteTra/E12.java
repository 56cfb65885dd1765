/*
 * Scores texture individuals by how well the candidate's own selected spectrum positions agree
 * with the target's, kept as two objectives. setup computes target power and phase arrays once and
 * picks positions from the target power array using the count m. evaluate transforms each
 * rendering and picks positions from the candidate power array in the same way. It hands both
 * position sets to CoefficientMismatch, whose returned pair is used directly as the objective
 * vector.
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

public class E12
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
      
      if(texind.trees.length == 1)
        PSDExtensions.ImageToArrayStrategyDefault = PSDExtensions.ImageToArrayStrategy.Channel_R;     
                      
      double[][] img = PSDExtensions.ImageToDouble2D(texind.Rendering, null);
      double[][] imgFT_a = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      double[][] imgFT_o = new double[ValbeTro_Image_Size][ValbeTro_Image_Size];    
      FourierAnalysis.f_ImageFFTPowerPhase(img, imgFT_a, imgFT_o);
      
      // Unlike the target positions, these are chosen anew for each individual from its own power
      // array, with the same count and flag.
      Point[] sigs = MatrixComparator.GetSortedPoints(imgFT_a, CoefficientCount, true);
      
      // Argument order is target points, candidate points, then power pair and phase pair, each
      // with the target first.
      double[] errsum = CoefficientMismatch(TargetSignificantCoefficients,sigs,FourierPowerCoefficientTarget,imgFT_a,FourierPhaseCoefficientTarget,imgFT_o);
      
      // Store fitness
      SumOfRanksFitness f = (SumOfRanksFitness)ind.fitness;
      f.raws[0] = errsum[0];
      f.raws[1] = errsum[1];
      
      // The same array that filled raws becomes the objectives: the mismatch count first, the
      // phase sum second.
      f.setObjectives(state,errsum);
      ind.evaluated = true;
   
  }
  //</editor-fold>  

  /////////////////////////////////////////////////////////////////////////////////////////////
  //<editor-fold defaultstate="collapsed" desc="Helpers"> 
  // error[0]: number of candidate significant points that are not significant in the target
  // error[1]: phase mismatch at the candidate significant points
  public double[] CoefficientMismatch(Point[] sigsTarget,
                                    Point[] sigsCandidate,
                                    double[][] fftaTarget,
                                    double[][] fftaCandidate,
                                    double[][] fftoTarget,
                                    double[][] fftoCandidate ){
    
    // The mask's shape comes from the target power array, so every point tested against it must
    // fall inside those bounds.
    int w = fftaTarget.length;
    int h = fftaTarget[0].length;
    
    // Marking target points in a mask makes each membership test below a single lookup instead of
    // a scan; duplicate target points just set the same cell again.
    boolean[][] CommonSigs = new boolean[w][h];
    double[] error = new double[]{ 0, 0 };
    
    for (int i = 0; i < sigsTarget.length;i++){
      Point sp = sigsTarget[i];
      CommonSigs[sp.x][sp.y] = true;
    }
    
    // Bounded by the target array's length but indexing the candidate array, so sigsCandidate must
    // hold at least as many points as sigsTarget.
    for (int i = 0; i < sigsTarget.length;i++){
      Point sp = sigsCandidate[i];
      // Example: target {(0,0),(1,2),(3,3)} and candidate {(0,0),(3,3),(5,1)} add 1, for (5,1)
      // only; order within either set does not matter.
      if (!CommonSigs[sp.x][sp.y]) error[0]++;
      
      // Phase is read at the candidate's positions, so a candidate point outside the target set
      // still adds a phase term as well as a count.
      double ph0 = fftoTarget[sp.x][sp.y];
      double ph1 = fftoCandidate[sp.x][sp.y];
     
      // smallest phase difference, allowing wrap-around by a full turn
      double phaseError = Math.abs(ph1 - ph0);
      phaseError = Math.min(phaseError,Math.abs(ph1 + Math.PI * 2 - ph0));
      phaseError = Math.min(phaseError,Math.abs(ph1               - (ph0  + Math.PI * 2)));
      // After dividing by π, a wrapped gap of exactly π adds 1 and a gap of π/2 adds 0.25.
      phaseError = Math.pow(phaseError / Math.PI,2); // scaled by pi before squaring
      
      error[1] += phaseError;
    }
    
    return error;
  }
  //</editor-fold>
  
}

/*
Type H: Separated data and Coefficient Comparison

  Problem Description:
    The mismatch of the significant point sets and the phase mismatch
    are kept as separate objectives.
*/
