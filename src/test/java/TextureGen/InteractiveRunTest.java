/*
 * Drives one interactive run on its own thread, while the test thread waits until the run is
 * parked in WaitForUser and then works the window on the Swing event thread.
 * LastRunStatistics.State, set when the statistics are set up, is how both threads share the run's
 * generation, population, breeder and evaluator. The test rates the individuals, changes elitism
 * and pipe shares, and presses Continue. At the next pause it checks the fitness, elite and
 * probabilities that took effect. It then closes the window through its confirmation dialog and
 * checks that the run ended and wrote its files.
 */
package TextureGen;

import static org.junit.jupiter.api.Assertions.*;

import ec.EvolutionState;
import ec.Individual;
import ec.LastRunStatistics;
import ec.gp.koza.KozaFitness;
import ec.simple.SimpleBreeder;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InteractiveRunTest
{
	/**
	 * JUnit gives each test a fresh temporary folder, which Run passes on as the output directory
	 * for the statistics.
	 */
	@TempDir Path out;

	/** Waits until the run is parked in WaitForUser at the given generation (it may wait elsewhere on the way). */
	static void AwaitUser(Thread run, int generation) throws InterruptedException
	{
		// Polls up to 400 times with a 50 ms sleep, about 20 seconds, before failing.
		for (int i = 0; i < 400; i++)
		{
			EvolutionState s = LastRunStatistics.State;
			// Matching WaitForUser on the live stack tells the pause for the user apart from any
			// other WAITING state of the thread.
			boolean parked = Arrays.stream(run.getStackTrace()).anyMatch(e -> e.getMethodName().equals("WaitForUser"));
			// State is null until the statistics are set up, and all three conditions must hold in
			// the same poll.
			if (run.getState() == Thread.State.WAITING && parked && s != null && s.generation == generation) return;
			Thread.sleep(50);
		}
		fail("the run did not wait for the user at generation " + generation);
	}

	/**
	 * Turns each tree into text so that two individuals can be compared by genome rather than by
	 * identity.
	 */
	static String Trees(Individual ind)
	{
		return Arrays.toString(Arrays.stream(((TextureIndividual) ind).trees).map(t -> TreeText(t.child)).toArray());
	}

	/**
	 * Writes the node, then each child in parentheses, depth first: a node A with leaves B and C
	 * gives "A (B) (C)".
	 */
	static String TreeText(ec.gp.GPNode n)
	{
		StringBuilder b = new StringBuilder(n.toString());
		for (ec.gp.GPNode c : n.children) b.append(' ').append('(').append(TreeText(c)).append(')');
		return b.toString();
	}

	@Test
	void ratingsBreedWithTheSettingsAndClosingEndsTheRun() throws Exception
	{
		// Run blocks until the run ends, so it gets its own thread; a population of 4 gives the
		// four rating boxes checked below.
		Thread run = new Thread(() -> LastRunStatistics.Run("params/texture.params", out,
				"pop.subpop.0.size=4", "stat.child.0.bestbig.size=32"));
		run.start();
		AwaitUser(run, 0);
		TextureWindow w = TextureWindow.Instance();
		EvolutionState state = LastRunStatistics.State;
		Individual[] first = state.population.subpops[0].individuals;
		assertEquals(4, w.RatingBoxes.size());

		// Swing reads and writes happen on the event thread, and invokeAndWait returns only after
		// Continue is clicked.
		SwingUtilities.invokeAndWait(() -> {
			// The first box gets 5 and every later box gets 1, so individual 0 is the only best.
			int r = 5;
			for (TextureWindowRatingComponent box : w.RatingBoxes)
			{
				assertTrue(box.RatingSlider.isEnabled());
				box.RatingSlider.setValue(r);
				r = 1;
			}
			TextureWindowPopulationSettingComponent settings = w.PopSettings.iterator().next();
			settings.ControlElitism.setValue(1);
			((JSpinner) settings.PipeProbControls.get("CrossoverPipeline")).setValue(30);
			((JSpinner) settings.PipeProbControls.get("MutateERCPipeline")).setValue(70);
			((JButton) Dialogs.Find(w, c -> c instanceof JButton && "Continue".equals(((JButton) c).getText()))).doClick();
		});
		// Waiting for generation 1 means breeding with the new settings has finished.
		AwaitUser(run, 1);

		// the ratings became the fitness: 5 is standardized 0, 1 is standardized 1
		KozaFitness best = (KozaFitness) first[0].fitness;
		assertEquals(5, best.hits);
		assertEquals(0.0, best.standardizedFitness());
		for (int i = 1; i < 4; i++)
			assertEquals(1.0, ((KozaFitness) first[i].fitness).standardizedFitness());
		// the new generation keeps the one elite set in the panel, and the pipes' new shares
		assertEquals(1, ((SimpleBreeder) state.breeder).elite[0]);
		// Same tree text on a different object: the elite was copied into the new population.
		assertEquals(Trees(first[0]), Trees(state.population.subpops[0].individuals[0]));
		assertNotSame(first[0], state.population.subpops[0].individuals[0]);
		// Sources hold cumulative probabilities: shares of 30 and 70 normalise to 0.3, and the
		// last source holds 1.0.
		assertEquals(0.3, state.population.subpops[0].species.pipe_prototype.sources[0].probability, 1e-9);
		assertEquals(1.0, state.population.subpops[0].species.pipe_prototype.sources[1].probability);

		// closing asks first, then ends the run after this generation's statistics
		SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
		// The close is posted with invokeLater because the close handler opens a modal dialog;
		// Answer finds that dialog from the test thread and clicks Yes.
		Dialogs.Answer("Are you sure you want to exit?", "Yes");
		// The join is bounded at 20 seconds, and isAlive then shows whether the run really
		// stopped.
		run.join(20000);
		assertFalse(run.isAlive());
		assertTrue(TextureWindow.hasUserExited());
		// The run ended after the statistics of generation 1 without breeding another generation.
		assertEquals(1, state.generation);
		assertTrue(Files.exists(out.resolve("job0-gen1-pop0-bestbig.png")));
		// ind3 is the last of the four individuals saved from generation 0.
		assertTrue(Files.exists(out.resolve("job0-gen0-pop0-ind3.ind")));
		assertTrue(Files.readString(out.resolve("run.stat")).contains("Elapsed time"));
	}
}
