/*
 * Charts two series against the generation number after each generation is evaluated: the fitness
 * value of the best individual across every subpopulation, and the mean fitness value over all
 * individuals. setup must run first, since it creates the series whose indexes
 * postEvaluationStatistics later passes to addDataPoint.
 */
package VelteTra;

import ec.EvolutionState;
import ec.Individual;
import ec.display.chart.XYSeriesChartStatistics;
import ec.util.Parameter;

/**
 * <p>Charts the best and the average PSD slope distance of each generation.</p>
 */
public class ChartablePSDSlopeStatistics extends XYSeriesChartStatistics {
    /* define series */
    int Series_Closest;
    int Series_Average;

    @Override
    public void setup(final EvolutionState state, final Parameter base) {
        super.setup(state, base);
        title = "PSD Slope Distance";
        xlabel = "Generation";
        ylabel = "Slope Distance";

        // add series
        Series_Closest = addSeries("Closest");
        Series_Average = addSeries("Average");
    }

    @Override
    public void postEvaluationStatistics(final EvolutionState state) {
        super.postEvaluationStatistics(state);

        // loop through the population subpops.
        Individual gen_best = null;
        double gen_avg = 0;
        int gen_count = 0;
        // Seeds the best with the first individual, so each individual, including this one, is
        // compared to it with betterThan rather than by raw value.
        gen_best = state.population.subpops[0].individuals[0];
        for (int x = 0; x < state.population.subpops.length; x++) {
            for (int y = 0; y < state.population.subpops[x].individuals.length; y++) {
                // update gen_best
                if (state.population.subpops[x].individuals[y].fitness.betterThan(gen_best.fitness)) {
                    gen_best = state.population.subpops[x].individuals[y];
                }
                // The average sums fitness() values; the best is chosen by betterThan.
                gen_avg += state.population.subpops[x].individuals[y].fitness.fitness();
                gen_count++;
            }

        }

        // do math
        gen_avg = gen_avg / gen_count;

        // add data points
        addDataPoint(Series_Closest, state.generation, gen_best.fitness.fitness());
        addDataPoint(Series_Average, state.generation, gen_avg);
    }
}
