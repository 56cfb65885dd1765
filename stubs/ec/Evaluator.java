/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.Parameter;

/** Evaluates a population through its problem, made from <base>.problem. */
public abstract class Evaluator
{
	public Problem p_problem;

	public void setup(final EvolutionState state, final Parameter base)
	{
		p_problem = (Problem) state.parameters.getInstanceForParameter(base.push("problem"), null, Problem.class);
		p_problem.setup(state, base.push("problem"));
	}

	public abstract void evaluatePopulation(final EvolutionState state);

	/** Whether the run is over before its last generation. */
	public abstract boolean runComplete(final EvolutionState state);
}
