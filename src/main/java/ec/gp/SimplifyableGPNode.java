package ec.gp;

import ec.EvolutionState;
import ec.Problem;

/**
 * Allows a user-defined function set to perform algebraic simplifications when possible, 
 * by returning the "simplest" GPNode possible upon a call to GetSimplifiedReplacement.
 */

public interface SimplifyableGPNode extends GPNodeParent
{
	/**
	 * Gets whether the current breed tree branch is volatile in the sense that it cannot
	 * be simplified.
	 * @return Whether the branch is volatile.
	 */
	
	public boolean IsVolatile();
	
	/**
	 * Notifies the GPNode to perform algebraic simplifications below itself and return
	 * the resulting GPNode.
	 * @param state EvolutionState to evaluate on.
	 * @return Simplified GPNode below and including this node.
	 */
	
	public GPNode GetSimplifiedReplacement(EvolutionState state);
	
	/**
	 * Static class for implementations of the SimplifyableGPNode interface. 
	 */
	
	public class SimplifyableGPNodeImpl
	{
		/**
		 * Simplifies every tree of a copy of the given individual.
		 * @param state The population state.
		 * @param indv The GP individual.
		 * @return A new simplified GP individual, this is not a modifier...
		 */
		
		public static GPIndividual GetSimplifiedReplacement(EvolutionState state, GPIndividual indv) 
		{
			// Each tree root is replaced on this clone, so the individual passed in keeps its
			// original trees.
			GPIndividual ind = (GPIndividual)indv.clone();
			
			// Go through each tree and simplify:
			for (int i = 0; i < ind.trees.length; i++)
			{
				ind.trees[i].child = GetSimplifiedReplacement(state, ind.trees[i].child);
			}
		
			return ind;
		}
		
		/**
		 * Simplifies a copy of the given GP tree.
		 * @param state EvolutionState to evaluate on.
		 * @param t Root of the GP tree to simplify; it is not modified.
		 * @return Simplified GPNode below and including this node.
		 */
		
		public static GPNode GetSimplifiedReplacement(EvolutionState state, GPNode t) 
		{
			if (t == null) { return null; }
			
			// Every node visited is cloned before its children are replaced, so the input tree is
			// never changed.
			GPNode root = (GPNode)t.clone();
			
			// Assume the node is non-volatile unless one or more of it's children are;
			// Simplified node replacement trees must have only fixed values as leaf-nodes
			// or be derived from non-volatile functions...
			boolean NonVolatile = true;
			// A node that is not simplifyable, or that reports itself volatile, is never folded
			// into a fixed value.
			if (!(root instanceof SimplifyableGPNode) || ((SimplifyableGPNode)root).IsVolatile()) { NonVolatile = false; }
			
			for(int i = 0; i < root.children.length; i++)
			{
				GPNode child = root.children[i];
				
				// Try to simplify the child...
				root.children[i] = GetSimplifiedReplacement(state, child);
				// This checks the child as it was before simplification, so a volatile child
				// blocks folding even if its subtree reduced to a FixedValue.
				if (!(child instanceof SimplifyableGPNode) || ((SimplifyableGPNode)child).IsVolatile())
				{
					NonVolatile = false;
				}
			}
			
			// Try to simplify the root if all children are non-volatile.
			//
			// -> Note: the eval method is only called when all children are of instance:
			//
			//          1) FixedNodes, or
			//          2) SimplifyableNodes, and eventually resolves to a fixed value.
			//
			if (NonVolatile == true)
			{
				// Any failure during trial evaluation is swallowed, and the cloned subtree is
				// returned unfolded.
				try
				{
					// Try to evaluate the node...
					GPProblem prob = (GPProblem)state.evaluator.p_problem;
					GPData 		 input = (GPData)prob.input.clone();
					
					// Thread 0 is used and the stack, individual and problem are all null, so only
					// nodes whose eval ignores these arguments can fold.
					root.eval(state, 0, input, null, null, null);
					
					// Set the root as a fixed value...
					root = new FixedValue(input);
				}
				catch(Exception ex)
				{
					
				}
			}
			
			return root;
		}
	}
	
	/**
	 * Describes a FixedValue GPNode located in a GPTree.
	 */
	
	public class FixedValue extends GPNode implements SimplifyableGPNode
	{
		/**
		 * Stays null after the no-argument constructor, and toString and eval then throw.
		 */
		public GPData Value;
		
		public FixedValue()
		{
			
		}
		
		public FixedValue(GPData val)
		{
			Value = val;
		}
		
		public String toString()							{ return "[" + Value.toString() + "]"; }
		
		public void eval(final EvolutionState state,
                        final int thread,
                        final GPData input,
                        final ADFStack stack,
                        final GPIndividual individual,
                        final Problem problem)				{ Value.copyTo(input); }
		
		public boolean IsVolatile()							{ return false; }
		public GPNode GetSimplifiedReplacement(EvolutionState state) { return this; }
	}
}
