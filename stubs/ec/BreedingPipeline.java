/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.Parameter;

/**
 * A breeding source fed by other sources: <base>.num-sources of them, each <base>.source.N with
 * its <base>.source.N.prob. Parents are picked by a tournament of <base>.tournament-size (2).
 */
public abstract class BreedingPipeline extends BreedingSource
{
	public BreedingSource[] sources = new BreedingSource[0];
	public int tournamentSize = 2;

	public void setup(final EvolutionState state, final Parameter base)
	{
		tournamentSize = state.parameters.getIntWithDefault(base.push("tournament-size"), null, tournamentSize);
		sources = new BreedingSource[state.parameters.getIntWithDefault(base.push("num-sources"), null, 0)];
		for (int i = 0; i < sources.length; i++)
		{
			Parameter b = base.push("source").push("" + i);
			sources[i] = (BreedingSource) state.parameters.getInstanceForParameter(b, null, BreedingSource.class);
			sources[i].probability = state.parameters.getDoubleWithDefault(b.push("prob"), null, 1.0);
			sources[i].setup(state, b);
		}
		setupProbabilities(sources);
	}

	/** The best of tournamentSize individuals drawn at random from the subpopulation. */
	protected Individual select(final int subpop, final EvolutionState state, final int thread)
	{
		// ECJ picks parents through selection-method sources, but this stub runs its own
		// tournament here.
		Individual[] inds = state.population.subpops[subpop].individuals;
		Individual best = inds[state.random[thread].nextInt(inds.length)];
		for (int i = 1; i < tournamentSize; i++)
		{
			Individual other = inds[state.random[thread].nextInt(inds.length)];
			if (other.fitness.betterThan(best.fitness)) best = other;
		}
		return best;
	}
}
