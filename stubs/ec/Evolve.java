/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.MersenneTwisterFast;
import ec.util.Output;
import ec.util.Parameter;
import ec.util.ParameterDatabase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Static helpers that start a run from the command line: -file F and repeated -p key=value. */
public class Evolve
{
	/** Prints the usage and exits when the arguments hold -help or -h. */
	public static void checkForHelp(String[] args)
	{
		for (String a : args)
			if (a.equalsIgnoreCase("-help") || a.equalsIgnoreCase("-h"))
			{
				System.err.println("Format: java ec.Launcher -file FILE [-p key=value]...");
				System.exit(0);
			}
	}

	/** Checkpoints are not rebuilt in this stand-in: null, or an error when one is asked for. */
	public static EvolutionState possiblyRestoreFromCheckpoint(String[] args)
	{
		// ECJ restores the run from the file named after -checkpoint instead of stopping.
		for (String a : args)
			if (a.equalsIgnoreCase("-checkpoint"))
				Output.initialError("Restoring from a checkpoint is not available.");
		return null;
	}

	/** Flushes and closes the run's logs. */
	public static void cleanup(EvolutionState state)
	{
		state.output.close();
	}

	public static ParameterDatabase loadParameterDatabase(String[] args)
	{
		File file = null;
		List<String> overrides = new ArrayList<String>();
		for (int i = 0; i < args.length - 1; i++)
		{
			if (args[i].equals("-file")) file = new File(args[++i]);
			else if (args[i].equals("-p")) overrides.add(args[++i]);
		}
		if (file == null) Output.initialError("No parameter file was given (-file FILE).");
		try { return new ParameterDatabase(file, overrides.toArray(new String[0])); }
		catch (IOException e) { Output.initialError("Cannot read the parameter file " + file + ": " + e); return null; }
	}

	/** A thread count: a number of at least 1, "auto" for one per processor, 1 when absent. */
	public static int determineThreads(Output output, ParameterDatabase parameters, Parameter p)
	{
		String v = parameters.getString(p, null);
		if (v == null) return 1;
		if (v.equalsIgnoreCase("auto")) return Runtime.getRuntime().availableProcessors();
		int n = parameters.getIntWithDefault(p, null, 1);
		if (n < 1) output.fatal("Thread count must be at least 1, or auto.", p);
		return n;
	}

	/** A seed: the number given, or the time when absent or "time"; plus the offset. */
	public static int determineSeed(Output output, ParameterDatabase parameters, Parameter p, long currentTime, int offset, boolean auto)
	{
		String v = parameters.getString(p, null);
		if (v == null || v.equalsIgnoreCase("time")) return (int) currentTime + offset;
		return parameters.getIntWithDefault(p, null, 0) + offset;
	}

	/** Draws from a new generator a while, so runs with near seeds part ways. */
	public static MersenneTwisterFast primeGenerator(MersenneTwisterFast generator)
	{
		for (int i = 0; i < 1000; i++) generator.nextInt();
		return generator;
	}

	public static Output buildOutput() { return new Output(); }
}
