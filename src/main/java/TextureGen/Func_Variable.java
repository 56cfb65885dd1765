package TextureGen;

import ec.EvolutionState;
import ec.Problem;
import ec.gp.ADFStack;
import ec.gp.GPData;
import ec.gp.GPIndividual;
import ec.gp.GPNode;

/**
 * Leaf nodes that write the problem's current pixel coordinate; they change from pixel to pixel,
 * so they are not simplifyable.
 */
public abstract class Func_Variable extends GPNode {
	/**
	 * Sets Rho and Phi, the polar form of the X and Y already in p.
	 */
	public static void UpdatePolarCoordinates(double[] p)
	{
		// X and Y must be written before this call, because Rho and Phi come from them.
		double x = p[CoordinateVariable.X.ordinal()];
		double y = p[CoordinateVariable.Y.ordinal()];
		p[CoordinateVariable.Rho.ordinal()] = Math.sqrt(x * x + y * y);
		// Rho is never negative, and atan2 gives -pi..pi, 0 at the origin.
		p[CoordinateVariable.Phi.ordinal()] = Math.atan2(y, x);
	}

	/**
	 * The coordinate this node writes.
	 */
	protected abstract CoordinateVariable Coordinate();

	/**
	 * The problem must implement TextureGenProblemForm and the input must be a MultiData, or the
	 * casts throw.
	 */
	public void eval(final EvolutionState state,
			final int thread,
			final GPData input,
			final ADFStack stack,
			final GPIndividual individual,
			final Problem problem)
	{
		((MultiData) input).SetTo(((TextureGenProblemForm) problem).Get_Current_Pos()[Coordinate().ordinal()]);
	}

	public String toString()
	{
		return Coordinate().toString();
	}

	public static class Pos_X extends Func_Variable {
		protected CoordinateVariable Coordinate() { return CoordinateVariable.X; }
	}

	public static class Pos_Y extends Func_Variable {
		protected CoordinateVariable Coordinate() { return CoordinateVariable.Y; }
	}
}
