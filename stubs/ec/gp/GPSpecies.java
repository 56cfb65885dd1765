/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp;

import ec.EvolutionState;
import ec.Individual;
import ec.Species;
import ec.util.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes GP individuals of the class <base>.ind with <base>.ind.numtrees trees, each a random tree
 * (half grown, half full) of depth <base>.min-depth to <base>.max-depth, built from the function
 * set <base>.fs.0 ... <base>.fs.(size-1), a list of node classes. max-depth also bounds crossover.
 */
public class GPSpecies extends Species
{
	public Class<?> indClass;
	public int numTrees = 1;
	public int minDepth = 2;
	public int maxDepth = 6;
	public List<GPNode> terminals = new ArrayList<GPNode>();
	public List<GPNode> nonterminals = new ArrayList<GPNode>();

	public void setup(final EvolutionState state, final Parameter base)
	{
		super.setup(state, base);
		indClass = state.parameters.getInstanceForParameter(base.push("ind"), null, GPIndividual.class).getClass();
		numTrees = state.parameters.getIntWithDefault(base.push("ind").push("numtrees"), null, numTrees);
		minDepth = state.parameters.getIntWithDefault(base.push("min-depth"), null, minDepth);
		maxDepth = state.parameters.getIntWithDefault(base.push("max-depth"), null, maxDepth);
		int size = state.parameters.getIntWithDefault(base.push("fs").push("size"), null, 0);
		for (int i = 0; i < size; i++)
		{
			GPNode n = (GPNode) state.parameters.getInstanceForParameter(base.push("fs").push("" + i), null, GPNode.class);
			(n.expectedChildren() == 0 ? terminals : nonterminals).add(n);
		}
		if (terminals.isEmpty()) state.output.fatal("The function set needs at least one node without children.", base.push("fs"));
	}

	public Individual newIndividual(final EvolutionState state, int thread)
	{
		try
		{
			GPIndividual ind = (GPIndividual) indClass.getDeclaredConstructor().newInstance();
			ind.fitness = (ec.Fitness) f_prototype.clone();
			ind.trees = new GPTree[numTrees];
			for (int t = 0; t < numTrees; t++)
			{
				ind.trees[t] = new GPTree();
				// Depth and the choice of grow or full are drawn here from species parameters; ECJ
				// leaves tree building to the builder named in the tree constraints.
				int depth = minDepth + state.random[thread].nextInt(maxDepth - minDepth + 1);
				ind.trees[t].child = randomTree(state, thread, depth, state.random[thread].nextBoolean());
			}
			return ind;
		}
		catch (ReflectiveOperationException e)
		{
			state.output.fatal("Cannot make an individual of " + indClass + ": " + e);
			return null;
		}
	}

	/** A random tree of at most depth levels; a full tree takes nodes with children until the last level. */
	public GPNode randomTree(final EvolutionState state, int thread, int depth, boolean full)
	{
		List<GPNode> from = terminals;
		if (depth > 1 && !nonterminals.isEmpty())
		{
			if (full) from = nonterminals;
			else from = state.random[thread].nextInt(terminals.size() + nonterminals.size()) < terminals.size() ? terminals : nonterminals;
		}
		GPNode n = (GPNode) from.get(state.random[thread].nextInt(from.size())).clone();
		n.resetNode(state, thread);
		n.children = new GPNode[n.expectedChildren()];
		for (int i = 0; i < n.children.length; i++) n.children[i] = randomTree(state, thread, depth - 1, full);
		return n;
	}
}
