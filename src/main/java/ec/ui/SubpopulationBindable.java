/*
 * Lets a component attach to one subpopulation and redraw.
 */
package ec.ui;

import ec.EvolutionState;
import ec.Subpopulation;

public interface SubpopulationBindable {
    void BindSubpopulation( EvolutionState state, Subpopulation subpop );
    void Refresh();
}
