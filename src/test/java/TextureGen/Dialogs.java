package TextureGen;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: answers the modal dialogs that the windows open, as a user would. */
class Dialogs
{
	/** Waits for a dialog showing a message that contains text, and presses its button. */
	static void Answer(String text, String button) throws Exception
	{
		// The message is matched through String.valueOf, so a message that is not a String is
		// matched by its text form.
		JDialog d = Await(c -> c instanceof JOptionPane && String.valueOf(((JOptionPane) c).getMessage()).contains(text));
		AbstractButton b = (AbstractButton) Find(d, c -> c instanceof AbstractButton && button.equals(((AbstractButton) c).getText()));
		// The click runs on the event thread, and this waits until its handlers have run, so the
		// dialog's effect is done on return.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Waits for a file chooser and chooses file in it. */
	static void Choose(File file) throws Exception
	{
		// Await returns the dialog that holds a chooser, and Find then takes the chooser out of
		// it.
		JFileChooser chooser = (JFileChooser) Find(Await(c -> c instanceof JFileChooser), c -> c instanceof JFileChooser);
		SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
	}

	static JDialog Await(Predicate<Component> holds) throws InterruptedException
	{
		// 200 tries 50 ms apart give a dialog about ten seconds to show before the test fails.
		for (int i = 0; i < 200; i++)
		{
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && Find(w, holds) != null) return (JDialog) w;
			Thread.sleep(50);
		}
		fail("no such dialog showed");
		return null;
	}

	static Component Find(Component c, Predicate<Component> holds)
	{
		// The search is depth-first and tests a component before its children, so the first match
		// in that order wins.
		if (holds.test(c)) return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
			{
				Component found = Find(child, holds);
				if (found != null) return found;
			}
		return null;
	}
}
