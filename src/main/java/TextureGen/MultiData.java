package TextureGen;

import ec.gp.GPData;

/**
 * The value every node writes and its parent reads: one number that also reads as a boolean, so
 * logic nodes, constants and coordinates mix in one tree. True is 1.0 and false 0.0; a number
 * reads as true when it is at least 0.5, i.e. when it rounds to 1.
 */
public class MultiData extends GPData
{
	protected double Value = 0.0;

	public void SetTo(double v)
	{
		Value = v;
	}

	public void SetTo(boolean b)
	{
		Value = b ? 1.0 : 0.0;
	}

	public double GetD()
	{
		return Value;
	}

	public boolean GetB()
	{
		// Exactly 0.5 reads true; NaN reads false because every comparison with NaN is false.
		return Value >= 0.5;
	}

	/**
	 * Value is the only state, so copying it copies the whole datum.
	 */
	public void copyTo(final GPData other)
	{
		((MultiData) other).Value = Value;
	}

	public String toString()
	{
		return String.valueOf(Value);
	}
}
