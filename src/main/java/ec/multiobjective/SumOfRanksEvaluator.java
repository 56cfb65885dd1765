package ec.multiobjective;

import ec.EvolutionState;
import ec.Individual;
import ec.simple.SimpleEvaluator;
import ec.util.Parameter;

/**
 *
 * This is a modified SimpleEvaluator that ranks the objectives of the population after evaluation.
 */
public class SumOfRanksEvaluator extends SimpleEvaluator {

	@Override
	public void setup(EvolutionState state, Parameter base) {
		super.setup(state, base);
	}

	@Override
	public void evaluatePopulation(EvolutionState state) {
		super.evaluatePopulation(state);

                // A subpopulation whose fitness is not SumOfRanksFitness is skipped; later ones are
                // still ranked.
                for (int s = 0; s < state.population.subpops.length; s++) {
                    Individual[] inds = state.population.subpops[s].individuals;

                    // no rank sorting needed
                    if (!(inds[0].fitness instanceof SumOfRanksFitness)) continue;

                    // Runs after every individual has been evaluated, so the ranks are taken over
                    // complete objective scores.
                    SumOfRanksFitness.RankObjectives(inds);
                }

	}
}
