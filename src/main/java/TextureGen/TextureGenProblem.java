package TextureGen;

import ec.EvolutionState;
import ec.Individual;
import ec.gp.GPProblem;
import ec.util.Parameter;

import java.awt.image.BufferedImage;
import java.util.Arrays;

public abstract class TextureGenProblem extends GPProblem implements TextureGenProblemForm {

	/**
	 * Size of the renderings made during evaluation.
	 */
	protected static int Default_Image_Size = 128;

	/**
	 * Shared per-pixel coordinate state read by the tree functions; clone gives each copy its own
	 * array.
	 */
	private double[] Current_Pos = new double[CoordinateVariable.values().length];

	public double[] Get_Current_Pos()
	{
		return Current_Pos;
	}

	public void Set_Current_Pos(double[] p)
	{
		// The array is replaced, not copied; nodes then read the caller's array.
		Current_Pos = p;
	}

	private boolean UpdateComplexCoordinates = false;

	public boolean UsesComplexCoordinates()
	{
		return UpdateComplexCoordinates;
	}

	public void setup(final EvolutionState state,
			final Parameter base)
	{
		super.setup(state,base);

		// set up our input -- it has to be a MultiData

		if (!(input instanceof MultiData))

			state.output.fatal("GPData class must subclass from " + MultiData.class,
					base.push(P_DATA), null);

		// Defaults to false; Rho and Phi then keep whatever was last written (0 at first).
		UpdateComplexCoordinates = state.parameters.getBoolean(base.push("complex-coordinates"), null, false);

	}

	/**
	 * Only the rendering is made here; evaluated and the fitness are left unchanged. Individuals
	 * that are not TextureIndividual get nothing.
	 */
	public void evaluate(final EvolutionState state,
			final Individual ind,
			final int subpopulation,
			final int threadnum)
	{

		// Don't compute fitness if it's already been computed
		if (ind.evaluated) return;

		// If the individual is a Texture individual, create the rendering
		if (ind instanceof TextureIndividual)
		{
			TextureIndividual indv = (TextureIndividual)ind;

			indv.Rendering = RenderImage(state, indv, subpopulation, threadnum, Default_Image_Size);
		}
	}

	private int FitToChannelRange(double v)
	{
		// Clamp to [0, 1] and scale to a 0-255 channel value
		v = Math.min(Math.max(0.0, v), 1.0);
		// Ceil sends any positive value up, e.g. 0.001 becomes 1 and 0.5 becomes 128.
		return (int)Math.ceil(v * 255.0);
	}

	public BufferedImage RenderImage(final EvolutionState state,
			TextureIndividual ind,
			final int subpop,
			final int threadnum,
			final int size)
	{
		// Add an image, and color it based on the input
		int Image_Size_X = size;
		int Image_Size_Y = size;

		// Each step covers the range -1 to 1 across the full size; with 128 pixels the last one is
		// at 1 - 2/128 = 0.984, never reaching 1.
		double Image_Step_X = (2.0 / (Image_Size_X));
		double Image_Step_Y = (2.0 / (Image_Size_Y));

		// One shared datum holds each tree's result, so it must be read right after each eval.
		MultiData input = ((MultiData)this.input);

		// Create the raster
		final BufferedImage outImage = new BufferedImage(Image_Size_X,Image_Size_Y,BufferedImage.TYPE_INT_RGB);

		for (int y = 0; y < Image_Size_Y; y++)
		{
			for (int x = 0; x < Image_Size_X; x++)
			{
				int rgb = 0;

				// Update coordinates from -1 to 1
				Current_Pos[CoordinateVariable.X.ordinal()] = -1.0 + Image_Step_X * x;
				Current_Pos[CoordinateVariable.Y.ordinal()] = -1.0 + Image_Step_Y * y;

				// Derives polar values from the X and Y just written, so this must come after they
				// are set.
				if (UpdateComplexCoordinates) Func_Variable.UpdatePolarCoordinates(Current_Pos);

				// Set the rgb value for the pixel to be returned
				// (r, g, b) each from 0-255 packed into a single integer
				//
				// Eg. int rgb = (r << 16) + (g << 8) + b

				// Debugging
				double yPos = -1.0 + Image_Step_Y * y;

				int b, g, r;

				// Grayscale. Will replicate the value across all three channels
				if (ind.trees.length < 3)
				{
					// Get the values
					ind.trees[0].child.eval(state,threadnum,input,stack,ind,this);

					int i = FitToChannelRange(input.GetD());

					b = i;
					g = i;
					r = i;
				}
				// If there's more than three genes, we'll just ignore extras for now
				else
				{
					// Get the values
					ind.trees[0].child.eval(state,threadnum,input,stack,ind,this);

					// Each result must be read before the next tree's eval overwrites input.
					r = FitToChannelRange(input.GetD());

					ind.trees[1].child.eval(state,threadnum,input,stack,ind,this);

					g = FitToChannelRange(input.GetD());

					ind.trees[2].child.eval(state,threadnum,input,stack,ind,this);

					b = FitToChannelRange(input.GetD());
				}

				// A change of Y during evaluation means another thread shares Current_Pos.
				if (Current_Pos[CoordinateVariable.Y.ordinal()] != yPos)
				{
					// fatal ends the run instead of writing a wrong pixel.
					state.output.fatal("WTF? Y value changed on it's own? Threading Issue!");
				}

				// The channels are each 0 to 255 here, so adding them cannot carry into a
				// neighbouring channel.
				rgb = (r << 16) + (g << 8) + b;
				// TYPE_INT_RGB has no alpha, so only the low 24 bits count.
				outImage.setRGB(x, y, rgb);
			}
		}

		return outImage;
	}

	// Need to override the clone method so that it deep copies the current position
	public Object clone()
	{
		TextureGenProblem o = (TextureGenProblem) super.clone();

		// Without a private copy, clones would share one array, and threads rendering at once
		// would overwrite each other's coordinates.
		o.Current_Pos = Arrays.copyOf(Current_Pos, Current_Pos.length);

		return o;
	}
}
