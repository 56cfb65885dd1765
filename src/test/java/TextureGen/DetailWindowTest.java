/*
 * Drives the texture rating window and its detail window through Swing, from starting the demo and
 * rating a texture to filtering, saving, loading, simplifying and spectrum analysis. All tests
 * share one detail window, opened once and reused through Window(), so each test that needs a
 * known individual binds its own first. Actions that raise a modal dialog are queued with
 * invokeLater, which leaves the test thread free to answer the dialog through Dialogs;
 * invokeAndWait would not return until the dialog closed.
 */
package TextureGen;

import static org.junit.jupiter.api.Assertions.*;

import ec.gp.GPNode;
import ec.gp.SimplifyableGPNode;
import ec.gp.koza.KozaFitness;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DetailWindowTest
{
	/**
	 * A fresh directory per test, so saved files from one test never satisfy another's checks.
	 */
	@TempDir Path out;

	/** The detail window as its demo start opens it. */
	static TextureWindowDetailWindow Window()
	{
		// Starting the demo only when no window exists lets every test reuse the same window and
		// bound state.
		if (TextureWindowDetailWindow.LastWindow == null) TextureWindowDetailWindow.main(new String[0]);
		return TextureWindowDetailWindow.GetWindow();
	}

	/**
	 * Only the children array is set, which is all the tree building here needs; the node is
	 * returned so calls can nest.
	 */
	static GPNode Node(GPNode n, GPNode... children)
	{
		n.children = children;
		return n;
	}

	/** Red AND(TRUE, NOT(FALSE)), green OR(X, FALSE), blue an ephemeral constant. */
	static TextureIndividual Individual(TextureWindowDetailWindow w)
	{
		// Cloning the window's bound individual keeps its structure; only trees 0 and 1 are
		// replaced, and tree 2 stays as cloned.
		TextureIndividual ind = (TextureIndividual) TextureWindowDetailWindow.LastWindow.BoundIndividual.clone();
		ind.trees[0].child = Node(new Func_Logic.AND(), Node(new Func_Logic.TRUE()), Node(new Func_Logic.NOT(), Node(new Func_Logic.FALSE())));
		ind.trees[1].child = Node(new Func_Logic.OR(), Node(new Func_Variable.Pos_X()), Node(new Func_Logic.FALSE()));
		// The stored rendering is compared again after a save and load.
		ind.Rendering = Render(w, ind, 128);
		return ind;
	}

	static BufferedImage Render(TextureWindowDetailWindow w, TextureIndividual ind, int size)
	{
		return ((TextureGenProblemForm) w.BoundState.evaluator.p_problem).RenderImage(w.BoundState, ind, 0, 0, size);
	}

	static void AssertSamePicture(BufferedImage a, BufferedImage b)
	{
		// Only the width is checked; the loops run over a's size, and the 0xFFFFFF mask drops
		// alpha so pictures of different image types compare by colour alone.
		assertEquals(a.getWidth(), b.getWidth());
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				assertEquals(a.getRGB(x, y) & 0xFFFFFF, b.getRGB(x, y) & 0xFFFFFF, x + "," + y);
	}

	@Test
	void demoStartsOpenTheirWindows() throws Exception
	{
		TextureWindow.main(new String[0]);
		assertTrue(TextureWindow.Instance().isVisible());
		// The demo fills the item panel with 56 rating components.
		assertEquals(56, TextureWindow.Instance().ItemPanel.getComponentCount());
		// rate the first texture "+" and press Continue: its fitness carries the rating
		TextureWindowRatingComponent rating = (TextureWindowRatingComponent) TextureWindow.Instance().ItemPanel.getComponent(0);
		// Setting the slider and pressing Continue in one event-thread task makes the rating the
		// one in force when UserFinished runs; a rating of 4 gives hits 4 and standardized fitness
		// 0.25.
		SwingUtilities.invokeAndWait(() -> { rating.RatingSlider.setValue(4); TextureWindow.Instance().UserFinished(); });
		KozaFitness f = (KozaFitness) rating.BoundIndividual.fitness;
		assertEquals(4, f.hits);
		assertEquals(0.25, f.standardizedFitness());
		TextureWindowDetailWindow w = Window();
		assertTrue(w.isVisible());
		// The detail picture is 800 pixels wide, the size the load test renders at for comparison.
		assertEquals(800, ((javax.swing.ImageIcon) w.ImageLabel.getIcon()).getIconWidth());
		assertTrue(w.TreeView.getRowCount() >= 7);
	}

	@Test
	void filtersKeepOneChannelOrPlaceTheQuarterCopies() throws Exception
	{
		TextureWindowDetailWindow w = Window();
		BufferedImage src = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 4; y++)
			for (int x = 0; x < 4; x++)
				src.setRGB(x, y, ((40 * x + 10 * y) << 16) | ((40 * y + x) << 8) | (8 * x * y + 3));

		SwingUtilities.invokeAndWait(() -> w.rbImageFilter_ChanG.setSelected(true));
		// Pixel (2,3) has red 40*2+10*3 = 110, green 40*3+2 = 122, blue 8*2*3+3 = 51; the green
		// filter keeps only 122.
		assertEquals((40 * 3 + 2) << 8, w.FilterImage(src).getRGB(2, 3) & 0xFFFFFF);
		SwingUtilities.invokeAndWait(() -> w.cbImageFilter_Gray.setSelected(true));
		// With grey on, the kept green value 122 (0x7A) fills all three channels.
		assertEquals(0x7A7A7A, w.FilterImage(src).getRGB(2, 3) & 0xFFFFFF);

		SwingUtilities.invokeAndWait(() -> { w.cbImageFilter_Gray.setSelected(false); w.rbImageFilter_Multi.setSelected(true); });
		BufferedImage multi = w.FilterImage(src);
		// the 2x2 block at (2,0): reds 80,120,90,130 -> 105; greens 2,3,42,43 -> 23 (22.5 rounds up); blues 3,3,19,27 -> 13
		assertEquals(0x69170D, multi.getRGB(1, 0) & 0xFFFFFF);
		// The other quarters hold the same averaged block as one channel each: red top right,
		// green bottom left, blue bottom right.
		assertEquals(0x690000, multi.getRGB(3, 0) & 0xFFFFFF);
		assertEquals(0x001700, multi.getRGB(1, 2) & 0xFFFFFF);
		assertEquals(0x00000D, multi.getRGB(3, 2) & 0xFFFFFF);
		// an odd size leaves its last row and column out of the averages
		BufferedImage odd = new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB);
		odd.getGraphics().drawImage(src, 0, 0, null);
		assertEquals(0x69170D, w.FilterImage(odd).getRGB(1, 0) & 0xFFFFFF);
		// The normal filter leaves the picture unchanged.
		SwingUtilities.invokeAndWait(() -> w.rbImageFilter_Norm.setSelected(true));
		AssertSamePicture(src, w.FilterImage(src));
	}

	@Test
	void saveImageChecksTheSizeThenSavesAtIt() throws Exception
	{
		TextureWindowDetailWindow w = Window();
		for (String bad : new String[] { "0", "abc" })
		{
			SwingUtilities.invokeAndWait(() -> w.ImageSaveSize.setText(bad));
			SwingUtilities.invokeLater(w::SaveImage);
			// A zero size and a non-number are each turned away with the same message.
			Dialogs.Answer("should be a positive integer", "OK");
		}
		SwingUtilities.invokeAndWait(() -> w.ImageSaveSize.setText("6000"));
		SwingUtilities.invokeLater(w::SaveImage);
		// A size of 6000 asks for confirmation, and answering No ends the save.
		Dialogs.Answer("pretty big render size", "No");

		SwingUtilities.invokeAndWait(() -> w.ImageSaveSize.setText("64"));
		SwingUtilities.invokeLater(w::SaveImage);
		// The name is chosen without an extension; the checks below expect picture.png and no bare
		// picture file.
		Dialogs.Choose(out.resolve("picture").toFile());
		Dialogs.Answer("Image saved.", "OK");
		// The saved file equals the current filter applied to a 64-pixel render of the bound
		// individual.
		AssertSamePicture(w.FilterImage(Render(w, w.BoundIndividual, 64)), ImageIO.read(out.resolve("picture.png").toFile()));
		assertFalse(Files.exists(out.resolve("picture")));
	}

	@Test
	void treesSaveAsTextAndTheIndividualLoadsBack() throws Exception
	{
		TextureWindowDetailWindow w = Window();
		TextureIndividual saved = Individual(w);
		SwingUtilities.invokeAndWait(() -> w.BindIndividual(w.BoundState, saved));

		SwingUtilities.invokeLater(w::SaveTreesTabbed);
		Dialogs.Choose(out.resolve("trees").toFile());
		Dialogs.Answer("Tree saved.", "OK");
		String text = Files.readString(out.resolve("trees.txt"));
		// Each tree level is one more tab, and %n matches the platform line separator.
		assertTrue(text.contains(String.format("\tAND%n\t\tTRUE%n\t\tNOT%n\t\t\tFALSE%n")), text);
		assertTrue(text.contains(String.format("\tOR%n\t\tX%n\t\tFALSE%n")), text);

		SwingUtilities.invokeLater(w::SaveTreesObject);
		Dialogs.Choose(out.resolve("saved").toFile());
		Dialogs.Answer("Tree saved.", "OK");

		// Tree 0 is changed to Y, so the check after loading shows that the saved trees replaced
		// the bound ones.
		TextureIndividual other = (TextureIndividual) saved.clone();
		other.trees[0].child = Node(new Func_Variable.Pos_Y());
		other.Rendering = Render(w, other, 128);
		SwingUtilities.invokeAndWait(() -> w.BindIndividual(w.BoundState, other));
		SwingUtilities.invokeLater(w::LoadTreesObject);
		Dialogs.Choose(out.resolve("saved.ind").toFile());
		// Loading shows two dialogs in turn, and each must be answered.
		Dialogs.Answer("Tree loaded; refreshing...", "OK");
		Dialogs.Answer("Tree rendered.", "OK");

		assertEquals(InteractiveRunTest.Trees(saved), InteractiveRunTest.Trees(w.BoundIndividual));
		AssertSamePicture(Render(w, saved, 800), w.BiggerSourceImage);
		AssertSamePicture(saved.Rendering, w.BoundIndividual.Rendering);
	}

	@Test
	void simplifyFoldsConstantSubtreesAndKeepsTheIndividual() throws Exception
	{
		TextureWindowDetailWindow w = Window();
		TextureIndividual ind = Individual(w);
		String before = InteractiveRunTest.Trees(ind);
		SwingUtilities.invokeAndWait(() -> { w.BindIndividual(w.BoundState, ind); w.cbSimplifyTree.doClick(); });

		TextureIndividual simple = (TextureIndividual) w.TreeView.BoundIndividual;
		assertTrue(simple.trees[0].child instanceof SimplifyableGPNode.FixedValue);
		// AND(TRUE, NOT(FALSE)) folds to the fixed value 1.0.
		assertEquals("[1.0]", simple.trees[0].child.toString());
		// X changes from pixel to pixel, so OR stays with its constant child folded
		assertEquals("OR (X) ([0.0])", InteractiveRunTest.TreeText(simple.trees[1].child));
		assertEquals("[" + ind.trees[2].child + "]", simple.trees[2].child.toString());
		// Simplifying only changes the tree view's copy, never the bound individual.
		assertEquals(before, InteractiveRunTest.Trees(w.BoundIndividual));
		AssertSamePicture(Render(w, ind, 32), Render(w, simple, 32));

		// Clicking again turns simplification off, and the view shows the bound individual itself.
		SwingUtilities.invokeAndWait(w.cbSimplifyTree::doClick);
		assertSame(w.BoundIndividual, w.TreeView.BoundIndividual);
	}

	@Test
	void analysisTabShowsTheSpectrumOfTheRendering() throws Exception
	{
		TextureWindowDetailWindow w = Window();
		TextureIndividual ind = Individual(w);
		SwingUtilities.invokeAndWait(() -> w.BindIndividual(w.BoundState, ind));
		int pictures = 0;
		double slope = Double.NaN;
		for (java.awt.Component c : w.PSDAnalytics.getComponents())
			if (c instanceof JLabel)
			{
				JLabel l = (JLabel) c;
				if (l.getIcon() != null) pictures++;
				// substring(7) skips the seven characters of "Slope: ".
				if (l.getText().startsWith("Slope: ")) slope = Double.parseDouble(l.getText().substring(7));
			}
		assertEquals(3, pictures);
		// The rendering's spectrum must have a finite, falling log-log slope.
		assertTrue(Double.isFinite(slope) && slope < 0, "slope " + slope);
	}
}
