package com.talriro.utility.nr;

/**
 * This interface, <code>IMultivariate</code>, identifies classes that implement a multivariate double function.
 * <p>
 * Use implementations of the <code>IFunction</code> interface for univariate functions.
 * </p>
 */
public interface IMultivariate {
	/**
	 * Value at point x; inputs it cannot evaluate raise DomainException.
	 */
	double mf(double[] x) throws DomainException;
}
