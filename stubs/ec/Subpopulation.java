/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.Parameter;

/** A species and its individuals; setup fills <base>.size new individuals of <base>.species. */
public class Subpopulation
{
	public Species species;
	public Individual[] individuals;

	public void setup(final EvolutionState state, final Parameter base)
	{
		species = (Species) state.parameters.getInstanceForParameter(base.push("species"), null, Species.class);
		species.setup(state, base.push("species"));
		individuals = new Individual[state.parameters.getIntWithDefault(base.push("size"), null, 1)];
		for (int i = 0; i < individuals.length; i++)
			individuals[i] = species.newIndividual(state, 0);
	}
}
