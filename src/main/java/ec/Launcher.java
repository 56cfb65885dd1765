package ec;

import ec.util.MersenneTwisterFast;
import ec.util.Output;
import ec.util.Parameter;
import ec.util.ParameterDatabase;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 
 * Launcher gives the same functionality as Evolve's main method, but with a
 * class name of Launcher instead of Evolve.  It keeps the current job, total
 * number of jobs, seeds, EvolutionState and ParameterDatabase in static
 * fields so that other code can query them while or after running.
 */
public class Launcher extends Evolve
    {
    
    /**
     * Job for this current run, 0 by default.
     */
    private static int job = 0;
    /**
     * @return int the current job
     */
    public static final int GetCurrentJob(){ return job;}


    /**
     * Total number of jobs to run. Needs to be initialized to 1.
      */
    private static int numJobs = 1;
    /**
     * @return int the total number of jobs to run
     */
    public static final int GetTotalJobs(){ return numJobs;}


    /*
    * The seed used to initialize ECJ random number generation.
    */
    private static int[] seeds = null;
    /**
     * @return int[] seeds used in pseudorandom number generation, one for each thread
     */
    public static final int[] GetSeeds(){ return seeds;}

    /**
    * Global EvolutionState for ECJ evolve.
    */
    private static EvolutionState state = null;

    /**
    * Global ParameterDatabase for ECJ evolve.
    */
    private static ParameterDatabase parameters = null;
    
    /**
    * DateFormat for output messages to read timestamps.
    */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    
    
    /**
    * Use the internal parameter files to initialize the ECJ infrastructure for
    * running an optimization problem.
    */
    public static EvolutionState initialize(final ParameterDatabase parameters, final int randomSeedOffset){
        return initialize(parameters, randomSeedOffset, buildOutput());
    }

    /**
    * Use the internal parameter files to initialize the ECJ infrastructure for
    * running an optimization problem.  A helper method for initialize(final
    * ParameterDatabase parameters, final int randomSeedOffset) that allows
    * the caller to have direct control of where output text is redirected.
    */
    public static EvolutionState initialize(final ParameterDatabase parameters, final int randomSeedOffset, final Output output){
        if (parameters.getBoolean(new Parameter("silent"),null,false))
            {
            output.getLog(0).silent = true;  // STDOUT
            output.getLog(1).silent = true;  // STDERR
            }

        int breedthreads = determineThreads(output, parameters, new Parameter("breedthreads"));
        int evalthreads = determineThreads(output, parameters, new Parameter("evalthreads"));

        boolean auto = ("auto".equalsIgnoreCase(parameters.getString(new Parameter("breedthreads"),null)) ||
            "auto".equalsIgnoreCase(parameters.getString(new Parameter("evalthreads"),null)));

        // One generator per thread, sized by whichever of breed and eval threads is larger.
        MersenneTwisterFast[] random = new MersenneTwisterFast[breedthreads > evalthreads ? breedthreads : evalthreads];
        seeds = new int[random.length];
        String seedMessage = "Seed: ";
        byte[] addrs = new byte[4];
        int addr = 0;
        // The local IPv4 address is folded into the seed base so runs started at the same instant
        // on different hosts diverge; on lookup failure it stays 0.
        try { addrs = InetAddress.getLocalHost().getAddress(); 
                // The bytes are sign-extended before shifting, so values of 128 or more set the
                // upper bits too; the result is only entropy, not a usable address.
                addr = ((addrs[0] <<24)|(addrs[1]<<16)|(addrs[2]<<8)|addrs[3]); 
            }
        catch (UnknownHostException e) { } // fall through, host address is only used as seed entropy
        // Truncating nanoTime to int keeps just its low 32 bits, which change fastest.
        int time = (int) System.nanoTime();
        time = time + addr;
        for(int x=0;x<random.length;x++)
            {
            // Each thread gets base time plus its index, and the job offset spreads jobs apart by
            // random.length seeds each.
            seeds[x] = determineSeed(output, parameters,
									 new Parameter("seed").push(""+x), time+x, 
                                     random.length * randomSeedOffset, auto);
            // Identical seeds would give two threads identical random streams, so duplicates stop
            // the run.
            for ( int y=0; y < x; y++) // do not initialize with the same seed twice
                if ( seeds[x] == seeds[y] )
                    output.fatal( "seed."+x+" ("+seeds[x]+") and seed"+"."+y+" ("+seeds[y]+") ought not be the same seed.", null, null);
            random[x] = primeGenerator(new MersenneTwisterFast(seeds[x]));
            seedMessage += seeds[x] + " ";
            }
                

        EvolutionState state = null;
        // The state class comes from the "state" parameter; its fields are filled here rather than
        // through setup.
        state = (EvolutionState)(parameters.getInstanceForParameter(new Parameter("state"),null, EvolutionState.class));
		state.parameters=parameters;
        state.random = random;
        state.output = output;
        state.evalthreads = evalthreads;
        state.breedthreads = breedthreads;
        state.randomSeedOffset = randomSeedOffset;
        output.systemMessage("Threads:  breed/"+breedthreads + " eval/"+evalthreads);
        output.systemMessage(seedMessage);

        return state;
    }
    

    /**
     * Run evolve with the given command line arguments.
     */
    public static void EvolveMain(String[] args)
        {
        // If arguments contain "-help"/"-h" (any case), then echo the help
        // message and exit.
        checkForHelp(args);

        // Start Evolution
        int currentJob = 0;

        // try to restore from checkpoint
        Launcher.state = possiblyRestoreFromCheckpoint(args);

        // Evolve from checkpoint if possible
        if (state!=null)
            {
            try { 
                // the main file *must* be a checkpoint file
                if (state.runtimeArguments==null) 
                    { Output.initialError("Checkpoint completed from job started by foreign program (probably GUI).  Exiting..."); }
                args = state.runtimeArguments;
                // The checkpoint stores the job it was running, which finished during restore, so
                // work resumes with the next job.
                currentJob = ((Integer)(state.job[0])).intValue() + 1; // increment job by 1, else we repeat!
                }
            catch (Exception e) { Output.initialError("EvolutionState's jobs variable is not set up properly.  Exiting..."); }

            // A restored run finishes inside this branch, then execution falls through to start
            // any remaining jobs from freshly loaded parameters.
            state.run(EvolutionState.C_STARTED_FROM_CHECKPOINT);
			
            cleanup(state);
            }

        // INITIALIZATION
        Launcher.parameters = loadParameterDatabase(args);

        // A job number restored from a checkpoint takes priority over the current-job parameter.
        if (currentJob == 0)  // nothing previously loaded during a checkpoint
            currentJob = Launcher.parameters.getIntWithDefault(new Parameter("current-job"), null, 0);  // default is 0
        if (currentJob < 0)
            Output.initialError("The 'current-job' parameter must be >= 0 (or not exist, which defaults to 0)");

        Launcher.numJobs = Launcher.parameters.getIntWithDefault(new Parameter("jobs"), null, 1);
        if (Launcher.numJobs < 1)
            Output.initialError("The 'jobs' parameter must be >= 1 (or not exist, which defaults to 1)");

        int firstJob = currentJob;

        job = currentJob;
        while (job < Launcher.numJobs)
            {
            // Parameters are reloaded for each later job because a finished run may have altered
            // or consumed the earlier database.
            if (job != firstJob)  // reload because we cannot trust previously loaded params
                // reload the parameters since we can't trust
                // that all the old parameters got properly hit
                Launcher.parameters = loadParameterDatabase(args);

            // The job number doubles as the random seed offset, so each job gets different seeds.
            state = initialize(Launcher.parameters,job);
            state.output.systemMessage("Job: " + job);
            // Stored so that a checkpoint taken during this job can report which job to resume
            // after.
            state.job = new Object[1];
            state.job[0] = Integer.valueOf(job);
            state.runtimeArguments = args;
                
            // POST-INITIALIZATION
            if (numJobs>1)
                {
                // With several jobs, output and checkpoint files get a job prefix so they don't
                // overwrite each other.
                String jobFilePrefix = "job." + job + ".";
                state.output.setFilePrefix(jobFilePrefix);
                state.checkpointPrefix = jobFilePrefix + state.checkpointPrefix;
                }

            // RUN THE PROBLEM
            state.run(EvolutionState.C_STARTED_FRESH);
            cleanup(state);

            //Report complete time and date for each job.
            Date dateStart = new Date();
            state.output.systemMessage("Job " + String.valueOf(job) + " Completed  : " + dateFormat.format(dateStart));

            // flush any streams and other logging info
            state.output.flush();

            // FINISHED
            job += 1;
            }
        }

    /**
    * Helper method call System.exit(0) for cleanliness.
    */
    public static void Termination(){
        // Exiting explicitly ends the program even if non-daemon threads, such as GUI threads, are
        // still alive.
        System.exit(0);
    }

    /**
    * Runs EvolveMain() with the command line arguments, reports start and
    * completion times and the problem class and configuration used.
    * Uses System.exit() to terminate execution.
    */
    public static void main(String[] args) {
        Date dateStart = new Date();
        System.out.println("Launched at  : " + dateFormat.format(dateStart));

        EvolveMain(args);

        Date dateEnd = new Date();
        System.out.println("Completed at : " + dateFormat.format(dateEnd));

        // Both fields are unset if EvolveMain stopped before loading parameters, and then the
        // summary is skipped.
        if (parameters != null && state != null) {
            //Includes the package in the name of the class.
            String prob = state.evaluator.p_problem.getClass().getCanonicalName();
            String conf = parameters.getLabel();
            System.out.println("Completed problem [" + prob + "] configured with [" + conf + "]");
        }

        Termination();
    }
}
