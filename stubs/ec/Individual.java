/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A genome with its fitness; written to and read from Data streams. */
public abstract class Individual implements Cloneable
{
	public Fitness fitness;
	public boolean evaluated;

	/** A copy with its own fitness. */
	public Object clone()
	{
		try
		{
			Individual i = (Individual) super.clone();
			if (fitness != null) i.fitness = (Fitness) fitness.clone();
			return i;
		}
		catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}

	public void writeIndividual(final EvolutionState state, final DataOutput dataOutput) throws IOException
	{
		dataOutput.writeBoolean(evaluated);
		if (fitness != null) fitness.writeFitness(state, dataOutput);
		writeGenotype(state, dataOutput);
	}

	public void readIndividual(final EvolutionState state, final DataInput dataInput) throws IOException
	{
		evaluated = dataInput.readBoolean();
		if (fitness != null) fitness.readFitness(state, dataInput);
		readGenotype(state, dataInput);
	}

	protected abstract void writeGenotype(final EvolutionState state, final DataOutput dataOutput) throws IOException;

	protected abstract void readGenotype(final EvolutionState state, final DataInput dataInput) throws IOException;
}
