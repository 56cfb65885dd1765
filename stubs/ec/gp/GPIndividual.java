/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp;

import ec.EvolutionState;
import ec.Individual;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** An individual made of GP trees; clone copies the trees deeply. */
public class GPIndividual extends Individual
{
	public GPTree[] trees = new GPTree[0];

	public Object clone()
	{
		GPIndividual ind = (GPIndividual) super.clone();
		ind.trees = new GPTree[trees.length];
		for (int i = 0; i < trees.length; i++) ind.trees[i] = (GPTree) trees[i].clone();
		return ind;
	}

	protected void writeGenotype(final EvolutionState state, final DataOutput dataOutput) throws IOException
	{
		dataOutput.writeInt(trees.length);
		for (GPTree t : trees) GPTree.writeTree(state, dataOutput, t.child);
	}

	protected void readGenotype(final EvolutionState state, final DataInput dataInput) throws IOException
	{
		GPTree[] read = new GPTree[dataInput.readInt()];
		for (int i = 0; i < read.length; i++)
		{
			read[i] = new GPTree();
			read[i].child = GPTree.readTree(state, dataInput);
		}
		trees = read;
	}
}
