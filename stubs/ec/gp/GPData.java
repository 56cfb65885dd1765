/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp;

import ec.Prototype;

/** The value that nodes write during eval. */
public abstract class GPData extends Prototype
{
	/** Copies this value into other. */
	public abstract void copyTo(final GPData other);
}
