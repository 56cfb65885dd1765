/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.simple;

import ec.Breeder;
import ec.Evaluator;
import ec.EvolutionState;
import ec.Population;
import ec.Statistics;
import ec.util.Parameter;

/**
 * Runs generations: set up stat, eval and breed from the parameters, create the population
 * (pop), then evaluate, report, stop when the evaluator says so or after <generations>, breed.
 */
public class SimpleEvolutionState extends EvolutionState
{
	public void run(int condition)
	{
		numGenerations = parameters.getIntWithDefault(new Parameter("generations"), null, 1);
		statistics = (Statistics) parameters.getInstanceForParameter(new Parameter("stat"), null, Statistics.class);
		statistics.setup(this, new Parameter("stat"));
		evaluator = (Evaluator) parameters.getInstanceForParameter(new Parameter("eval"), null, Evaluator.class);
		evaluator.setup(this, new Parameter("eval"));
		breeder = (Breeder) parameters.getInstanceForParameter(new Parameter("breed"), null, Breeder.class);
		breeder.setup(this, new Parameter("breed"));
		population = new Population();
		population.setup(this, new Parameter("pop"));

		for (generation = 0; ; generation++)
		{
			output.systemMessage("Generation " + generation);
			evaluator.evaluatePopulation(this);
			statistics.postEvaluationStatistics(this);
			if (evaluator.runComplete(this) || generation >= numGenerations - 1) break;
			population = breeder.breedPopulation(this);
		}
		// Always 0 here; ECJ passes R_FAILURE unless an ideal individual was found.
		statistics.finalStatistics(this, 0);
	}
}
