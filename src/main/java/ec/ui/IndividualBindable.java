/*
 * Lets a component attach to one individual and redraw.
 */
package ec.ui;

import ec.EvolutionState;
import ec.Individual;

public interface IndividualBindable {
    void BindIndividual( EvolutionState state, Individual individual );
    void Refresh();
}
