package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;

/**
 * An implementation of the anderson  darling residual, ie 
 * a modifed cramer von mises test with a little bit of funkiness
 * thrown in, the additional funkiness is in the weighting of the
 * residuals, there is also a 0.5 adjustment of the percentile
 * estimate to take account of disceretisation
 */

public final class AndersonDarlingLikeResidual extends DistributionModelResidual {
	public AndersonDarlingLikeResidual() {
	}
	public AndersonDarlingLikeResidual(EmpiricalStatistics stats, IDistributionModel model2) {
		super(stats, model2);
	}
	
	/**
	 * @return e<sub>i</sub> = (F<sub>i</sub>-p)/sqrt(p*(1-p)), p = (i+0.5)/n; 
	 * F<sub>i</sub> = F(y<sub>i</sub>)
	 */
	public double getResidual(int i) throws DomainException {
		// Plotting position p=(i+0.5)/n stays strictly inside (0,1) for 0<=i<n, so denom is never
		// 0. For example n=10, i=0 gives p=0.05 and denom about 0.218.
		double ip = (i+.5)/s.getNumValues();
		double denom = Math.sqrt(ip*(1-ip));
		double valu = getAndCheckObservation(i);
		return (m.cdf(valu)-ip)/denom;
	}
	/**
	 * The gradient is a vector of partial derivatives of the CDF 
	 * at each of the data points <b>p</b> corresponding to different
	 * parameters <b>alpha</b>
	 * 
	 * @param i index for the residual number
	 * @param gradient receives the <b>gradient</b> of the residual at the current point,
	 * passed in to avoid lots of extra array creations
	 */
	public void getGradient(int i,double []gradient) throws DomainException {
		// p does not depend on the parameters, so the gradient is the cdf gradient divided by the
		// same weight.
		double ip = (i+.5)/s.getNumValues();
		double denom = Math.sqrt(ip*(1-ip));
		double valu = getAndCheckObservation(i);
		m.dcdf(valu,gradient);
		for (int j=0;j<gradient.length;j++) {
			gradient[j] /= denom;
		}
	}
}
