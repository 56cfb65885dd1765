/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.util;

/** A dotted parameter name such as pop.subpop.0.size. */
public class Parameter
{
	final String name;

	public Parameter(String name) { this.name = name; }

	/** The name with one more dotted part. */
	public Parameter push(String part) { return new Parameter(name + "." + part); }

	public String toString() { return name; }
}
