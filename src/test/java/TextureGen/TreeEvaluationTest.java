/*
 * Builds texture individuals by hand, with one GP tree per root, and tests them without a run.
 * Rendering goes through EAS_UserFit.RenderImage, and the test checks that each tree drives one
 * colour channel, that a lone tree renders grey, and that logic nodes read numbers as booleans. It
 * also checks that ephemeral constants survive a clone and a write/read round trip. Last, it
 * checks that SumOfRanksEvaluator sums the per-objective ranks into a fitness where the smaller
 * sum is better.
 */
package TextureGen;

import static org.junit.jupiter.api.Assertions.*;

import ec.Individual;
import ec.gp.GPNode;
import ec.gp.GPTree;
import ec.multiobjective.SumOfRanksEvaluator;
import ec.multiobjective.SumOfRanksFitness;
import ec.simple.SimpleEvolutionState;
import ec.util.MersenneTwisterFast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class TreeEvaluationTest
{
	/**
	 * Puts each root in its own new GPTree and leaves the trees' other fields at their defaults.
	 */
	static TextureIndividual Individual(GPNode... roots)
	{
		TextureIndividual ind = new TextureIndividual();
		ind.trees = new GPTree[roots.length];
		for (int i = 0; i < roots.length; i++)
		{
			ind.trees[i] = new GPTree();
			ind.trees[i].child = roots[i];
		}
		return ind;
	}

	@Test
	void logicOverConstantsAndCoordinatesRendersEachChannel()
	{
		EAS_UserFit problem = new EAS_UserFit();
		problem.input = new MultiData();
		// red: X >= 0.5 and not Y >= 0.5; green: IF(Y, Half, Zero) reads back as a boolean; blue: Half
		GPNode red = DetailWindowTest.Node(new Func_Logic.AND(), DetailWindowTest.Node(new Func_Variable.Pos_X()),
				DetailWindowTest.Node(new Func_Logic.NOT(), DetailWindowTest.Node(new Func_Variable.Pos_Y())));
		GPNode green = DetailWindowTest.Node(new Func_Logic.IF(), DetailWindowTest.Node(new Func_Variable.Pos_Y()),
				DetailWindowTest.Node(new Func_Constants.Half()), DetailWindowTest.Node(new Func_Constants.Zero()));
		// An 8x8 image at offset 0,0; the third root is a bare Half leaf, so blue is 0x80 at every
		// pixel.
		BufferedImage img = problem.RenderImage(new SimpleEvolutionState(), Individual(red, green, new Func_Constants.Half()), 0, 0, 8);
		// pixel x is at -1 + x/4, so x = 6 is 0.5, the first coordinate that reads as true
		assertEquals(0x000080, img.getRGB(5, 0) & 0xFFFFFF);
		// At x = 6, row 0 has Y = -1, which is false, so NOT Y is true and red is full; green
		// picks Zero.
		assertEquals(0xFF0080, img.getRGB(6, 0) & 0xFFFFFF);
		// Row 6 is Y = 0.5, which is true, so red drops to 0 and green takes Half, read as true
		// and shown at full value.
		assertEquals(0x00FF80, img.getRGB(6, 6) & 0xFFFFFF);
		// x = 0 is -1, so red is 0; row 5 is Y = 0.25, still false, so green picks Zero.
		assertEquals(0x000080, img.getRGB(0, 5) & 0xFFFFFF);
		// a single tree is grey
		assertEquals(0x808080, problem.RenderImage(null, Individual(new Func_Constants.Half()), 0, 0, 2).getRGB(1, 1) & 0xFFFFFF);
	}

	@Test
	void ephemeralConstantsAreDrawnKeptAndSaved() throws Exception
	{
		SimpleEvolutionState state = new SimpleEvolutionState();
		// One generator for thread 0, with a fixed seed so that the draws repeat.
		state.random = new MersenneTwisterFast[] { new MersenneTwisterFast(3) };
		Func_Ephemeral.Eph_1 eph = new Func_Ephemeral.Eph_1();
		eph.resetNode(state, 0);
		String drawn = eph.toString();
		TextureIndividual ind = Individual(eph);
		// The asserts below show that the clone does not share the node: a second draw on eph
		// changes the original's text but not the copy's.
		TextureIndividual copy = (TextureIndividual) ind.clone();
		eph.resetNode(state, 0);
		assertNotEquals(drawn, eph.toString());
		assertEquals(drawn, copy.trees[0].child.toString());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		copy.writeIndividual(state, new DataOutputStream(bytes));
		// The reader starts with a Zero leaf so that it has a tree to read into; reading puts the
		// saved constant in its place.
		TextureIndividual read = Individual(new Func_Constants.Zero());
		read.readIndividual(state, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(drawn, read.trees[0].child.toString());
	}

	@Test
	void equalObjectivesShareARankAndTheSmallerSumIsBetter()
	{
		// Each row holds one individual's two objectives; the first is minimised and the second
		// maximised.
		double[][] objectives = { { 1, 5 }, { 1, 2 }, { 3, 2 }, { 0, 9 } };
		Individual[] inds = new Individual[objectives.length];
		for (int i = 0; i < inds.length; i++)
		{
			SumOfRanksFitness f = new SumOfRanksFitness();
			f.objectives = objectives[i];
			f.maximize = new boolean[] { false, true };
			inds[i] = Individual(new Func_Constants.Zero());
			inds[i].fitness = f;
			inds[i].evaluated = true;
		}
		SimpleEvolutionState state = new SimpleEvolutionState();
		state.population = new ec.Population();
		state.population.subpops = new ec.Subpopulation[] { new ec.Subpopulation() };
		state.population.subpops[0].individuals = inds;
		SumOfRanksEvaluator evaluator = new SumOfRanksEvaluator();
		evaluator.p_problem = new EAS_UserFit();
		// The ranks sum per individual to 1+1=2, 1+2=3, 3+2=5 and 0+0=0, the array asserted below.
		evaluator.evaluatePopulation(state);
		// objective 0 minimised: 0 -> rank 0, 1 and 1 -> rank 1, 3 -> rank 3
		// objective 1 maximised: 9 -> 0, 5 -> 1, 2 and 2 -> 2
		assertArrayEquals(new double[] { 2, 3, 5, 0 }, java.util.Arrays.stream(inds).mapToDouble(i -> i.fitness.fitness()).toArray());
		// A sum of 0 beats a sum of 2, and a sum of 3 does not beat 2.
		assertTrue(inds[3].fitness.betterThan(inds[0].fitness));
		assertFalse(inds[1].fitness.betterThan(inds[0].fitness));
	}
}
