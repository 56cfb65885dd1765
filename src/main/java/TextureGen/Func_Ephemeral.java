package TextureGen;

import ec.EvolutionState;
import ec.Problem;
import ec.gp.ADFStack;
import ec.gp.GPData;
import ec.gp.GPIndividual;
import ec.gp.GPNode;
import ec.gp.SimplifyableGPNode;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Ephemeral random constants: leaves whose number is drawn when the node is made or reset, then
 * kept, saved and loaded with the individual.
 */
public abstract class Func_Ephemeral extends GPNode implements SimplifyableGPNode {
	/**
	 * The constant itself; writeNode and readNode carry it, so it must not be re-drawn after
	 * loading.
	 */
	protected double Value = 0.0;

	/**
	 * The value never changes from pixel to pixel, so a subtree made of constants can be folded.
	 */
	public boolean IsVolatile() {
		return false;
	}
	/**
	 * Already a single constant leaf, so there is nothing to replace.
	 */
	public GPNode GetSimplifiedReplacement(EvolutionState state) {
		return this;
	}

	public void eval(final EvolutionState state,
			final int thread,
			final GPData input,
			final ADFStack stack,
			final GPIndividual individual,
			final Problem problem)
	{
		((MultiData) input).SetTo(Value);
	}

	public String toString()
	{
		return String.valueOf(Value);
	}

	/**
	 * One double is written, and readNode must read exactly that.
	 */
	public void writeNode(final EvolutionState state, final DataOutput dataOutput) throws IOException
	{
		dataOutput.writeDouble(Value);
	}

	public void readNode(final EvolutionState state, final DataInput dataInput) throws IOException
	{
		Value = dataInput.readDouble();
	}

	/**
	 * A constant drawn uniformly from 0 to 1, the range of a colour channel.
	 */
	public static class Eph_1 extends Func_Ephemeral {
		public void resetNode(final EvolutionState state, final int thread)
		{
			// nextDouble is half-open: 0 can be drawn, 1 never.
			Value = state.random[thread].nextDouble();
		}
	}
}
