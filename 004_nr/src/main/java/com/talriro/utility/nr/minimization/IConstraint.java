package com.talriro.utility.nr.minimization;

/**
 * General constraints for the iterative minimizer.
 * getMaxStep() has to compute the step-size, which must not be
 * exceeded within a search interval. The sign of the
 * maximum step defines the direction of the search-vector.
 * Negative values mean a contribution in opposite direction, positive
 * one means positive contribution to the search vector.
 */
public interface IConstraint
{

	/**
	 * Gets the maximum step-length (may be <0) possible for p0+stepLen*searchDirection.
	 * The sign of the maximum step is negative for a step along the opposite to the searchDirection.
	 * 
	 * @param position the start vector-position.
	 * @param direction the search direction vector, along which maxStep has to be found.
	 * @return the maximum step possible for p0+stepLen*searchDirection.
	 */
	public double getMaxStep(double[] position, double[] direction);
}
