package com.talriro.utility.nr.minimization;

import com.talriro.utility.nr.IDifferentiableMultivariate;

/**
 * A minimization task for n-dimensional functions.
 * Beside the function value and its partial derivatives, this interface
 * provides evaluation counts and optional constraints for the line search.
 */
public interface IMinimizeFunction extends IDifferentiableMultivariate
{

	/**
	 * Get the number of function evaluations.
	 * @return the evaluation-count.
	 */
	public int getFunctionEvaluationCount();

	/**
	 * Get the number of gradient evaluations.
	 * @return the evaluation-count.
	 */
	public int getGradientEvaluationCount();

	/**
	 * Reset the evaluation counts.
	 */
	public void resetCounts();

	/**
	 * The object can define several constraints for the minimization.
	 * @return additional constrains. May be null if there are none.
	 * @see IConstraint
	 */
	public IConstraint[] getConstraints();
}
