/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.simple;

import ec.Evaluator;
import ec.EvolutionState;
import ec.Individual;
import ec.Subpopulation;

/** Evaluates every individual with the problem, one after another. */
public class SimpleEvaluator extends Evaluator
{
	public void evaluatePopulation(final EvolutionState state)
	{
		SimpleProblemForm prob = (SimpleProblemForm) p_problem;
		// Thread 0 only; ECJ splits evaluation over its eval threads.
		for (int s = 0; s < state.population.subpops.length; s++)
			for (Individual ind : state.population.subpops[s].individuals)
				prob.evaluate(state, ind, s, 0);
	}

	/** Done when some individual has an ideal fitness. */
	public boolean runComplete(final EvolutionState state)
	{
		for (Subpopulation subpop : state.population.subpops)
			for (Individual ind : subpop.individuals)
				if (ind.fitness.isIdealFitness()) return true;
		return false;
	}
}
