/*
 * Fitness that stores the signed gap between a target and a measured power-spectrum slope, and
 * ranks individuals by the size of that gap. It also carries the measured slope through output and
 * serialisation.
 */
package VelteTra;

import ec.EvolutionState;
import ec.Fitness;
import ec.simple.SimpleFitness;
import ec.util.Code;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FitnessPSDSlope extends SimpleFitness {
	public double PSDSlope;

	/**
	 * Example: target 2.0 and measure 2.3 store -0.3 as the parent fitness, and the slope 2.3 is
	 * kept separately.
	 */
	public void setFitness(EvolutionState state, double measure, double target) {
		this.PSDSlope = measure;
		double fit = target - measure;
		super.setFitness(state, fit, false);
	}

	public double signedFitness() {
		return super.fitness();
	}

	/**
	 * Absolute error, so -0.3 and 0.3 rank the same and smaller is better.
	 */
	public double fitness() {
		return Math.abs(super.fitness());
	}

	public boolean isIdealFitness() {
		if (fitness() < 0.0000000000000001)
			return true;
		return false;
	}

	/**
	 * Better means a smaller absolute error than the other fitness; the argument must be a
	 * SimpleFitness.
	 */
	public boolean betterThan(Fitness f) {
		if (((SimpleFitness) f).fitness() > fitness())
			return true;
		return false;
	}

	public String fitnessToString() {
		return "Fitness: " + Code.encode(fitness());
	}

	public String fitnessToStringForHumans() {
		return "Signed Error: " + this.signedFitness() + "; PSD Slope: " + this.PSDSlope;
	}

	/**
	 * The slope is written after the parent's data, and readFitness reads it back in that same
	 * order.
	 */
	public void writeFitness(final EvolutionState state, final DataOutput dataOutput) throws IOException {
		super.writeFitness(state, dataOutput);
		dataOutput.writeDouble(this.PSDSlope);
	}

	public void readFitness(final EvolutionState state, final DataInput dataInput) throws IOException {
		super.readFitness(state, dataInput);
		this.PSDSlope = dataInput.readDouble();
	}

}
