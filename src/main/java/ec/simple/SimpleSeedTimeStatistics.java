/*
 * Logs the launch time, each random seed and, at the end, the completion time and elapsed
 * duration. Setup opens an optional log file, records the start time and prints the seeds.
 * finalStatistics takes the end time and prints the difference from the start, so setup must run
 * first for dateStart to be set.
 */
package ec.simple;

import ec.EvolutionState;
import ec.Launcher;
import ec.Statistics;
import ec.util.Parameter;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

public class SimpleSeedTimeStatistics extends Statistics
{
    /**
     * Parameter naming the statistics log file
     */
    public static final String P_STATISTICS_FILE = "file";

    /**
     * Output log index; it stays 0 when no file parameter is given, so messages go to log 0.
     */
    public int statisticslog = 0;
    
    private Date dateStart = null;
    private Date dateEnd = null;
    
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    public void setup(final EvolutionState state, final Parameter base)
    {
        super.setup(state,base);
        File statisticsFile = state.parameters.getFile(base.push(P_STATISTICS_FILE),null);
        
        // A missing file parameter is not an error; only a failure to create the log is fatal.
        if (statisticsFile!=null) try
                                      {
                                          statisticslog = state.output.addLog(statisticsFile,false,false);
                                      }
            catch(IOException i)
                {
                    state.output.fatal("An IOException occurred while trying to create the log " + statisticsFile + ":\n" + i);
                }
        
        this.dateStart = new Date();
        state.output.println("Launched at  : " + dateFormat.format(this.dateStart), statisticslog );

	// Expects GetSeeds to hold at least one entry per random generator, as the loop indexes seeds
	// by the generator count.
	int[] seeds = Launcher.GetSeeds();
        for( int i = 0; i < state.random.length ; ++i )
            state.output.println("Seed " + i + " State : " + seeds[i], statisticslog );
    }
    
    @Override
    public void finalStatistics(EvolutionState state, int result) 
    {
        super.finalStatistics(state, result);
        
        this.dateEnd = new Date();
        state.output.println("Completed at : " + dateFormat.format(this.dateEnd), statisticslog );
        
        // Duration prints in ISO-8601 form, so 90 seconds appears as PT1M30S.
        Duration duration = Duration.between(this.dateStart.toInstant(), this.dateEnd.toInstant());
        state.output.println("Elapsed time : " + duration.toString(), statisticslog );
    }
}
