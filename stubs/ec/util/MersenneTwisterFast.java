/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.util;

import java.util.Random;

/** The per-thread random generator; it hands on to java.util.Random. */
public class MersenneTwisterFast extends Random
{
	public MersenneTwisterFast() { super(); }

	/**
	 * A seed gives java.util.Random's sequence here, not ECJ's Mersenne Twister one.
	 */
	public MersenneTwisterFast(long seed) { super(seed); }
}
