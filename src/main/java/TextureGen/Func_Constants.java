/*
 * Constant leaf nodes for GP trees. Each nested subclass overrides only getValue, and sometimes
 * toString. The shared eval writes that value into the MultiData passed down the tree. The nodes
 * take no children, report themselves as not volatile, and simplify to themselves.
 */
package TextureGen;

import ec.EvolutionState;
import ec.Problem;
import ec.gp.ADFStack;
import ec.gp.GPData;
import ec.gp.GPIndividual;
import ec.gp.GPNode;
import ec.gp.SimplifyableGPNode;

public abstract class Func_Constants extends GPNode implements SimplifyableGPNode {
	public boolean IsVolatile() {
		return false;
	}
	/**
	 * A constant cannot be reduced further, so the node is its own replacement.
	 */
	public GPNode GetSimplifiedReplacement(EvolutionState state) {
		return this;
	}
	
	
	public static class Zero extends Func_Constants {
		public double getValue() {return 0.0;}
	}
	public static class Half extends Func_Constants {
		public double getValue() {return 0.5;}
	}
	public static class One extends Func_Constants {
		public double getValue() {return 1.0;}
	}
	public static class Two extends Func_Constants {
		public double getValue() {return 2.0;}
	}
	public static class Pi extends Func_Constants {
		public double getValue() {return Math.PI;}
		public String toString() {
			return "Pi";
		}
	}
	public static class Tau extends Func_Constants {
		public double getValue() {return 2.0*Math.PI;}
		public String toString() {
			return "Tau";
		}
	}
	
	public static class E extends Func_Constants { 
		public double getValue() {return Math.E;} 
		public String toString() {
			return "E";
		}
	}
	public static class Ratio_Golden extends Func_Constants { 
		/**
		 * Golden ratio, (1 + sqrt 5) / 2.
		 */
		public double getValue() {return 1.61803398874989484820;} 
		public String toString() {
			return "R_Au";
		}
	}
	public static class Ratio_Silver extends Func_Constants{ 
		/**
		 * Silver ratio, 1 + sqrt 2.
		 */
		public double getValue() {return 2.41421356237309504880;} 
		public String toString() {
			return "R_Ag";
		}
	}
   

		public int expectedChildren()
		{
			return 0;
		}
		
		/**
		 * Base value that each nested constant overrides; the outer class is abstract, so it is
		 * reached only through a subclass.
		 */
		public double getValue() {return 0.0;}
		
		/**
		 * Subclasses without their own toString print the number, so Half shows as 0.5 and Two as
		 * 2.0.
		 */
		public String toString() {
			return String.valueOf(getValue());
		}
		
		@Override
		
		public void eval(final EvolutionState state,
				final int thread,
				final GPData input,
				final ADFStack stack,
				final GPIndividual individual,
				final Problem problem)
		{
			// The input must be a MultiData, or the cast throws ClassCastException.
			MultiData rd = ((MultiData)input);
			rd.SetTo(getValue());
		}
	
}
