/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.gp;

/** Handed through eval; this project defines no automatically defined functions. */
public class ADFStack
{
}
