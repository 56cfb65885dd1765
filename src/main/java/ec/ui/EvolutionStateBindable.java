/*
 * Lets a component attach to an evolution state and redraw.
 */
package ec.ui;

import ec.EvolutionState;

public interface EvolutionStateBindable {
    void BindEvolutionState( EvolutionState state );
    void Refresh();
}
