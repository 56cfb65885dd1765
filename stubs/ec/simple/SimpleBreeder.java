/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.simple;

import ec.Breeder;
import ec.EvolutionState;
import ec.Individual;
import ec.Population;
import ec.Subpopulation;
import ec.util.Parameter;

import java.util.Arrays;

/**
 * Keeps the elite[s] best individuals of each subpopulation (<base>.elite.s, default 0) and fills
 * the rest through the species' breeding pipeline.
 */
public class SimpleBreeder extends Breeder
{
	public int[] elite;

	public void setup(final EvolutionState state, final Parameter base)
	{
		elite = new int[state.parameters.getIntWithDefault(new Parameter("pop.subpops"), null, 1)];
		for (int s = 0; s < elite.length; s++)
			elite[s] = state.parameters.getIntWithDefault(base.push("elite").push("" + s), null, 0);
	}

	public Population breedPopulation(final EvolutionState state)
	{
		Population next = new Population();
		next.subpops = new Subpopulation[state.population.subpops.length];
		for (int s = 0; s < next.subpops.length; s++)
		{
			Subpopulation old = state.population.subpops[s];
			Individual[] best = old.individuals.clone();
			Arrays.sort(best, (a, b) -> a.fitness.betterThan(b.fitness) ? -1 : (b.fitness.betterThan(a.fitness) ? 1 : 0));
			Subpopulation sub = next.subpops[s] = new Subpopulation();
			sub.species = old.species;
			sub.individuals = new Individual[old.individuals.length];
			int keep = Math.min(elite[s], best.length);
			// All breeding runs on thread 0 here; ECJ splits it over its breed threads.
			for (int i = 0; i < sub.individuals.length; i++)
				sub.individuals[i] = i < keep ? (Individual) best[i].clone() : old.species.pipe_prototype.produce(s, state, 0);
		}
		return next;
	}
}
