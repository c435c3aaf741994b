package com.talriro.utility.nr.minimization;

import com.talriro.utility.nr.DomainException;

/**
 * Interface for line search methods.
 * Constraints can be specified via IMinimizeFunction.
 */
public interface ILineSearch
{
	/**
	 * Minimizes the function along the given direction, starting from startPoint.
	 * 
	 * @param startPoint the starting point for search.
	 * @param fp the function value at startPoint.
	 * @param sdf the derived multivariate function at startPoint.
	 * @param feasibleDirection the direction to be taken from startPoint along which f(x) has to be
	 * minimized. Must not be zero vector.
	 * @param endPoint on output: the point vector at which f(p) is minimal.
	 * @param maxStepLength the maximum distance from startPoint to be taken within the search.
	 * @param function the function to be minimized along the search direction line. Arbitrary
	 * constraints applied to the search (and movement) are to be found inside the class.
	 * @return the function value at new endPoint.
	 * @throws DomainException if the function value cannot be computed because
	 * the parameter leaves the domain.
	 */
	public double search(double[] startPoint, double fp, double[] sdf, double[] feasibleDirection, double[] endPoint,
			double maxStepLength, IMinimizeFunction function) throws DomainException;
}
