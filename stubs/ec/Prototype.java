/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.Parameter;

/** An object set up from the parameters and copied by clone. */
public abstract class Prototype implements Cloneable
{
	/**
	 * Does nothing here; in ECJ, Prototype is an interface whose classes each define setup.
	 */
	public void setup(final EvolutionState state, final Parameter base) { }

	/** The base named after the class, e.g. CrossoverPipeline. */
	public Parameter defaultBase() { return new Parameter(getClass().getSimpleName()); }

	public Object clone()
	{
		try { return super.clone(); }
		catch (CloneNotSupportedException e) { throw new InternalError(e); }
	}
}
