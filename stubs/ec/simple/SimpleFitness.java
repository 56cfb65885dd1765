/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.simple;

import ec.EvolutionState;
import ec.Fitness;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** One number, higher is better. */
public class SimpleFitness extends Fitness
{
	protected double fitness;
	protected boolean isIdeal;

	public void setFitness(final EvolutionState state, double fitness, boolean isIdeal)
	{
		this.fitness = fitness;
		this.isIdeal = isIdeal;
	}

	public double fitness() { return fitness; }

	public boolean isIdealFitness() { return isIdeal; }

	public boolean betterThan(Fitness other) { return fitness() > other.fitness(); }

	public void writeFitness(final EvolutionState state, final DataOutput dataOutput) throws IOException
	{
		dataOutput.writeDouble(fitness);
		dataOutput.writeBoolean(isIdeal);
	}

	public void readFitness(final EvolutionState state, final DataInput dataInput) throws IOException
	{
		fitness = dataInput.readDouble();
		isIdeal = dataInput.readBoolean();
	}
}
