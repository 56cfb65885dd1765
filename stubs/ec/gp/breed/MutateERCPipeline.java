/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp.breed;

import ec.BreedingPipeline;
import ec.EvolutionState;
import ec.Individual;
import ec.gp.GPIndividual;
import ec.gp.GPNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A copy of a tournament-selected parent whose ephemeral constants under a random node of a
 * random tree get new random values through resetNode.
 */
public class MutateERCPipeline extends BreedingPipeline
{
	public Individual produce(final int subpop, final EvolutionState state, final int thread)
	{
		GPIndividual child = (GPIndividual) select(subpop, state, thread).clone();
		List<GPNode> nodes = new ArrayList<GPNode>();
		child.trees[state.random[thread].nextInt(child.trees.length)].child.collectNodes(nodes);
		List<GPNode> under = new ArrayList<GPNode>();
		nodes.get(state.random[thread].nextInt(nodes.size())).collectNodes(under);
		for (GPNode n : under) n.resetNode(state, thread);
		child.evaluated = false;
		return child;
	}
}
