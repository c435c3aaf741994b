package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.IDifferentiable;
import com.talriro.utility.nr.ModelMismatchException;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.UnderdeterminedException;
import com.talriro.utility.nr.minimization.IConstraint;
import com.talriro.utility.nr.minimization.IMinimizeFunction;
import com.talriro.utility.nr.minimization.LinearConstraint;
import com.talriro.utility.nr.tests.IDistributionTest;

import java.util.Random;

public class WeibullDistributionModel extends AbstractDistributionModel {

	private static final IConstraint[] constraints = new IConstraint[]{
		    // a>0:  1a + 0b >= 0
		    // b>0:  0a + 1b >= 0
			new LinearConstraint(new double[]{0,0}, new double[]{1,0}),	
			new LinearConstraint(new double[]{0,0}, new double[]{0,1}),	
	};

	private static final String[] paramNames = new String[]{
		"a", "b"
	};

	public static final int IDX_A = 0;
	public static final int IDX_B = 1;

	private double a = 1.0;
	private double b = 2.0;

	public WeibullDistributionModel(){

	} 

	public WeibullDistributionModel(double a, double b) throws DomainException{
		setA(a);
		setB(b);
	}

	/**
	 * @param a The a to set.
	 * @throws DomainException 
	 */
	public void setA(double a) throws DomainException {
		if ( a <=0 || Double.isNaN(a) || a == Double.POSITIVE_INFINITY || a == Double.NEGATIVE_INFINITY )
			throw new DomainException("a=" + a + " must be real positive" );
		this.a = a;
	}
	/**
	 * @param b The b to set.
	 * @throws DomainException 
	 */
	public void setB(double b) throws DomainException {
		if ( b <=0 || Double.isNaN(b) || b == Double.POSITIVE_INFINITY || b == Double.NEGATIVE_INFINITY)
			throw new DomainException("b=" + b + " must be real positive");
		this.b = b;
	}

	public double cdf(double value) {
		return 1.0-Math.exp((-Math.pow((value/b), a)));
	}

	/**
	 * deriv[0] receives the cdf's partial derivative by a, deriv[1] by b.
	 */
	public void dcdf(double value, double[] deriv) {
		double temp = 0.0;
		double w = value/b;
		double temp1 = Math.pow( w, a );
		double temp2 = temp1*Math.exp( -temp1);
		
		// At value 0 the log is minus infinity while temp2 is 0, so the shape derivative stays 0
		// instead of NaN.
		if(value != 0) temp = Math.log(w) * temp2;
		temp1 = ( -a / b ) * temp2;
		
		deriv[0] = temp;
		deriv[1] = temp1;
	}

	public double[] getInitialParameterEstimate(EmpiricalStatistics stats)
	throws BadConditionException {

		if ( stats.getRange() == 0)
			throw new UnderdeterminedException("all values equal!");
		if (stats .getMin() < 0)
			throw new ModelMismatchException("negative values inconsisten with Weibull distribution!");
		try {
			// Zeros are removed because the fits take logarithms of the values and of x/b.
			stats = filterOutZeros(stats);
		} catch (BadConditionException e1) {
			throw e1;
		}

		double[][] p = new double[][] { // different percentile pairs, in increasing order
				{0.50, 0.75}, {0.25, 0.75}, {0.33, 0.66}, 
				{0.50, 0.90}, {0.20, 0.80}, {0.10, 0.90} };

		double a, b;
		double minResidz = Double.POSITIVE_INFINITY;
		WeibullDistributionModel tempModel1 = new WeibullDistributionModel();
		WeibullDistributionModel tempModel2 = new WeibullDistributionModel();
		
		for ( int i = 0; i < p.length; i++ ) {
			double x1 = stats.getPercentile( p[i][0] );
			double x2 = stats.getPercentile( p[i][1] );
			// Percentile matching: F(x)=p gives (x/b)^a = -ln(1-p), and dividing the two equations
			// eliminates b. Example: p = 0.50, 0.75 with x1=1, x2=2 gives a =
			// ln(0.693/1.386)/ln(0.5) = 1 and b = 2/1.386, about 1.443.
			a = Math.log( Math.log( 1-p[i][0] ) / Math.log( 1-p[i][1] ) )
			/ Math.log( x1 / x2 );
			b = x2 / Math.pow( -Math.log( 1-p[i][1] ), 1/a );

			// Equal percentiles make a infinite or NaN, so the setters reject them and the pair is
			// skipped. If every pair fails, tempModel1's defaults a=1, b=2 are returned.
			try {
				tempModel2.setA(a);
				tempModel2.setB(b);
			} catch (DomainException e) {
				logger.warn("Unexpected exception, but continuing", e);
				continue;
			}
			CramerVanMisesResidual residuals = new CramerVanMisesResidual(stats, tempModel2);
			double residz = 0.0;
			for ( int j = 0; j < stats.getNumValues(); j++ ) {

				try {
					double r = residuals.getResidual(j);
					residz += r * r;
				} catch (DomainException e) {
					logger.warn("Unexpected exception, but continuing", e);
				}
				
			}

			// Keeps the pair with the smallest sum of squared residuals. getParameters returns a
			// new array, so reusing tempModel2 in later passes leaves the stored best fit
			// unchanged.
			if (residz < minResidz)
				try {
					tempModel1.setParameters(tempModel2.getParameters());
					minResidz = residz;
				} catch (DomainException e) {
					logger.warn("Unexpected exception, but continuing", e);
				}
		}

		return tempModel1.getParameters();
	}

	/**
	 * Calculates the maximum likelihood estimate of the Weibull shape parameter gamma and
	 * scale parameter theta.
	 *
	 * @param stats Input sample statistics.
	 * @return the calculated shape/scale parameters
	 * @throws BadConditionException
	 */
	public double[] getMLParameterEstimate(EmpiricalStatistics stats)
	throws BadConditionException {

		if ( stats.getRange() == 0)
			throw new UnderdeterminedException("all values equal!");
		if ( stats.getMin() < 0)
			throw new ModelMismatchException("negative values inconsistent with Gamma distribution!");
		final EmpiricalStatistics positiveStats;
		try {
			positiveStats = filterOutZeros(stats);
		} catch (BadConditionException e1) {
			throw e1;
		}
		if (positiveStats.getNumValues() == 0)
			throw new BadConditionException("none of the values are strictly positive");

		IDifferentiable deriv = new IDifferentiable() {

			// Profile score for the shape: sum(x^g ln x)/sum(x^g) - 1/g - mean(ln x). Its root is
			// the ML shape, and the scale then follows in closed form.
			public double f(double gamma) {
				double term1 = 0.0;
				double term2 = 0.0;
				double term3 = 0.0;

				double[] values = positiveStats.getValues();

				for ( int i = 0; i < values.length; i++ ) {
					double logX = Math.log( values[i] );
					double pow = Math.pow( values[i], gamma );

					term2 += pow;
					term1 += pow * logX;
					term3 += logX;
				}

				term1 /= term2;
				term2 = 1 / gamma;
				term3 /= values.length;

				return term1 - term2 - term3;
			}

			// The first quotient is a weighted variance of log x and is never negative, so df is
			// positive. That makes f strictly increasing, with at most one root.
			public double df(double alpha) {
				double term1 = 0.0;
				double term2 = 0.0;
				double term3 = 0.0;

				double[] values = positiveStats.getValues();
				for ( int i = 0; i < values.length; i++ ) {
					double logX = Math.log( values[i] );
					double powX = Math.pow( values[i], alpha );

					term1 += powX * logX * logX;
					term2 += powX;
					term3 += powX * logX;
				}
				return ( ( term1 * term2 ) - ( term3 * term3 ) )
				/ ( term2 * term2 ) + 1 / ( alpha * alpha );
			}
		};

		// Halve gamma until the profile score f is no longer positive. As gamma nears zero the
		// -1/gamma term drives f to minus infinity, so the loop ends. Gamma is halved once more
		// after the last evaluation, which leaves Newton a start below the root.
		double gamma = 1.0;
		double tmp = 0.0;
		do {
			try {
				tmp = deriv.f(gamma);
				gamma /= 2.0;
			} catch (NrException e) {
				logger.warn("Unexpected exception, but continuing", e);
			} 
		} while ( tmp > 0 );

		try {
			// If Newton fails, gamma keeps the bracketing value and estimation continues with it.
			gamma = NrLib.newton( deriv, gamma, 1.0e-7 );
		} catch (NrException e) {
			logger.warn("Unexpected exception, but continuing", e);
		} 

		double theta;
		double[] values = positiveStats.getValues();
		double valSum = 0;

		for ( int i = 0; i < values.length; i++ ) {
			valSum += Math.pow( values[i], gamma ) / values.length;
		}

		// ML scale for a given shape: theta = (mean of x^gamma)^(1/gamma).
		theta = Math.pow( valSum, 1 / gamma );

		double[] parameters = {gamma, theta};
		logger.debug("param found: gamma=" + gamma + "  theta=" + theta);

		return parameters;
	}


	public double nextRandom(Random auxGenerator) {
		double r = auxGenerator.nextDouble();
		// Inverse transform sampling: -ln(r) has the same distribution as -ln(1-r) for uniform r.
		return b * Math.pow( -Math.log( r ), 1 / a );
	}

	public String getName() {
		return "WD";
	}

	public String[] getParameterNames() {
		return paramNames;
	}


	public double[] getParameters() {
		return new double[]{a,b};
	}


	public IDistributionTest[] getTests() {
		return null;
	}


	public double inverseCdf(double x1) {
		if ( x1<=0 || x1>=1)
			throw new IllegalArgumentException(NrLib.getLocalization().getFormattedMessage("p_inverseCdf", new Object[]{""+x1}));
		// Example: a=1, b=2, x1=0.5 gives 2 ln 2, about 1.386.
		double x = b*Math.pow( -Math.log(1-x1), 1/a );

		return x;
	}


	/**
	 * 0 means x lies in the support; -1 means it lies below it.
	 */
	public short isInconsistentWith(double x) {

		if (x >= 0) 
			return 0;
		return -1;
	}


	public boolean needsInitialParametersRefined() {
		return true;
	}


	public double pdf(double x) {
		// term1*x/b equals (x/b)^a, so the result is (a/b)(x/b)^(a-1)exp(-(x/b)^a).
		double term1 = Math.pow( (x/b), a-1);
		double pf=(a/b)* term1 *Math.exp(-term1 *x/b);
		return pf;
	}



	public void setParameters(double[] parameters) throws DomainException {
		setA(parameters[0]);
		setB(parameters[1]);
	}

	public IMinimizeFunction getLogLikelihoodFunction(EmpiricalStatistics values) throws BadConditionException {
		if ( values.getRange() == 0 ) {
			throw new UnderdeterminedException("all values equal!");
		}
		if ( values.getMin() < 0 ) {
			throw new ModelMismatchException("negative values inconsistent with Gamma distribution!");
		}
		try {
			values = filterOutZeros(values);
		} catch (BadConditionException e1) {
			throw e1;
		}
		if (values.getNumValues() == 0) {
			throw new BadConditionException("none of the values are strictly positive");
		}
		final double[] valueArray = values.getValues();

		final WeibullDistributionModel model = new WeibullDistributionModel();

		return new IMinimizeFunction() {

			int funcEvalCount = 0;
			int gradEvalCount = 0;
			public int getFunctionEvaluationCount(){
				return funcEvalCount;
			}

			public int getGradientEvaluationCount(){
				return gradEvalCount;
			}

			public void resetCounts(){
				gradEvalCount = 0;
				funcEvalCount = 0;
			}

			public double[] dmf(double[] p) throws DomainException {
				gradEvalCount++;
				
				double[] sum = new double[] {0.0d, 0.0d};
				double a = p[0];
				double b = p[1];
				// The setters throw DomainException for non-positive or non-finite a or b before
				// any logarithm is taken.
				model.setParameters(p);

				double sum1=0;
				double sum2=0;

				for (int it = 0; it < valueArray.length; it++ ) {
					sum1 = sum1 + Math.log(valueArray[it]/b);
					sum2 = sum2+ Math.log(valueArray[it]/b)*Math.pow((valueArray[it]/b),a);
				}

				// Partial derivative of the log-likelihood by a.
				sum[0] = valueArray.length/a + sum1 - sum2;


				sum2 = 0;
				for (int it = 0; it < valueArray.length; it++ ) {
					sum2 += Math.pow((valueArray[it]/b),a);
				}

				// Partial by b, equal to a/b * (sum2 - n).
				sum[1] = -valueArray.length/b + (1-a)*valueArray.length/b + a*sum2/b;


				sum[0]=-sum[0];  // minimize(-l(a,b))
				sum[1]=-sum[1];  // minimize(-l(a,b))
				return sum;
			}

			public double mf(double[] p) throws DomainException {
				funcEvalCount++;
				double a = p[0];
				double b = p[1];
				model.setParameters(p);

				double sum1=0;
				double sum2=0;

				for (int it = 0; it < valueArray.length; it++ ) {
					sum1 = sum1 + Math.log(valueArray[it]/b);
					sum2 = sum2+ Math.pow((valueArray[it]/b),a);
				}

				if (sum1==Double.POSITIVE_INFINITY || sum2==Double.POSITIVE_INFINITY)
					throw new DomainException("Infinite term in Likelihood Function calculation");

				logger.debug("function calculation: a="+a+" b="+b+" sum1="+sum1+" sum2="+sum2);
				// Log-likelihood n ln(a/b) + (a-1) sum ln(x/b) - sum (x/b)^a, negated so that
				// minimizing yields the ML estimate.
				return - ( valueArray.length*Math.log(a/b) + (a-1) * sum1 - sum2);
			}

			public IConstraint[] getConstraints() {
				return constraints;
			}

		};
	}
}
