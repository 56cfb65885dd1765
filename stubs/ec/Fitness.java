/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** How good an individual is. */
public abstract class Fitness extends Prototype
{
	/** Higher is better unless a subclass says otherwise. */
	public abstract double fitness();

	public abstract boolean betterThan(Fitness other);

	/** An ideal fitness ends the run early. */
	public boolean isIdealFitness() { return false; }

	public abstract void writeFitness(final EvolutionState state, final DataOutput dataOutput) throws IOException;

	public abstract void readFitness(final EvolutionState state, final DataInput dataInput) throws IOException;
}
