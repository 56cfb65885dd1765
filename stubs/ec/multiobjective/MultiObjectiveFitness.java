/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.multiobjective;

import ec.EvolutionState;
import ec.Fitness;
import ec.util.Parameter;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Several objectives: <base>.num-objectives of them, each maximized or not by <base>.maximize.N,
 * else <base>.maximize (default false, minimized).
 */
public abstract class MultiObjectiveFitness extends Fitness
{
	public double[] objectives = new double[1];
	public boolean[] maximize = new boolean[1];

	/**
	 * This stub reads only num-objectives and maximize, while ECJ's class also reads lower and
	 * upper bounds for each objective.
	 */
	public void setup(final EvolutionState state, final Parameter base)
	{
		int n = state.parameters.getIntWithDefault(base.push("num-objectives"), null, 1);
		if (n < 1) state.output.fatal("The number of objectives must be at least 1.", base.push("num-objectives"));
		objectives = new double[n];
		maximize = new boolean[n];
		boolean all = state.parameters.getBoolean(base.push("maximize"), null, false);
		for (int i = 0; i < n; i++)
			maximize[i] = state.parameters.getBoolean(base.push("maximize").push("" + i), null, all);
	}

	public double getObjective(int i) { return objectives[i]; }

	public void setObjectives(final EvolutionState state, double[] newObjectives)
	{
		if (newObjectives.length != objectives.length)
			state.output.fatal("Got " + newObjectives.length + " objectives where " + objectives.length + " are set up.");
		objectives = newObjectives.clone();
	}

	public Object clone()
	{
		MultiObjectiveFitness f = (MultiObjectiveFitness) super.clone();
		f.objectives = objectives.clone();
		return f;
	}

	public void writeFitness(final EvolutionState state, final DataOutput dataOutput) throws IOException
	{
		dataOutput.writeInt(objectives.length);
		for (double o : objectives) dataOutput.writeDouble(o);
	}

	public void readFitness(final EvolutionState state, final DataInput dataInput) throws IOException
	{
		objectives = new double[dataInput.readInt()];
		for (int i = 0; i < objectives.length; i++) objectives[i] = dataInput.readDouble();
	}
}
