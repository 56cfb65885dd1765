package ec.multiobjective;

import ec.Individual;

import java.util.Comparator;

/**
 * A comparator (to use with any Individual sorting method), for sorting individuals by a specific Multi-Objective
 * evaluation index.
 */

public class MultiObjectiveIndividualComparator implements Comparator<Individual> 
{
	public int 		obj_idx = 0;
	public boolean	desc    = false;
	
	/**
	 * Contructs a new instance of a comparator which compares Individual[]s by a specific MOFC Objective.
	 * @param obj_idx Objective to compare on.
	 * @param descending Sort normally or descendingly?
	 */
	
	public MultiObjectiveIndividualComparator(int obj_idx, boolean descending)
	{
	   this.obj_idx = obj_idx;
	   this.desc 	= descending; 
	}
	
	/**
	 * Compares two objects in terms of their corresponding multi-objective scores.
	 * @param i1 Object to compare first.
	 * @param i2 Object to compare second.
	 * @return Whether i1 is worth [-1: Less, 0: Equal, 1: More] than i2.
	 */
	
    @Override
	public int compare(Individual i1, Individual i2) 
    {
		MultiObjectiveFitness f1 = (MultiObjectiveFitness)(i1.fitness);
		MultiObjectiveFitness f2 = (MultiObjectiveFitness)(i2.fitness);
						
		//-------------------------------------------------------------------
		//   Compare the objective scores.
		//-------------------------------------------------------------------

		double o1 = f1.getObjective(obj_idx);
		double o2 = f2.getObjective(obj_idx);
		
		// Equal scores return 0 before the direction flags apply; a NaN score never equals
		// anything, so it sorts by the flags alone.
		if (o1 == o2) { return 0; }
		
		// The direction is read from the first individual's fitness alone, on the assumption that
		// both share it.
		boolean maximize = f1.maximize[obj_idx];
		boolean gt = (o1 > o2);
		// Each XOR flips the order: for a minimized objective with desc, o1 = 2 and o2 = 1 flip
		// twice, giving 1.
		gt  ^= !maximize;
		gt  ^= desc;
		
		return (gt ? 1 : -1);
	}
}
