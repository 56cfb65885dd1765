/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

/** A source of bred individuals, picked by its probability. */
public abstract class BreedingSource extends Prototype
{
	/** Cumulative once setupProbabilities has run: the last source of a set holds 1. */
	public double probability;

	/** Normalises the probabilities of the sources into cumulative form; all 0 gives equal shares. */
	public static void setupProbabilities(BreedingSource[] sources)
	{
		double total = 0;
		for (BreedingSource s : sources) total += s.probability;
		double sum = 0;
		for (int i = 0; i < sources.length; i++)
		{
			sum += total > 0 ? sources[i].probability / total : 1.0 / sources.length;
			sources[i].probability = (i == sources.length - 1) ? 1.0 : sum;
		}
	}

	/** One new individual for the subpopulation, bred from the current population. */
	public abstract Individual produce(final int subpop, final EvolutionState state, final int thread);
}
