package com.talriro.utility.nr.distributions;

import org.apache.log4j.Logger;

public abstract class AbstractModelChooser implements IModelChooser {



	/**
	 * strips outliers using the upperOutlierLimit and lowerOutlierLimit
	 * field of test
	 * sets upperOutlierNum and lowerOutlierNum
	 * @return the values within the limits
	 */
	public static double[] removeOutliers(double[] values,ModelChoice test) {
		// Two passes: count first, then fill. Both limits are inclusive, so a value equal to a
		// limit is kept.
		int n = 0 ;
		for (int i = 0; i < values.length; i++) {
			if (values[i] <= test.upperOutlierLimit&&
					values[i] >= test.lowerOutlierLimit) {
				n++;
			}
		}
		double[] results = new double[n];
		n = 0;
		// Counts are reset, so they reflect only this call.
		test.upperOutlierNum=0;
		test.lowerOutlierNum=0;
		for (int i = 0; i < values.length; i++) {
			if (values[i] > test.upperOutlierLimit) {
				test.upperOutlierNum++;
			}
			else {
				if (values[i] < test.lowerOutlierLimit) {
					test.lowerOutlierNum++;
				}
				else {
					results[n++] = values[i];
				}
			}
		}
		return results;
	}

	/**
	 * @param upperOutlierAlpha
	 * @param lowerOutlierAlpha
	 * @param testLevel
	 */
	protected void checkParameters(double upperOutlierAlpha, double lowerOutlierAlpha, double testLevel) {
		// The alphas must lie in [0,1), while testLevel may be 0 or 1 inclusive.
		if (lowerOutlierAlpha < 0||lowerOutlierAlpha>=1D) {
			// check that its positive and < 1
			throw new IllegalArgumentException("upper outlier alpha ="+lowerOutlierAlpha+" must be >=0 and < 1");
		}
		if (upperOutlierAlpha < 0||upperOutlierAlpha>=1D) {
			// check that its positive and < 1
			throw new IllegalArgumentException("upper outlier alpha ="+upperOutlierAlpha+" must be >=0 and < 1");
		}
		if (testLevel <0||testLevel >1D) {
			// check that its >= 0 and <= 1
			throw new IllegalArgumentException("test level ="+testLevel+" must be >=0 and <=1");
		}
	}
	
	protected static Logger logger = Logger.getLogger(IModelChooser.class);

}
