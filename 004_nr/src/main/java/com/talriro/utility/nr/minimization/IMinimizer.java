package com.talriro.utility.nr.minimization;

import com.talriro.utility.nr.ConvergenceException;
import com.talriro.utility.nr.DomainException;

/**
 * This class provides a minimization method for a function f(p).
 * The parameters of the function are set up at calling time, in starting vector p,
 * and the minimum is adopted to this same vector
 */
public interface IMinimizer
{
	/** 
	 * Set the line search method for minimizing the function for given direction.
	 * @param lineSearch the chosen minimization method along single direction.
	 */
	public void setLineSearch(ILineSearch lineSearch);
	
	/**
	 * Compute the minimum.
	 * 
	 * @param p the start vector x; starting point and argument for minimize; on output the minimum is adopted.
	 * @param tolerance the convergence criterion
	 * @param function the minimization function.
	 * @return the number of iterations for minimization
	 * @throws ConvergenceException if there is no convergence.
	 * @throws DomainException if during minimization the function leaves its domain (and does not converge)
	 */
	public int minimize(double[] p, double tolerance, IMinimizeFunction function)
		throws ConvergenceException, DomainException;
}
