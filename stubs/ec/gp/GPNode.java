/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp;

import ec.EvolutionState;
import ec.Problem;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

/** A node of a GP tree with its children. */
public abstract class GPNode implements GPNodeParent, Cloneable
{
	public GPNode[] children = new GPNode[0];

	public abstract void eval(final EvolutionState state, final int thread, final GPData input, final ADFStack stack,
			final GPIndividual individual, final Problem problem);

	/** How many children the node takes. */
	public int expectedChildren() { return 0; }

	/** Gives the node new random content, as ephemeral constants do; most nodes have none. */
	public void resetNode(final EvolutionState state, final int thread) { }

	public String toStringForHumans() { return toString(); }

	/** Writes the node's own content, if any, after its class name. */
	public void writeNode(final EvolutionState state, final DataOutput dataOutput) throws IOException { }

	public void readNode(final EvolutionState state, final DataInput dataInput) throws IOException { }

	/** A copy of the whole subtree. */
	public Object clone()
	{
		try
		{
			GPNode n = (GPNode) super.clone();
			n.children = new GPNode[children.length];
			for (int i = 0; i < children.length; i++) n.children[i] = (GPNode) children[i].clone();
			return n;
		}
		catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	/** Levels of the subtree, 1 for a leaf. */
	public int depth()
	{
		int d = 0;
		for (GPNode c : children) d = Math.max(d, c.depth());
		return d + 1;
	}

	/** Adds the subtree's nodes in preorder. */
	public void collectNodes(List<GPNode> nodes)
	{
		nodes.add(this);
		for (GPNode c : children) c.collectNodes(nodes);
	}
}
