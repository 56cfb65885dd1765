/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.util;

/** Thrown by Output.fatal and Output.initialError: it stops the run with the message. */
public class OutputException extends RuntimeException
{
	public OutputException(String message) { super(message); }
}
