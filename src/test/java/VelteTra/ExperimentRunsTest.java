/*
 * Runs the VelteTra experiment parameter files end to end through LastRunStatistics.Run, with
 * overrides that shrink the generations and the population. Each test checks what the run leaves
 * behind: the final state through LastRunStatistics.State, the fields of the evaluator's problem,
 * and the images, individuals and logs in the temporary folder. The checks cover sum-of-ranks
 * fitness in all 26 experiments, parameter overrides and defaults, and a texture scored against
 * its own picture. They also cover two jobs writing separate files, the statistics chart, and a
 * wrongly sized target stopping the run.
 */
package VelteTra;

import static org.junit.jupiter.api.Assertions.*;

import TextureGen.TextureGenProblemForm;
import TextureGen.TextureIndividual;
import ec.EvolutionState;
import ec.Individual;
import ec.LastRunStatistics;
import ec.display.chart.StatisticsWindow;
import ec.multiobjective.SumOfRanksFitness;
import ec.util.OutputException;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExperimentRunsTest
{
	@TempDir Path out;

	@Test
	void everyExperimentFinishesWithRankedObjectives()
	{
		for (int e = 1; e <= 26; e++)
		{
			// Names run from E01 to E26.
			String name = String.format("E%02d", e);
			// generations=2 leaves the last generation numbered 1, and turning bestbig off skips
			// the big image.
			EvolutionState state = LastRunStatistics.Run("params/" + name + ".params", out,
					"generations=2", "pop.subpop.0.size=6", "stat.child.0.bestbig=false");
			assertEquals(1, state.generation, name);
			Individual[] inds = state.population.subpops[0].individuals;
			for (Individual a : inds)
			{
				SumOfRanksFitness f = (SumOfRanksFitness) a.fitness;
				// Recomputes the fitness independently: for each objective it counts the
				// individuals whose value is strictly smaller, so ties add nothing and lower
				// values rank better.
				int expectedSum = 0;
				for (int o = 0; o < f.objectives.length; o++)
				{
					// a blank texture has no power to compare: its objective can be infinite, never NaN
					assertFalse(Double.isNaN(f.getObjective(o)), name + " objective " + o);
					for (Individual b : inds)
						if (((SumOfRanksFitness) b.fitness).getObjective(o) < f.getObjective(o)) expectedSum++;
				}
				assertEquals(expectedSum, f.fitness(), name);
				for (Individual b : inds)
					assertEquals(f.fitness() < b.fitness.fitness(), f.betterThan(b.fitness), name);
			}
		}
	}

	@Test
	void paramsLeftOutOrSetBelowTheImageValueKeepTheirMeaning() throws Exception
	{
		// a slope set below the target's own overrides it as given
		EvolutionState state = LastRunStatistics.Run("params/E01.params", out, "generations=1", "pop.subpop.0.size=2",
				"stat.child.0.bestbig=false", "eval.problem.PSDSlopeTarget=-9");
		assertEquals(-9, ((E01) state.evaluator.p_problem).PSDSlopeTarget);
		// without m one coefficient is compared
		Path params = out.resolve("E05.params");
		Files.writeString(params, "parent.0 = " + out.relativize(Path.of("params/experiment.params").toAbsolutePath())
				+ "\neval.problem = VelteTra.E05\npop.subpop.0.species.fitness.num-objectives = 1\n");
		state = LastRunStatistics.Run(params.toString(), out, "generations=1", "pop.subpop.0.size=2", "stat.child.0.bestbig=false");
		// With one objective and no m parameter, the problem holds a single target coefficient.
		assertEquals(1, ((E05) state.evaluator.p_problem).TargetSignificantCoefficients.length);
	}

	@Test
	void aTextureScoredAgainstItsOwnPictureMissesNoTargetPoint() throws Exception
	{
		// The seed is fixed and repeated in the second run, so its individual 0 can match the
		// picture saved by the first.
		String[] run = { "seed.0=7", "generations=1", "pop.subpop.0.size=2", "stat.child.0.bestbig=false" };
		LastRunStatistics.Run("params/E20.params", out, run);
		// The picture is copied under a new name before the second run writes its own generation 0
		// files into the same folder.
		Path own = Files.copy(out.resolve("job0-gen0-pop0-ind0.png"), out.resolve("own.png"));
		// The second run repeats every override and adds the copied picture as its target.
		String[] again = Arrays.copyOf(run, run.length + 1);
		again[run.length] = "eval.problem.target=" + own;
		EvolutionState state = LastRunStatistics.Run("params/E20.params", out, again);
		SumOfRanksFitness f = (SumOfRanksFitness) state.population.subpops[0].individuals[0].fitness;
		// Raw objectives 1 and 2 are both 0 when the texture is scored against its own picture.
		assertEquals(0, f.raws[1]);
		assertEquals(0, f.raws[2]);
	}

	@Test
	void twoJobsWriteTheirOwnImagesIndividualsAndLogs() throws Exception
	{
		EvolutionState state = LastRunStatistics.Run("params/E01.params", out,
				"jobs=2", "generations=2", "pop.subpop.0.size=4", "stat.child.0.bestbig.size=32");
		for (int job = 0; job < 2; job++)
		{
			String prefix = "job" + job + "-gen1-pop0-";
			for (String f : new String[] { "ind0.png", "ind3.png", "best.png", "bestbig.png", "ind0.ind", "ind3.ind", "best.ind" })
				assertTrue(Files.exists(out.resolve(prefix + f)), prefix + f);
			String log = Files.readString(out.resolve("job." + job + ".run.stat"));
			assertTrue(log.contains("Seed 0 State") && log.contains("Elapsed time"), log);
		}
		// The bestbig override sets the big image's width to 32.
		assertEquals(32, ImageIO.read(out.resolve("job1-gen1-pop0-bestbig.png").toFile()).getWidth());

		// the saved best of the last job loads back and renders the same picture
		TextureIndividual loaded = (TextureIndividual) state.population.subpops[0].species.newIndividual(state, 0);
		try (DataInputStream in = new DataInputStream(new FileInputStream(out.resolve("job1-gen1-pop0-best.ind").toFile())))
		{
			loaded.readIndividual(state, in);
		}
		BufferedImage saved = ImageIO.read(out.resolve("job1-gen1-pop0-best.png").toFile());
		// Rendering at 128 must reproduce the saved PNG pixel for pixel, so the saved genome must
		// hold everything the picture depends on.
		BufferedImage again = ((TextureGenProblemForm) state.evaluator.p_problem).RenderImage(state, loaded, 0, 0, 128);
		for (int y = 0; y < 128; y++)
			for (int x = 0; x < 128; x++)
				assertEquals(saved.getRGB(x, y), again.getRGB(x, y));
	}

	@Test
	void statisticsWindowChartsEveryGenerationWhenShown() throws Exception
	{
		LastRunStatistics.Run("params/E01.params", out, "generations=3", "pop.subpop.0.size=4",
				"eval.problem.showgui=true", "stat.child.0.bestbig=false");
		StatisticsWindow w = StatisticsWindow.Instance();
		assertTrue(w.isVisible());
		assertEquals(1, w.ChartStats.size());
		ChartPanel panel = (ChartPanel) w.ItemPanel.getComponent(0);
		// Lays out the window on the event thread so that the sizes checked below are current.
		SwingUtilities.invokeAndWait(w::validate);
		// the chart shows whole inside the window
		assertTrue(w.ItemPanel.getWidth() > panel.getWidth() && w.ItemPanel.getHeight() > panel.getHeight(), w.ItemPanel.getSize().toString());
		XYSeriesCollection data = (XYSeriesCollection) panel.getChart().getXYPlot().getDataset();
		assertEquals("Closest", data.getSeries(0).getKey());
		assertEquals("Average", data.getSeries(1).getKey());
		// Each series holds one point per generation, three in all.
		assertEquals(3, data.getSeries(0).getItemCount());
		assertEquals(3, data.getSeries(1).getItemCount());
		// At the last generation the Closest value is not above the Average.
		assertTrue(data.getSeries(0).getY(2).doubleValue() <= data.getSeries(1).getY(2).doubleValue());
	}

	@Test
	void aTargetOfTheWrongSizeStopsTheRun() throws Exception
	{
		Path small = out.resolve("small.png");
		// 64x64, smaller than the 128x128 size that the message must name.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "PNG", small.toFile());
		// The run throws OutputException instead of evolving, and the message names the size it
		// needs.
		OutputException e = assertThrows(OutputException.class, () -> LastRunStatistics.Run("params/E05.params", out,
				"eval.problem.target=" + small));
		assertTrue(e.getMessage().contains("128x128"), e.getMessage());
	}
}
