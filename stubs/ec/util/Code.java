/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.util;

/** Text encoding of values for fitness printouts. */
public class Code
{
	/** A double as text that reads back to the same value. */
	public static String encode(double d) { return "d|" + Double.toString(d) + "|"; }
}
