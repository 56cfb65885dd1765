package ec.multiobjective;

import ec.EvolutionState;
import ec.Fitness;
import ec.Individual;
import ec.util.Parameter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Multi-objective fitness ranked against the population: each objective ranks the individuals,
 * best first from rank 0, equal values sharing a rank; the fitness is the sum of those ranks, and
 * the smaller sum is better. raws keeps one raw measure per objective for reporting.
 */
public class SumOfRanksFitness extends MultiObjectiveFitness
{
	/**
	 * Holds one entry until setup sizes it to the objective count.
	 */
	public double[] raws = new double[1];
	public double RankSum = 0;

	public void setup(final EvolutionState state, final Parameter base)
	{
		super.setup(state, base);
		raws = new double[objectives.length];
	}

	/**
	 * Ranks the individuals on every objective and stores each one's sum of ranks.
	 */
	public static void RankObjectives(Individual[] inds)
	{
		// Ranks are added up below, so every sum must start at 0 first.
		for (Individual ind : inds)
			((SumOfRanksFitness) ind.fitness).RankSum = 0;

		// The objective count comes from the first individual: inds must not be empty, and all
		// must have at least that many objectives.
		int objectives = ((SumOfRanksFitness) inds[0].fitness).objectives.length;
		// Sorting a copy leaves the caller's array in its order.
		Individual[] sorted = inds.clone();
		for (int o = 0; o < objectives; o++)
		{
			MultiObjectiveIndividualComparator c = new MultiObjectiveIndividualComparator(o, true);
			Arrays.sort(sorted, c);
			int rank = 0;
			for (int i = 0; i < sorted.length; i++)
			{
				// A run of ties takes the index of its first member, and the next value takes its
				// own index: a, b, b, c rank 0, 1, 1, 3.
				if (i > 0 && c.compare(sorted[i - 1], sorted[i]) != 0)
					rank = i;
				((SumOfRanksFitness) sorted[i].fitness).RankSum += rank;
			}
		}
	}

	public double fitness()
	{
		return RankSum;
	}

	public boolean betterThan(Fitness other)
	{
		// Strict: an equal sum is not better.
		return RankSum < ((SumOfRanksFitness) other).RankSum;
	}

	public Object clone()
	{
		SumOfRanksFitness f = (SumOfRanksFitness) super.clone();
		f.raws = raws.clone();
		return f;
	}

	public void writeFitness(final EvolutionState state, final DataOutput dataOutput) throws IOException
	{
		super.writeFitness(state, dataOutput);
		dataOutput.writeDouble(RankSum);
		// Order is super's data, RankSum, then raws; readFitness must read the same order.
		for (double r : raws) dataOutput.writeDouble(r);
	}

	public void readFitness(final EvolutionState state, final DataInput dataInput) throws IOException
	{
		super.readFitness(state, dataInput);
		RankSum = dataInput.readDouble();
		// The length comes from objectives, so reader and writer must use the same objective
		// count.
		raws = new double[objectives.length];
		for (int i = 0; i < raws.length; i++) raws[i] = dataInput.readDouble();
	}
}
