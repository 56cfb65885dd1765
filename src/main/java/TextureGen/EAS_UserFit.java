/*
 * Interactive problem where the user judges fitness. The window is bound to the evolution state
 * and shown, and each display refresh then blocks in WaitForUser until the user acts. On exit, the
 * detail window is disposed before the exit is reported.
 */
package TextureGen;

import ec.EvolutionState;

public class EAS_UserFit extends TextureGenProblem implements TextureGenProblemForm {
	public boolean userCanEvaluate(EvolutionState state) {
		return true;
	}

	public void prepareToDisplayToUser(EvolutionState state) {
		TextureWindow.Instance().BindEvolutionState(state);
		TextureWindow.Instance().setVisible(true);
	}

	public void displayToUser(EvolutionState state) {
		TextureWindow.Instance().Refresh();
		TextureWindow.Instance().WaitForUser();
	}

	public void finishedDisplayToUser(EvolutionState state) {
		
	}
	
	@Override
	public boolean userExited() {
		boolean exited = TextureWindow.hasUserExited();
		if (exited) {
			TextureWindowDetailWindow.GetWindow().dispose();
		}
		return exited;
	}

}
