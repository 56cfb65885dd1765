/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.Parameter;

/** Breeds the next generation's population. */
public abstract class Breeder
{
	public void setup(final EvolutionState state, final Parameter base) { }

	public abstract Population breedPopulation(final EvolutionState state);
}
