/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.breed;

import ec.BreedingPipeline;
import ec.BreedingSource;
import ec.EvolutionState;
import ec.Individual;

/** Breeds each individual through one of its sources, picked by their cumulative probabilities. */
public class MultiBreedingPipeline extends BreedingPipeline
{
	public Individual produce(final int subpop, final EvolutionState state, final int thread)
	{
		double r = state.random[thread].nextDouble();
		// Each probability is taken as already cumulative; ECJ sums and normalizes the sources'
		// probabilities itself.
		for (BreedingSource s : sources)
			if (r < s.probability) return s.produce(subpop, state, thread);
		return sources[sources.length - 1].produce(subpop, state, thread);
	}
}
