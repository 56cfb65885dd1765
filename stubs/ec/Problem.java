/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

/** What evaluates individuals; one is set up per evaluator. */
public abstract class Problem extends Prototype
{
}
