/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.Parameter;

/** The subpopulations of one generation; setup reads <base>.subpops and creates each one. */
public class Population
{
	public Subpopulation[] subpops;

	public void setup(final EvolutionState state, final Parameter base)
	{
		subpops = new Subpopulation[state.parameters.getIntWithDefault(base.push("subpops"), null, 1)];
		for (int s = 0; s < subpops.length; s++)
		{
			// Always a plain Subpopulation here; ECJ reads the subpopulation class from the
			// parameters.
			subpops[s] = new Subpopulation();
			subpops[s].setup(state, base.push("subpop").push("" + s));
		}
	}
}
