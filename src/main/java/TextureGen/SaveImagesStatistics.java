/*
 * Saves PNG renderings of the population during an evolution run: after evaluation in every
 * generation divisible by modulus, and once more in finalStatistics. For each subpopulation it
 * writes each individual's stored Rendering unless onlybest is set, then the fittest individual's
 * Rendering, and, when bestbig is on, a fresh bigsize-square render of that individual made by the
 * problem. File names combine the current job, generation, subpopulation and an index or tag,
 * inside the configured directory.
 */
package TextureGen;

import ec.EvolutionState;
import ec.Individual;
import ec.Launcher;
import ec.Statistics;
import ec.util.Parameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

public class SaveImagesStatistics extends Statistics 
{
	/**
	 * A value of zero or less turns off the per-generation saves, leaving only the one from
	 * finalStatistics.
	 */
	public int modulus = 0;
	public String directory = "";
	public boolean bestbig = true;
	public boolean onlybest = false;
	public int bigsize = 2048;

	@Override
	public void setup(final EvolutionState state,final Parameter base)
	{
		super.setup(state,base);

		// Each key is read under this statistics' base, and the field's initial value is the
		// default when the key is absent.
		modulus = state.parameters.getIntWithDefault(base.push("modulus"), null, modulus);
		directory = state.parameters.getStringWithDefault(base.push("dir"), null, directory);
		onlybest = state.parameters.getBoolean(base.push("onlybest"), null, onlybest);

		Parameter bestBigParam = base.push("bestbig");
		bestbig = state.parameters.getBoolean(bestBigParam, null, bestbig);
		bigsize = state.parameters.getIntWithDefault(bestBigParam.push("size"), null, bigsize);

		// A relative directory is made absolute against the working directory at setup.
		directory = Paths.get(directory).toAbsolutePath().toString();
	}

	@Override
	public void postEvaluationStatistics(EvolutionState state)
	{
		super.postEvaluationStatistics(state);

		boolean output = (modulus > 0 && state.generation % modulus == 0);

		// The last generation is skipped here because finalStatistics saves it regardless of
		// modulus; with modulus 5 and 20 generations, generations 0, 5, 10 and 15 are saved here
		// and the final one there.
		if (state.generation >= state.numGenerations - 1)
			return;

		if (!output)
			return;

		// Generate the Images
		SavePopulationRenderings(state);
	}

	@Override
	public void finalStatistics(EvolutionState state, int result)
	{
		super.finalStatistics(state, result);
		// Update rendered copy
		SavePopulationRenderings(state);
	}

	public void SavePopulationRenderings(EvolutionState state)
	{
		String filename = null;
		File outFile = null;

		// For every subpopulation
		for (int s = 0; s < state.population.subpops.length; s++)
		{
			TextureIndividual best = null;

			// For every individual
			for (int i = 0; i < state.population.subpops[s].individuals.length ; i++)
			{
				Individual ind = state.population.subpops[s].individuals[i];

				if (!(ind instanceof TextureIndividual))
				{
					state.output.fatal(this.getClass() + " expects individuals of type TextureIndividual");
				}

				TextureIndividual tind = (TextureIndividual)ind;

				// The first individual seeds best, and a later one replaces it only when
				// betterThan reports its fitness as better.
				if (best == null || tind.fitness.betterThan(best.fitness))
				{
					best = tind;
				}

				if (!onlybest)
				{
					filename = "job" + String.valueOf(Launcher.GetCurrentJob()) + "-" +
							"gen" + String.valueOf(state.generation) + "-" +
							"pop" + String.valueOf(s) + "-" +
							"ind" + String.valueOf(i) +
							".png";

					outFile = new File(this.directory, filename);

					// A failed write is only printed, so the remaining images are still attempted.
					try {
						ImageIO.write(tind.Rendering, "PNG", outFile);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Save the best
			filename = "job" + String.valueOf(Launcher.GetCurrentJob()) + "-" +
					"gen" + String.valueOf(state.generation) + "-" +
					"pop" + String.valueOf(s) + "-" +
					"best" +
					".png";

			outFile = new File(this.directory, filename);

			try {
				ImageIO.write(best.Rendering, "PNG", outFile);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (bestbig) 
			{
				if (!(state.evaluator.p_problem instanceof TextureGenProblemForm))
				{
					state.output.fatal(this.getClass() + " expects problems of type TextureGenProblemForm to permit rendering");
				}

				TextureGenProblemForm renderer = (TextureGenProblemForm)state.evaluator.p_problem;

				// Renders again at bigsize pixels square, using thread slot 0, rather than reusing
				// the smaller stored Rendering.
				BufferedImage render = renderer.RenderImage(state, best, s, 0, bigsize);

				// Save the best big
				filename = "job" + String.valueOf(Launcher.GetCurrentJob()) + "-" +
						"gen" + String.valueOf(state.generation) + "-" +
						"pop" + String.valueOf(s) + "-" +
						"bestbig" +
						".png";

				outFile = new File(this.directory, filename);

				try {
					ImageIO.write(render, "PNG", outFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
