/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.MersenneTwisterFast;
import ec.util.Output;
import ec.util.ParameterDatabase;

/** Everything a run holds; subclasses run it. */
public abstract class EvolutionState
{
	public static final int C_STARTED_FRESH = 0;
	public static final int C_STARTED_FROM_CHECKPOINT = 1;

	public ParameterDatabase parameters;
	public MersenneTwisterFast[] random;
	public Output output;
	public int evalthreads = 1;
	public int breedthreads = 1;
	public int randomSeedOffset;
	public String[] runtimeArguments;
	public Object[] job;
	public String checkpointPrefix = "ec";

	public int generation;
	public int numGenerations;
	public Population population;
	public Evaluator evaluator;
	public Breeder breeder;
	public Statistics statistics;

	public abstract void run(int condition);
}
