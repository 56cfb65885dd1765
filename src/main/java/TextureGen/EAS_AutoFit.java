/*
 * Problem base for automatic fitness runs where the user never evaluates, and an optional window
 * only shows progress. setup reads showgui and waitend into static flags that gate the display
 * hooks. With showgui off, the window is never touched and userExited always reports false. When
 * the user has closed the window, every open window is disposed.
 */
package TextureGen;

import ec.EvolutionState;
import ec.util.Parameter;

import java.awt.Window;

public abstract class EAS_AutoFit extends TextureGenProblem implements
		TextureGenProblemForm {
	public static boolean ShowGUI = false;
	public static boolean WaitAtEnd = false;
	public void setup(EvolutionState state, Parameter base) {
		super.setup(state, base);
		ShowGUI = state.parameters.getBoolean(base.push("showgui"), null, false);
		WaitAtEnd = state.parameters.getBoolean(base.push("waitend"), null, false);
	}

	public boolean userCanEvaluate(EvolutionState state) {
		return false;
	}

	public void prepareToDisplayToUser(EvolutionState state) {
		if (!ShowGUI)
			return;
		TextureWindow.Instance().BindEvolutionState(state);
		TextureWindow.Instance().setVisible(true);
	}

	public void displayToUser(EvolutionState state) {
		if (!ShowGUI)
			return;
		TextureWindow.Instance().Refresh();
		// numGenerations - 1 is the last generation index, so the optional pause happens once,
		// after the final refresh.
		if (state.generation == state.numGenerations - 1) {
			if (WaitAtEnd)
				TextureWindow.Instance().WaitForUser();
		}
	}

	public void finishedDisplayToUser(EvolutionState state) {

	}

	@Override
	public boolean userExited() {
		boolean exited = false;
		if (!ShowGUI)
			return exited;
		
		exited = TextureWindow.hasUserExited();
		if (exited) {
			Window[] windows = TextureWindow.getWindows();
			for (Window w : windows) {
				w.dispose();
			}
			
			return exited;
		}
		
		return exited;
	}

}
