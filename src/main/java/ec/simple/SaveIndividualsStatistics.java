/*
 * Writes individuals as binary files into a configured directory, every modulus generations and at
 * the end of the run. At setup the modulus, directory and onlybest settings are read, and the
 * directory is made absolute. After each evaluation, postEvaluationStatistics decides whether the
 * generation is due, and finalStatistics always saves. SaveIndividuals scans each subpopulation
 * once, writing every individual unless only the best is wanted, then writing that subpopulation's
 * best.
 */
package ec.simple;

import ec.EvolutionState;
import ec.Individual;
import ec.Launcher;
import ec.Statistics;
import ec.util.Parameter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;

/**
 * Save individuals statistics
 * Saves individuals to files every <i>n</i> generations.
 * 
 */
public class SaveIndividualsStatistics extends Statistics
{
    /**
     * Save period in generations; zero or a negative value turns periodic saving off, leaving only
     * the final save.
     */
    public int modulus;
    /**
     * Target directory; the empty default resolves to the current working directory once setup
     * makes it absolute.
     */
    public String directory;
    /**
     * When true, only one best file per subpopulation is written and individual files are skipped.
     */
    public boolean onlybest;
    
    {
        modulus = 0;
        directory = "";
        onlybest = false;
    }
    
    public void setup(final EvolutionState state, final Parameter base)
    {
        super.setup(state,base);
                
        // The field initializer values serve as defaults when a parameter is absent.
        modulus = state.parameters.getIntWithDefault
            (base.push("modulus"),null,modulus);
        
        directory = state.parameters.getStringWithDefault
            (base.push("dir"),null, directory);
        
        onlybest = state.parameters.getBoolean
                (base.push("onlybest"),null,onlybest);
        
        // Made absolute once here, so every file written later shares one base even if the working
        // directory is read differently later.
        directory = Paths.get(directory).toAbsolutePath().toString();
    }

    public void postEvaluationStatistics(final EvolutionState state)
    {
        super.postEvaluationStatistics(state);
        
        // With modulus 5 and 20 generations this is true at generations 0, 5, 10, 15; generation
        // 19 is then stopped by the next check.
        boolean doit = (modulus > 0 && state.generation % modulus ==0);
        
        // on last generation?
        if (state.generation >= state.numGenerations - 1)
            return;
        
        // nothing to do?
        if (!doit) return;
        
        // The last generation is skipped above because finalStatistics saves unconditionally.
        SaveIndividuals(state);
    }
    
    @Override
    public void finalStatistics(final EvolutionState state, int result) {
        super.finalStatistics(state, result);
	SaveIndividuals(state);
    }
    
    /**
     * Files are named job, generation, subpopulation and index (or best), so a later save of the
     * same generation overwrites an earlier one.
     */
    public void SaveIndividuals(final EvolutionState state)
    {
        String filename = null;
        File outFile = null;
        FileOutputStream outStream = null;
        DataOutputStream dataOutput = null;
        int popCount = state.population.subpops.length;
        for(int s = 0; s < popCount; s++) {
            Individual best = null;
            
            int indCount = state.population.subpops[s].individuals.length;
            for(int i = 0; i < indCount; i++) {
                Individual ind = state.population.subpops[s].individuals[i];
                
                // Ties keep the earlier individual, since only a strictly better fitness replaces
                // best.
                if(best == null || ind.fitness.betterThan(best.fitness))
                    best = ind;
                
                // Placed after the best-tracking step so the best is still found when individual
                // files are skipped.
                if(onlybest)
                    continue;
                
                // For generation 3, subpopulation 1, individual 7 this gives
                // job<n>-gen3-pop1-ind7.ind.
                filename = "job" + Launcher.GetCurrentJob() +
                       "-" + "gen" + state.generation +
                       "-" + "pop" + s +
                       "-" + "ind" + i + ".ind";
                outFile = new File(directory,filename);
                try 
                {
                    outStream = new FileOutputStream(outFile);
                    dataOutput = new DataOutputStream(outStream);
                    ind.writeIndividual(state, dataOutput);
                    outStream.flush();
                } 
                catch(IOException e) 
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Closing the underlying stream also ends the DataOutputStream wrapper; an
                    // error here is only printed, and the loop carries on.
                    try { if (outStream != null) outStream.close(); } catch(IOException e) { e.printStackTrace(); }
                }
            }
            
            // Written after the scan so best reflects the whole subpopulation.
            filename = "job" + Launcher.GetCurrentJob() +
                       "-" + "gen" + state.generation +
                       "-" + "pop" + s +
                       "-" + "best" + ".ind";
            outFile = new File(directory,filename);
            try 
            {
                outStream = new FileOutputStream(outFile);
                dataOutput = new DataOutputStream(outStream);
                best.writeIndividual(state, dataOutput);
                outStream.flush();
            }
            catch(IOException e) 
            {
                    e.printStackTrace();
            }
            finally
            {
                try { if (outStream != null) outStream.close(); } catch(IOException e) { e.printStackTrace(); }
            }
        }
    }
}
