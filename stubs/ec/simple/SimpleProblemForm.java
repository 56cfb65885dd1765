/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.simple;

import ec.EvolutionState;
import ec.Individual;

/** A problem that evaluates one individual at a time. */
public interface SimpleProblemForm
{
	public void evaluate(final EvolutionState state, final Individual ind, final int subpopulation, final int threadnum);
}
