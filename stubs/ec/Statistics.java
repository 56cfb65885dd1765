/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec;

import ec.util.Parameter;

/** Hooks called during a run; each passes on to its <base>.num-children children <base>.child.N. */
public class Statistics
{
	public Statistics[] children = new Statistics[0];

	public void setup(final EvolutionState state, final Parameter base)
	{
		children = new Statistics[state.parameters.getIntWithDefault(base.push("num-children"), null, 0)];
		for (int i = 0; i < children.length; i++)
		{
			Parameter b = base.push("child").push("" + i);
			children[i] = (Statistics) state.parameters.getInstanceForParameter(b, null, Statistics.class);
			children[i].setup(state, b);
		}
	}

	public void postEvaluationStatistics(final EvolutionState state)
	{
		for (Statistics c : children) c.postEvaluationStatistics(state);
	}

	public void finalStatistics(final EvolutionState state, int result)
	{
		for (Statistics c : children) c.finalStatistics(state, result);
	}
}
