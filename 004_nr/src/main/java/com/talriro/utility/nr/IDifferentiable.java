package com.talriro.utility.nr;

/**
 * This interface, <code>IDifferentiable</code>, identifies classes that implement a univariate double function and has a first derivative.
 * <p>
 * For multivariate functions, use implementations of the 
 * <code>IDifferentiableMultivariate</code> interface. 
 * </p>
 */
public interface IDifferentiable extends IFunction {
	/**
	 * First derivative of f evaluated at d; may throw any NrException.
	 */
	double df(double d) throws NrException;
}
