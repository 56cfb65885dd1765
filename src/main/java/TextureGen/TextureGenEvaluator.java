package TextureGen;

import ec.Evaluator;
import ec.EvolutionState;
import ec.simple.SimpleEvaluator;
import ec.util.Parameter;

/**
 * Wraps normal fitness evaluation with a display step in which the user can assign fitness
 * interactively.
 */
public class TextureGenEvaluator extends SimpleEvaluator {

	/**
	 * Defaults to this, which Base_EvaluatePopulation treats as having no separate base evaluator.
	 */
	public Evaluator BaseEvaluator = this;
	public static String P_BASEEVAL = "base";
	public static String P_USEBASE = "usebase";

	/**
	 * The run ends only when the user exits, not when fitness reaches an ideal value.
	 */
	public boolean runComplete(EvolutionState state) 
	{
		// If the user exited the last run
		return ((TextureGenProblemForm)p_problem).userExited();
	}

	@Override
	public void setup(EvolutionState state, Parameter base)
	{
		super.setup(state,base);

		if (!(p_problem instanceof TextureGenProblemForm))
		{
			state.output.fatal(this.getClass() + " used, but the Problem is not of TextureGenProblemForm", base.push("problem"));
		}
		
		Boolean useBase = state.parameters.getBoolean(base.push(P_USEBASE), null, false);

		if (useBase)
		{
			BaseEvaluator = (Evaluator)(state.parameters.getInstanceForParameter(base.push(P_BASEEVAL),null,Evaluator.class));
			// The base evaluator is set up under this evaluator's own parameter base, so both read
			// the same keys.
			BaseEvaluator.setup(state, base);
		}
	}
	
	public void Base_EvaluatePopulation(EvolutionState state)
	{
		// Use the base evaluator
		if (BaseEvaluator != null && BaseEvaluator != this)
			BaseEvaluator.evaluatePopulation(state);
		else // If none was given, we'll just call simples evaluate (which computes the fitness)
			super.evaluatePopulation(state);
	}
	
	@Override
	public void evaluatePopulation(EvolutionState state) 
	{
		// This cast is safe here because setup already failed fatally on any other problem type.
		TextureGenProblemForm prob = ((TextureGenProblemForm)p_problem);
		
		// Open windows and image's the user can manipulate
		prob.prepareToDisplayToUser(state);
		
		// Need to evaluate the fitness for the Genetic process
		Base_EvaluatePopulation(state);
		
		// Draw stuff to the user for them to assign the fitness
		prob.displayToUser(state);
		
		// Do anything necessary after the display loop
		prob.finishedDisplayToUser(state);
	}

}
