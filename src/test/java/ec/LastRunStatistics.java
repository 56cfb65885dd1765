package ec;

import ec.simple.SimpleSeedTimeStatistics;
import ec.util.Parameter;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: the run's seed and time statistics, which also keep the state of the last run
 * set up, and a start of ec.Launcher with a params file, outputs in a folder and overrides.
 */
public class LastRunStatistics extends SimpleSeedTimeStatistics
{
	/**
	 * This is volatile because the run thread writes it while the test thread polls it.
	 */
	public static volatile EvolutionState State;

	public void setup(final EvolutionState state, final Parameter base)
	{
		super.setup(state, base);
		// State is set at setup, so it holds the latest run's state even if that run fails later.
		State = state;
	}

	/** Runs Launcher.EvolveMain on the params file with outputs in out and -p overrides. */
	public static EvolutionState Run(String params, Path out, String... overrides)
	{
		// The stat parameter is replaced so that this class collects the statistics and records
		// the state. Both child statistics write into out.
		List<String> args = new ArrayList<String>(Arrays.asList("-file", params,
				"-p", "stat=ec.LastRunStatistics", "-p", "stat.file=" + out.resolve("run.stat"),
				"-p", "stat.child.0.dir=" + out, "-p", "stat.child.1.dir=" + out));
		for (String o : overrides) { args.add("-p"); args.add(o); }
		Launcher.EvolveMain(args.toArray(new String[0]));
		// If this run never reached setup, this is still the previous run's state.
		return State;
	}
}
