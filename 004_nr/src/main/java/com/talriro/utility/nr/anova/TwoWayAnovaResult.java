/*
 * Holds the variance components and confidence bounds that TwoWayAnova.compute fills through the
 * package-private setters, and returns them by component index 0 to 4, with bound column 0 lower
 * and column 1 upper.
 */
package com.talriro.utility.nr.anova;

public class TwoWayAnovaResult {

    private double  [] varianceComponents;
    private double  [] [] confidenceIntervals;

	/**
	 * Only indices above 4 are rejected here; a negative index reaches the array and throws
	 * ArrayIndexOutOfBoundsException, and before the setters run the arrays are null.
	 */
	public double getVarianceComponent(int componentIndex) {
	    if ( componentIndex > 4) {
	        throw new IllegalArgumentException("The given component is greater than 4");
	    }
		return varianceComponents[componentIndex];
	}

	void setVarianceComponents(double [] varianceComponents) {
	    this.varianceComponents = varianceComponents;
	}

	void setConfidenceIntervals(double [][] confidenceIntervals) {
	    this.confidenceIntervals = confidenceIntervals;
	}
	
	public double getConfidenceIntervalUpper(final int componentIndex) {

		if (componentIndex > 4) {
			throw new IllegalArgumentException("The given component is " +
					"greater than 4");
		}

		return confidenceIntervals[componentIndex][1];
	}

	public double getConfidenceIntervalLower(final int componentIndex) {

		if (componentIndex > 4) {
			throw new IllegalArgumentException("The given component is " +
					"greater than 4");
		}

		return confidenceIntervals[componentIndex][0];
	}

}
