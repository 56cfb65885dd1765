/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.Parameter;

/** Makes new individuals and holds the breeding pipeline (<base>.pipe) and fitness (<base>.fitness). */
public abstract class Species extends Prototype
{
	public BreedingPipeline pipe_prototype;
	public Fitness f_prototype;

	public void setup(final EvolutionState state, final Parameter base)
	{
		f_prototype = (Fitness) state.parameters.getInstanceForParameter(base.push("fitness"), null, Fitness.class);
		f_prototype.setup(state, base.push("fitness"));
		pipe_prototype = (BreedingPipeline) state.parameters.getInstanceForParameter(base.push("pipe"), null, BreedingPipeline.class);
		pipe_prototype.setup(state, base.push("pipe"));
	}

	public abstract Individual newIndividual(final EvolutionState state, int thread);
}
