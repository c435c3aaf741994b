package com.talriro.utility.nr.fit;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.ConvergenceException;
import com.talriro.utility.nr.DomainException;

/**
 * This interface provides a fit method which tries to fit the parameters 
 * of the model function to the data. The fitter tries to find the minimum
 * of the the 2-norm of the residual vector, which is the weighted
 * sum of the squared residuals
 */
public interface IModelFitter
{
	
	/**
	 * Find the vector position, where the residuals becomes minimal with the given parameters.
	 * 
	 * @param param parameter vector x; starting point for function to be minimized
	 * @param maxIterations maximum number of iterations
	 * @param tolerance a measure of the convergence speed.
	 * @throws DomainException if the domain is left during the parameter fitting
	 * @throws ConvergenceException if a stable minimum is not reached within the given maximum
	 * number of iterations
	 * @return the number of iterations required to reach the convergence limit
	 */
	public int fit(
		IResidual residuals, double[] param,
		int maxIterations, double tolerance) 
		throws
			DomainException, ConvergenceException, BadConditionException;

}
