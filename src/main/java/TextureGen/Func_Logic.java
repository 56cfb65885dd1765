/*
 * Boolean operator nodes for GP trees, all evaluated through one shared MultiData. A node
 * evaluates a child into the same input object, reads the boolean with GetB, and only then
 * evaluates the next child, so each result is captured before the object is reused. The binary
 * operators always evaluate both children, while IF evaluates only the branch it picks.
 * Simplification of every operator is handed to SimplifyableGPNodeImpl.
 */
package TextureGen;

import ec.EvolutionState;
import ec.Problem;
import ec.gp.ADFStack;
import ec.gp.GPData;
import ec.gp.GPIndividual;
import ec.gp.GPNode;
import ec.gp.SimplifyableGPNode;

public abstract class Func_Logic extends GPNode implements SimplifyableGPNode {
    public boolean IsVolatile() {
        return false;
    }
    
  
	/**
	 * The replacement is chosen by the shared helper, not per operator.
	 */
	public GPNode GetSimplifiedReplacement(EvolutionState state) {
		return SimplifyableGPNodeImpl.GetSimplifiedReplacement(state, this);
	}



	public static class TRUE extends Func_Logic
    {
		public String toString()  { return "TRUE";  }

		public int expectedChildren()	{ return 0; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			// No children are read; whatever the object held before is replaced with true.
			MultiData rd = ((MultiData) input);
			rd.SetTo(true);
		}
        
        
    }
    
    public static class FALSE extends Func_Logic
    {
		public String toString()  { return "FALSE";  }

		public int expectedChildren()	{ return 0; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			
			// Like TRUE, this leaf replaces the current value without evaluating anything.
			MultiData rd = ((MultiData) input);
			rd.SetTo(false);
		}
 
    }
    
    public static class NOT extends Func_Logic
    {
		public String toString()  { return "NOT";  }

        
        public int expectedChildren()	{ return 1; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			MultiData rd = ((MultiData) input);
			// The child writes its result into input, which is the very object rd refers to.
			children[0].eval(state, thread, input, stack, individual, problem);
			// The child's value is read before negation, since rd is both operand and output.
			boolean val = rd.GetB();
			rd.SetTo(!val);
		}

    }
    
    public static class AND extends Func_Logic
    {
		public String toString()  { return "AND";  }

        public int expectedChildren()	{ return 2; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			MultiData rd = ((MultiData) input);
			// The left child runs first, and its value is saved in v1 before the right child
			// reuses the same object.
			children[0].eval(state, thread, input, stack, individual, problem);
			boolean v1 = rd.GetB();
			children[1].eval(state, thread, input, stack, individual, problem);
			boolean v2 = rd.GetB();
			// Non-short-circuit &: both children have already run, even when v1 is false.
			rd.SetTo(v1 & v2);
		}
    }
    
    public static class OR extends Func_Logic
    {
		public String toString()  { return "OR";  }

        public int expectedChildren()	{ return 2; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			MultiData rd = ((MultiData) input);
			// Both children run even when v1 is already true; | only combines the two stored
			// values.
			children[0].eval(state, thread, input, stack, individual, problem);
			boolean v1 = rd.GetB();
			children[1].eval(state, thread, input, stack, individual, problem);
			boolean v2 = rd.GetB();
			rd.SetTo(v1 | v2);
		}
    }
    
    public static class NAND extends Func_Logic
    {
		public String toString()  { return "NAND";  }

        public int expectedChildren()	{ return 2; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			MultiData rd = ((MultiData) input);
			children[0].eval(state, thread, input, stack, individual, problem);
			boolean v1 = rd.GetB();
			children[1].eval(state, thread, input, stack, individual, problem);
			boolean v2 = rd.GetB();
			// With v1 and v2 both true the result is false; any false input gives true.
			rd.SetTo(!(v1 & v2));
		}
    }
    
    public static class XOR extends Func_Logic
    {
		public String toString()  { return "XOR";  }

        public int expectedChildren()	{ return 2; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			MultiData rd = ((MultiData) input);
			children[0].eval(state, thread, input, stack, individual, problem);
			boolean v1 = rd.GetB();
			children[1].eval(state, thread, input, stack, individual, problem);
			boolean v2 = rd.GetB();
			// Exclusive or spelled out: true when exactly one input is true, so true and false
			// gives true, while true and true gives false.
			rd.SetTo((v1 | v2) & !(v1 & v2));
		}
    }
    
    public static class IMPLIES extends Func_Logic
    {
		public String toString()  { return "IMPL";  }

        public int expectedChildren()	{ return 2; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			MultiData rd = ((MultiData) input);
			children[0].eval(state, thread, input, stack, individual, problem);
			boolean v1 = rd.GetB();
			children[1].eval(state, thread, input, stack, individual, problem);
			boolean v2 = rd.GetB();
			// Material implication: false only when v1 is true and v2 is false. With v1 false the
			// result is true whatever v2 is, although v2 was still evaluated.
			rd.SetTo(v1 ? v2 : true);
		}
    }
    
    
    public static class IF extends Func_Logic
    {
		public String toString()  { return "IF";  }

        public int expectedChildren()	{ return 3; }

		@Override
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem) {
			MultiData rd = ((MultiData) input);
			// The condition is evaluated and read first, because the chosen branch writes into the
			// same object.
			children[0].eval(state, thread, input, stack, individual, problem);
			boolean cond = rd.GetB();
			// Only one branch runs: children[1] when cond is true, otherwise children[2].
			children[cond ? 1 : 2].eval(state, thread, input, stack, individual, problem);
			// The branch's value is read back as a boolean and written again as this node's
			// output.
			boolean v = rd.GetB();
			rd.SetTo(v);
		}
    }
    
    

}
