/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp.koza;

import ec.EvolutionState;
import ec.Fitness;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** A standardized fitness, where lower is better and 0 is ideal, and the number of hits. */
public class KozaFitness extends Fitness
{
	public int hits;
	protected double standardizedFitness;

	public void setStandardizedFitness(final EvolutionState state, double value) { standardizedFitness = value; }

	/**
	 * No isIdealFitness here, so a standardized fitness of 0 never ends a run; ECJ's KozaFitness
	 * counts 0 as ideal.
	 */
	public double standardizedFitness() { return standardizedFitness; }

	/** The adjusted fitness 1 / (1 + standardized), from 0 to 1, higher is better. */
	public double fitness() { return 1.0 / (1.0 + standardizedFitness); }

	public boolean betterThan(Fitness other) { return standardizedFitness < ((KozaFitness) other).standardizedFitness; }

	public void writeFitness(final EvolutionState state, final DataOutput dataOutput) throws IOException
	{
		dataOutput.writeDouble(standardizedFitness);
		dataOutput.writeInt(hits);
	}

	public void readFitness(final EvolutionState state, final DataInput dataInput) throws IOException
	{
		standardizedFitness = dataInput.readDouble();
		hits = dataInput.readInt();
	}
}
