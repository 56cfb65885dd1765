/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp.koza;

import ec.BreedingPipeline;
import ec.EvolutionState;
import ec.Individual;
import ec.gp.GPIndividual;
import ec.gp.GPNode;
import ec.gp.GPSpecies;

import java.util.ArrayList;
import java.util.List;

/**
 * Subtree crossover: a copy of one tournament-selected parent gets, in a random tree, a random
 * subtree replaced by a copy of a random subtree of the same tree of a second parent. A child
 * deeper than the species' max-depth is tried again, up to <tries> times, else the copy is kept.
 */
public class CrossoverPipeline extends BreedingPipeline
{
	public int tries = 10;

	public Individual produce(final int subpop, final EvolutionState state, final int thread)
	{
		GPIndividual p1 = (GPIndividual) select(subpop, state, thread);
		GPIndividual p2 = (GPIndividual) select(subpop, state, thread);
		// The depth limit comes from the species here; ECJ's crossover reads its own maxdepth
		// parameter.
		int maxDepth = ((GPSpecies) state.population.subpops[subpop].species).maxDepth;
		for (int attempt = 0; attempt < tries; attempt++)
		{
			GPIndividual child = (GPIndividual) p1.clone();
			int t = state.random[thread].nextInt(child.trees.length);
			List<GPNode> to = new ArrayList<GPNode>();
			List<GPNode> from = new ArrayList<GPNode>();
			child.trees[t].child.collectNodes(to);
			p2.trees[t].child.collectNodes(from);
			GPNode point = to.get(state.random[thread].nextInt(to.size()));
			GPNode graft = (GPNode) from.get(state.random[thread].nextInt(from.size())).clone();
			if (point == child.trees[t].child) child.trees[t].child = graft;
			else for (GPNode n : to)
				for (int k = 0; k < n.children.length; k++)
					if (n.children[k] == point) n.children[k] = graft;
			if (child.trees[t].child.depth() <= maxDepth)
			{
				child.evaluated = false;
				return child;
			}
		}
		GPIndividual copy = (GPIndividual) p1.clone();
		copy.evaluated = false;
		return copy;
	}
}
