package com.talriro.utility.nr;

/**
 * This interface, <code>IFunction</code>, identifies classes that implement a univariate double function.
 */
public interface IFunction {
	/**
	 * Value at d; failures are reported as NrException or a subtype.
	 */
	double f(double d) throws NrException;
}
