package com.talriro.utility.nr.minimization;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * A linear constraint for line search algorithms.
 */
public class LinearConstraint implements IConstraint
{
	protected static Logger logger = Logger.getLogger(LinearConstraint.class);

	private double[] origin;
	private double[] direction;
	
	/**
	 * Constructor for linear constraint, defined by a starting point and a direction.
	 * @param origin
	 * @param direction
	 */
	public LinearConstraint(double[] origin, double[] direction)
	{
		// The arrays are kept by reference, so later changes by the caller alter the constraint.
		this.origin = origin;
		this.direction = direction;
	}

	/**
	 * Returns the step t at which point + t*searchDirection reaches the hyperplane through origin
	 * with normal direction. For a = -2, b = 1 this gives t = 2.
	 */
	public double getMaxStep(double[] point, double[] searchDirection)
	{
		logger.debug("searchPoint=" + Arrays.toString(point));
		logger.debug("searchDirection=" + Arrays.toString(searchDirection));
		logger.debug("origin=" + Arrays.toString(origin));
		logger.debug("direction=" + Arrays.toString(direction));
		
		int n = point.length;
		double a=0;
		double b=0;
		for(int i=0; i<n; i++)
		{
			a += ((point[i] - origin[i]) * direction[i]);
			b += searchDirection[i] * direction[i];
		}
		// A search direction parallel to the hyperplane never reaches it, so the step is
		// unbounded.
		if (b == 0.0) return Double.POSITIVE_INFINITY;
		
		// A hyperplane lying behind the search direction does not limit the step. A point already
		// on the plane yields 0.
		if (-a/b<0) return Double.POSITIVE_INFINITY;
		else return (-a/b);
	}
}
