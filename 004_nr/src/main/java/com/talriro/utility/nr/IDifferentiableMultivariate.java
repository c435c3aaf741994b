package com.talriro.utility.nr;

/**
 * This interface, <code>IDifferentiableMultivariate</code>, identifies classes that implement a multivariate double function and has a first derivative.
 * <p>
 * Use implementations of the <code>IDifferentiable</code> interface for univariate functions. 
 * </p>
 */
public interface IDifferentiableMultivariate extends IMultivariate {
	/**
	 * First derivative of mf at point x, returned as an array; may throw DomainException.
	 */
	double[] dmf(double[] x) throws DomainException;
}
