/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp;

import ec.EvolutionState;
import ec.Problem;
import ec.util.Parameter;

/** A problem that evaluates GP trees into its input data, made from <base>.data. */
public abstract class GPProblem extends Problem
{
	public static final String P_DATA = "data";

	public GPData input;
	public ADFStack stack;

	public void setup(final EvolutionState state, final Parameter base)
	{
		super.setup(state, base);
		input = (GPData) state.parameters.getInstanceForParameter(base.push(P_DATA), null, GPData.class);
		input.setup(state, base.push(P_DATA));
		// Always a plain ADFStack here; ECJ makes the stack from <base>.stack.
		stack = new ADFStack();
	}

	/** A copy with its own input data. */
	public Object clone()
	{
		GPProblem p = (GPProblem) super.clone();
		if (input != null) p.input = (GPData) input.clone();
		return p;
	}
}
