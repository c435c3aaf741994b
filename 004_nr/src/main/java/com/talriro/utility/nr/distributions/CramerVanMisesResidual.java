package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;

/**
 * The Cramer-Von Mises distribution test statistic tries to minimize the square
 * of the difference between the cumulative distribution supplied by the model
 * parameters and the cumulative distribution estimated from the data such that
 * the sum of square residuals is minimal.
 *  
 */

public final class CramerVanMisesResidual extends DistributionModelResidual {

	/**
     * Create an empty Residual object.
     */
	public CramerVanMisesResidual() {

	}

	/**
	 * Residuals are indexed over the sorted values of statistics.
	 */
	public CramerVanMisesResidual(final EmpiricalStatistics statistics, final IDistributionModel model) {

		super(statistics, model);

	}

	/**
     * @see com.talriro.utility.nr.fit.IResidual#getResidual(int)
     */
	public double getResidual(final int index) throws DomainException {

		final double x = getAndCheckObservation(index);

		// This is the model CDF minus the plotting position (i + 0.5) / n. With n = 4, the
		// positions are 0.125, 0.375, 0.625 and 0.875.
		final double res = m.cdf(x) - (index + 0.5) / s.getNumValues();

		return res;

	}

	/**
     * @see com.talriro.utility.nr.fit.IResidual#getGradient(int, double[])
     */
	public void getGradient(final int index, final double[] gradient) throws DomainException {
		final double x = getAndCheckObservation(index);
		// The plotting position does not depend on the parameters, so the residual's gradient is
		// the CDF gradient.
		m.dcdf(x, gradient);
	}

}
