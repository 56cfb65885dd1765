/*
 * Contract the texture problem offers the evaluator and statistics: rendering an individual at a
 * chosen square size, access to the shared coordinate array, and the display calls made around
 * each population evaluation.
 */
package TextureGen;

import ec.EvolutionState;
import ec.simple.SimpleProblemForm;

import java.awt.image.BufferedImage;

public interface TextureGenProblemForm extends SimpleProblemForm
{
	// Render a specific image out
	public BufferedImage RenderImage(EvolutionState state, TextureIndividual ind, int subpop, int threadnum, final int size);

	public double[] Get_Current_Pos();
	public void Set_Current_Pos(double[] p);

	public boolean UsesComplexCoordinates();

	public boolean userCanEvaluate(EvolutionState state);
	
	public void displayToUser(EvolutionState state);

	public void prepareToDisplayToUser(EvolutionState state);
	public void finishedDisplayToUser(EvolutionState state);

	public boolean userExited();
}
