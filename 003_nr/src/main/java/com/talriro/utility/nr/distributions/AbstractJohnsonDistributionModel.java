package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.ModelMismatchException;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.UnderdeterminedException;
import com.talriro.utility.nr.minimization.IConstraint;
import com.talriro.utility.nr.minimization.IMinimizeFunction;
import com.talriro.utility.nr.tests.IDistributionTest;

import java.util.Random;

public abstract class AbstractJohnsonDistributionModel extends
		AbstractDistributionModel {

	/**
	 * Normalizes the standard normal density.
	 */
	private static final double NORM = Math.sqrt(2 * Math.PI);

	/**
	 * Fewer distinct values than this make the initial estimate underdetermined.
	 */
	protected static final int  MIN_NUM_VALUES = 8;
	/**
	 * Each entry produces two trial estimates, so up to 24 candidates are compared.
	 */
	protected static final double[] zSearchGrid = new double[] {
			1.25, 1.2, 1.1, 1.0, 0.9, 0.8, 0.7, 0.6, 0.5, 0.4, 0.3, 0.25
		};

	protected double eta = 1.0;
	protected double gamma = 0.0;
	protected double epsilon = 0.0;
	protected double lambda = 1.0;

	public double getEpsilon() {
		return epsilon;
	}

	public void setEpsilon(double epsilon) throws DomainException {
		checkEpsilon(epsilon);
		this.epsilon = epsilon;
	}

	private void checkEpsilon(double epsilon) throws DomainException {
		if (Double.isInfinite(epsilon) || Double.isNaN(epsilon))
			throw new DomainException("epsilon=" + epsilon + " must be finite");
	}

	public double getEta() {
		return eta;
	}

	public void setEta(double eta) throws DomainException {
		checkEta(eta);
		this.eta = eta;
	}

	private void checkEta(double eta) throws DomainException {
		if (eta <= 0.0 || Double.isInfinite(eta) || Double.isNaN(eta))
			throw new DomainException("eta=" + eta
					+ " must be positive and finite");
	}

	public double getGamma() {
		return gamma;
	}

	public void setGamma(double gamma) throws DomainException {
		checkGamma(gamma);
		this.gamma = gamma;
	}

	private void checkGamma(double gamma) throws DomainException {
		if (Double.isInfinite(gamma) || Double.isNaN(gamma))
			throw new DomainException("gamma=" + gamma + " must be finite");
	}

	public void setLambda(double lambda) throws DomainException {
		checkLambda(lambda);
		this.lambda = lambda;
	}

	private void checkLambda(double lambda) throws DomainException {
		if (lambda <= 0.0 || Double.isInfinite(lambda) || Double.isNaN(lambda))
			throw new DomainException("lambda=" + lambda
					+ " must be positive and finite");
	}

	/**
	 * lambda is always positive and finite after any setter, so this never divides by zero.
	 */
	protected double y(double x) {
		return (x - epsilon) / lambda;
	}

	/**
	 * Every value is checked before any field is assigned, so a DomainException leaves the model
	 * unchanged. A three-entry array keeps the current lambda; only a four-entry array replaces
	 * it.
	 */
	public void setParameters(double[] parameters) throws DomainException {
		if (parameters.length != getParameterNames().length)
			throw new IllegalArgumentException("parameters.length="
					+ parameters.length + " must be "
					+ getParameterNames().length);
		// let exceptions fall through.
		checkGamma(parameters[IDX_GAMMA]);
		checkEta(parameters[IDX_ETA]);
		checkEpsilon(parameters[IDX_EPSILON]);
		if (parameters.length > IDX_LAMBDA) {
			checkLambda(parameters[IDX_LAMBDA]);
			lambda = parameters[IDX_LAMBDA];
		}
		gamma = parameters[IDX_GAMMA];
		eta = parameters[IDX_ETA];
		epsilon = parameters[IDX_EPSILON];
	}

	public double[] getParameters() {
		return new double[] { gamma, eta, epsilon, lambda };
	}

	/**
	 * z(X) is standard normal when X follows this model.
	 */
	@Override
	public double z(double x) {
		return gamma + eta * f(y(x));
	}

	@Override
	public double x(double z) {
		return fInverse((z - gamma) / eta) * lambda + epsilon;
	}

	public double cdf(double x) {
		return NrLib.phi(z(x));
	}

	public double pdf(double x) {
		double y = y(x);
		double z = z(x);
		if (Double.isInfinite(z))
			return 0.0;
		// Standard normal density at z times dz/dx = eta * df(y) / lambda. Infinite z returns 0
		// above, so exp(-inf) is never multiplied by an infinite slope into NaN.
		return Math.exp(-z * z / 2) / NORM * (eta * df(y) / lambda);
	}

	/**
	 * Fills ret with partial derivatives in the order gamma, eta, epsilon and, if ret has room,
	 * lambda. The lambda entry is ret[2] * y because dy/dlambda = -y/lambda. Outside the support
	 * of f all entries are zero.
	 */
	public void dcdf(double x, double[] ret) {
		double y = y(x);
		double f = f(y);
		if (Double.isInfinite(f) || Double.isNaN(f)) {
			ret[0] = 0;
			ret[1] = 0;
			ret[2] = 0;
			if (ret.length > 3)
				ret[3] = 0;
			return;
		}
		double df = df(y);
		double z = gamma + eta * f;
		double p = Math.exp(-z * z / 2) / NORM;
		ret[0] = p;
		ret[1] = p * f;
		ret[2] = -p * eta * df / lambda;
		if (ret.length > 3)
			ret[3] = ret[2] * y;
		for (int i = 0; i < ret.length; i++)
			if (Double.isInfinite(ret[i]) || Double.isNaN(ret[i]))
				logger.error("NANANANAN");
	}

	protected abstract double f(double y);

	protected abstract double fInverse(double z);

	protected abstract double df(double y);

	abstract IConstraint[] getContraintsFromStatistics(
			EmpiricalStatistics stats);

	/**
	 * Tries a 4-point and a 5-point estimate at each z in zSearchGrid and keeps the candidate with
	 * the smallest residual. A trial that throws is logged and skipped. If none succeeds, minSS
	 * stays infinite and a ModelMismatchException follows.
	 */
	public double[] getInitialParameterEstimate(EmpiricalStatistics stats)
			throws BadConditionException {

		if (stats.getNumDistinctValues() < MIN_NUM_VALUES)
			throw new UnderdeterminedException("number of distinct values="
					+ stats.getNumDistinctValues() + ", "
					+ "but need at least " + MIN_NUM_VALUES 
					+ " for " + getName());

		if (stats.getRange() == 0.0)
			throw new UnderdeterminedException("all values equal!");

		// The residual works on a clone, so trial parameters never change this model.
		DistributionModelResidual w = new CramerVanMisesResidual(stats,
				(IDistributionModel) clone());
		
		boolean b = !needsConsistentInitialEstimate();
		
		w.setAllowInconsistentUpper(b);
		w.setAllowInconsistentLower(b);

		// The current parameters are returned only if no trial improves on infinity. That case
		// throws below.
		double[] ret = getParameters();
		double[] current = new double[ret.length];
		double minSS = Double.POSITIVE_INFINITY;
		double currentSS;
		for (int i = 0; i < zSearchGrid.length; i++) {
			double z = zSearchGrid[i];
			try {
				calculate4PointParameterEstimates(stats, z, current);
				currentSS = getResidualSS(w, current);
				if (currentSS < minSS) {
					minSS = currentSS;
					System.arraycopy(current, 0, ret, 0, current.length);
				}
				logger.info("4-point" + " z=" + z + " trialSS=" + currentSS
						+ " minSS=" + minSS);
			} catch (ModelMismatchException e) {
				logger
						.info("ModelMismatchExcpt. in 4-point estimation, message:"
								+ e.getMessage());
			} catch (DomainException e) {
				logger
						.info("DomainExcpt. in 4-point estimation, message:"
								+ e.getMessage());
			}

			try {
				calculate5PointParameterEstimates(stats, z, current);
				currentSS = getResidualSS(w, current);
				if (currentSS < minSS) {
					minSS = currentSS;
					System.arraycopy(current, 0, ret, 0, current.length);
				}
				logger.info("5-point" + " z=" + z + " trialSS=" + currentSS
						+ " minSS=" + minSS);
			} catch (BadConditionException e) {
				logger
						.info("ModelMismatchExcpt. in 5-point estimation, message:"
								+ e.getMessage());
			} catch (DomainException e) {
				logger
						.info("DomainExcpt. in 5-point estimation, message:"
								+ e.getMessage());
			}
		}
		if (Double.isInfinite(minSS))
			throw new ModelMismatchException(
					"cannot estimate initial parameters for " + getName());

		logParams(ret);
		return ret;
	}

	@Override
	public IMinimizeFunction getLogLikelihoodFunction(
			final EmpiricalStatistics stats) {
		return new IMinimizeFunction() {
			int funcEvalCount = 0, gradEvalCount = 0;

			public int getFunctionEvaluationCount() {
				return funcEvalCount;
			}

			public int getGradientEvaluationCount() {
				return gradEvalCount;
			}

			public void resetCounts() {
				gradEvalCount = 0;
				funcEvalCount = 0;
			}

			// Gradient of mf, with the result the same length as parameters. The locals shadow the
			// fields, so the fields are read through the outer instance. The sums are, in order,
			// d/dgamma (-z per value), d/deta (1/eta - z*f) and the epsilon and lambda terms. They
			// are negated because mf is the negated log-likelihood.
			public double[] dmf(double[] parameters) throws DomainException {
				gradEvalCount++;
				setParameters(parameters);
				double gamma2 = 0;
				double gamma = 0;
				double eta = 0;
				double lambda = 0;
				boolean estLambda = parameters.length > IDX_LAMBDA;
				double[] values = stats.getValues();
				for (int i = 0; i < values.length; i++) {
					double x = values[i];
					double y = y(x);
					double f = f(y);
					double z = AbstractJohnsonDistributionModel.this.gamma
							+ AbstractJohnsonDistributionModel.this.eta * f;
					gamma2 += -z;
					gamma += (1 / AbstractJohnsonDistributionModel.this.eta - z
							* f);
					eta += dEpsilon(x, y, z);
					if (estLambda)
						lambda += dLambda(x, y, z);
				}
				if (!estLambda)
					return new double[] { -gamma2, -gamma, -eta };
				return new double[] { -gamma2, -gamma, -eta, -lambda };
			}

			// Negative log-likelihood. The constant term is ln(pi)/2 + ln(2)/2 = ln(2*pi)/2. A
			// sample outside the support gives +infinity, so the minimizer rejects that step.
			public double mf(double[] parameters) throws DomainException {
				funcEvalCount++;
				// Reset before setParameters because an SL parameter array may hold only three
				// entries and would otherwise keep an earlier lambda.
				if ("SL".equals(getName()))
					// SL is evaluated as a lambda=1 model
					lambda = 1.0;
				setParameters(parameters);
				double sumLnDf = 0;
				double sumZ2 = 0;
				double sumZ1 = 0;
				double[] values = stats.getValues();
				boolean slModel = "SL".equals(getName());
				boolean sbModel = "SB".equals(getName());
				for (int i = 0; i < values.length; i++) {
					double x = values[i];
					double y = y(x);
					if ((y < 0.0) && slModel)
						return Double.POSITIVE_INFINITY;
					// For SB, y must lie strictly between 0 and 1.
					if (((y / (1 - y)) <= 0.0) && sbModel)
						return Double.POSITIVE_INFINITY;
					sumLnDf += Math.log(df(y));
					double z = AbstractJohnsonDistributionModel.this.gamma
							+ AbstractJohnsonDistributionModel.this.eta * f(y);
					sumZ2 += z * z;
				}
				return -(values.length
						* (Math.log(eta) - Math.log(lambda) - Math.log(Math.PI)
								/ 2.0 - Math.log(2.0) / 2.0)
						+ sumLnDf - sumZ2 / 2.0);
			}

			public IConstraint[] getConstraints() {
				return getContraintsFromStatistics(stats);
			}
		};
	}

	abstract void calculate4PointParameterEstimates(
			EmpiricalStatistics stats, double fixedZ, double[] params)
			throws BadConditionException;

	/**
	 * Matches the sample percentiles at standard normal z = -3c, -1.5c, 0, 1.5c, 3c, where c =
	 * fixedZ. For example, fixedZ = 0.5 gives z2 = 1.5. phi(1.5) is about 0.933, so xp and xn are
	 * the 6.7% and 93.3% points. phi(0.75) is about 0.773, so xm and xk are the 22.7% and 77.3%
	 * points.
	 */
	void calculate5PointParameterEstimates(EmpiricalStatistics stats,
			double fixedZ, double[] params) throws ModelMismatchException {
		double z2 = fixedZ * 3;
		// CDF value at 3*fixedZ
		double cdf3Z = NrLib.phi(z2);
		// point where CDF = cdf(-3*fixedZ)
		double xp = stats.getPercentile(1.0 - cdf3Z);
		// point where CDF = cdf(3*fixedZ)
		double xn = stats.getPercentile(cdf3Z);
		// CDF value at 3*fixedZ/2
		double cdf15Z = NrLib.phi(z2 / 2);
		// point where CDF = cdf(3*fixedZ/2)
		double xk = stats.getPercentile(cdf15Z);
		// point where CDF = cdf(-3*fixedZ/2)
		double xm = stats.getPercentile(1.0 - cdf15Z);
		// median
		double m = stats.getMedian();
		if (logger.isDebugEnabled()) {
			logger.debug("xp=" + xp + " xk=" + xm + " x0=" + m + " xm=" + xk
					+ " xn=" + xn);
		}
		// Ratio of the upper to the lower spread around the median.
		double r = (xn - m) / (m - xp);
		double b = calculateB(xp, xn, xk, xm, m);
		double a = calculateA(r, b);
		double eta = z2 / 2 / Math.log(b);
		double gamma = -eta * Math.log(a);
		if (logger.isDebugEnabled()) {
			logger.debug("etaEst=" + eta + " gammaEst=" + gamma);
		}
		if (Double.isNaN(eta) || Double.isInfinite(eta) || Double.isNaN(gamma)
				|| Double.isInfinite(gamma))
			throw new ModelMismatchException(
					"cannot estimate wheeler parameters");
		// Each target z is mapped back through fInverse to the y it implies. Since y = (x -
		// epsilon) / lambda, a fitted slope of 1/lambda and intercept of -epsilon/lambda give
		// lambda and epsilon.
		double[] x = new double[] { xp, xm, m, xk, xn };
		double[] y = new double[] { -z2, -z2 / 2, 0.0, z2 / 2, z2 };
		for (int i = 0; i < y.length; i++) {
			y[i] = fInverse((y[i] - gamma) / eta);
		}
		double[] fit = NrLib.linefit(x, y);
		double lambda = 1.0 / fit[0];
		double epsilon = -fit[1] * lambda;
		if (logger.isDebugEnabled()) {
			logger.debug("epsilonEst=" + epsilon + " lambdaEst=" + lambda);
		}
		if (Double.isNaN(lambda) || Double.isInfinite(lambda)
				|| Double.isNaN(epsilon) || Double.isInfinite(epsilon))
			throw new ModelMismatchException(
					"cannot estimate wheeler parameters");
		// checkLambda accepts only positive lambda, so a negative estimate cannot be used.
		if (lambda < 0)
			throw new ModelMismatchException("negative wheeler lambda="
					+ lambda);
		params[IDX_GAMMA] = gamma;
		params[IDX_ETA] = eta;
		params[IDX_EPSILON] = epsilon;
		params[IDX_LAMBDA] = lambda;
	}

	protected abstract double calculateA(double r, double b);

	protected abstract double calculateB(double xp, double xn,
			double xk_minus, double xm, double x0);

	protected abstract double dLambda(double x, double y, double dfdy);

	protected abstract double dEpsilon(double x, double y, double dfdy);

	protected double arcsinh(double z) {
		return Math.log(z + Math.sqrt(1 + z * z));
	}

	protected double arccosh(double z) {
		return Math.log(z + Math.sqrt(z * z - 1));
	}

	protected double sinh(double z) {
		return 0.5 * (Math.exp(z) - Math.exp(-z));
	}

	/**
	 * Rejects a non-finite estimate. parameterIndex must be a valid index into
	 * getParameterNames().
	 */
	protected void checkParam(double parameter, int parameterIndex)
			throws ModelMismatchException {
		if (Double.isNaN(parameter) || Double.isInfinite(parameter)) {
			logger
					.info("estimated " + getParameterNames()[parameterIndex]
							+ "=" + parameter);
			throw new ModelMismatchException("estimated "
					+ getParameterNames()[parameterIndex] + "=" + parameter
					+ " for " + getName());
		}
	}

	public static final int IDX_GAMMA = 0;
	public static final int IDX_ETA = 1;
	public static final int IDX_EPSILON = 2;
	public static final int IDX_LAMBDA = 3;

	/**
	 * Each value goes through its setter, so an invalid one throws DomainException.
	 */
	protected AbstractJohnsonDistributionModel(double gamma, double eta,
			double epsilon, double lambda) throws DomainException {
		setGamma(gamma);
		setEta(eta);
		setEpsilon(epsilon);
		setLambda(lambda);

	}

	/**
	 * Keeps the field defaults gamma=0, eta=1, epsilon=0, lambda=1.
	 */
	public AbstractJohnsonDistributionModel() {
		super();
	}

	/**
	 * x maps a standard normal draw onto this distribution.
	 */
	@Override
	public double nextRandom(Random r) {
		return x(r.nextGaussian());
	}

	public double inverseCdf(double p) throws NrException {
		return x(NrLib.z(p));
	}

	public boolean needsInitialParametersRefined() {
		return true;
	}

	public IDistributionTest[] getTests() {
		return null;
	}

	protected boolean needsConsistentInitialEstimate() {
		return false;
	}
}
