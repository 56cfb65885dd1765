/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp;

import ec.EvolutionState;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** One tree of an individual: its root node and the reading and writing of nodes by class name. */
public class GPTree implements GPNodeParent, Cloneable
{
	public GPNode child;

	public Object clone()
	{
		try
		{
			GPTree t = (GPTree) super.clone();
			t.child = child == null ? null : (GPNode) child.clone();
			return t;
		}
		catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	static void writeTree(final EvolutionState state, final DataOutput out, GPNode node) throws IOException
	{
		out.writeUTF(node.getClass().getName());
		node.writeNode(state, out);
		out.writeInt(node.children.length);
		for (GPNode c : node.children) writeTree(state, out, c);
	}

	static GPNode readTree(final EvolutionState state, final DataInput in) throws IOException
	{
		GPNode node;
		String name = in.readUTF();
		try { node = (GPNode) Class.forName(name).getDeclaredConstructor().newInstance(); }
		catch (ReflectiveOperationException | ClassCastException e) { throw new IOException("Not a GP node class: " + name, e); }
		node.readNode(state, in);
		node.children = new GPNode[in.readInt()];
		for (int i = 0; i < node.children.length; i++) node.children[i] = readTree(state, in);
		return node;
	}
}
