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

/**
 * Base class for the four parameter Johnson distributions.
 * These distributions are characterised by 4 parameters the shape parameters 
 * &gamma;, &eta; and the location and scale parameters &epsilon; and 
 * &lambda;. The family of distributions is defined 
 * by the transformation 
 * 
 * <blockquote>
 *	z = &gamma; + &eta;f(y)
 * </blockquote>
 * 
 * where y = (x-&epsilon;)/&lambda; 
 * and f(y) is a distribution specific function of y, and z
 * is distributed normally. Initial parameters are estimated from
 * percentiles of the data (Wheeler's method).
 */
public abstract class AbstractJohnsonDistributionModel extends AbstractDistributionModel {
	
	/**
	 * sqrt(2*pi), about 2.5066, the divisor of the standard normal density.
	 */
	private final static double NORM = Math.sqrt(2*Math.PI); // normalising constant for norm dist

	protected double gamma = 0; 
	protected double eta = 1;
	protected double epsilon = 0;
	protected double lambda = 1;

	public double getEpsilon() {
		return epsilon;
	}
	public void setEpsilon(double epsilon) throws DomainException {
		checkEpsilon(epsilon);
		this.epsilon = epsilon;
	}
	/**
	 * checks the epsilon lies in the domain
	 * @param epsilon
	 * @throws DomainException
	 */
	private void checkEpsilon(double epsilon) throws DomainException {
		if (Double.isInfinite(epsilon) ||Double.isNaN(epsilon)) {
			throw new DomainException("epsilon="+epsilon+" must be finite");
		}
	}

	public double getEta() {
		return eta;
	}
	public void setEta(double eta) throws DomainException {
		checkEta(eta);
		this.eta = eta;
	}
	private void checkEta(double eta) throws DomainException {
		if (eta <= 0d ||Double.isInfinite(eta) ||Double.isNaN(eta)) {
			throw new DomainException("eta="+eta+" must be positive and finite");
		}
	}
	
	public double getGamma() {
		return gamma;
	}
	public void setGamma(double gamma) throws DomainException {
		checkGamma(gamma);
		this.gamma = gamma;
	}
	
	private void checkGamma(double gamma) throws DomainException {
		if (Double.isInfinite(gamma)||Double.isNaN(gamma)) {
			throw new DomainException("gamma="+gamma+" must be finite");
		}
	}
	
	public void setLambda(double lambda) throws DomainException {
		checkLambda(lambda);
		this.lambda = lambda;
	}
	private void checkLambda(double lambda) throws DomainException {
		if (lambda <= 0 ||Double.isInfinite(lambda)||Double.isNaN(lambda)) {
			throw new DomainException("lambda="+lambda+" must be positive and finite");
		}
	}

	/**
	 * @param x
	 * @return  (x-eps)/lambda
	 */
	protected double y(double x) {
		return (x-epsilon)/lambda;
	}

	public static final int IDX_GAMMA=0;
	public static final int IDX_ETA=1;
	public static final int IDX_EPSILON =2;
	public static final int IDX_LAMBDA=3;
	
	public void setParameters(double[] theta) throws DomainException {
		// theta must have exactly as many entries as getParameterNames(), which is 3 or 4.
		if (theta.length != getParameterNames().length) {
			throw new IllegalArgumentException("parameters.length="+theta.length+" must be "+getParameterNames().length);
		}
		// calls the checks -- for safety. 
		checkGamma(theta[IDX_GAMMA]);
		checkEta(theta[IDX_ETA]);
		checkEpsilon(theta[IDX_EPSILON ]);
		// All checks run before any field is assigned, so a rejected value leaves the model
		// unchanged. With 3 parameters lambda keeps its current value.
		if (theta.length > IDX_LAMBDA) {
			checkLambda(theta[IDX_LAMBDA]);
			this.lambda = theta[IDX_LAMBDA];
		}
		// and SET
		this.gamma = theta[IDX_GAMMA];
		this.eta = theta[IDX_ETA];
		this.epsilon = theta[IDX_EPSILON];
	}

	public double[] getParameters() {
		// Always four values, including lambda, even when the model takes only three in
		// setParameters.
		return new double[] {gamma,eta,epsilon,lambda};
	}


	/**
	 * @return z = gamma + eta*f(y(x))
	 */
	public double z(double x) {
		return gamma+eta*f(y(x));
	}


	/**
	 * @param z
	 * @return x = fInverse((z-gamma)/eta)*lambda + epsilon
	 */
	public double x(double z) {
		double xp = (z-gamma)/eta;
		return fInverse(xp)*lambda+epsilon;
	}
	
	
	/**
	 * @param x x value
	 * @return &Phi;(z(x)) 
	 */
	public double cdf (double x) {
		return NrLib.phi(z(x));
	}

	/**
	 * @param x x value
	 * @return the density at x
	 */
	public double pdf(double x) {
		double y = y(x);
		double z = z(x);
		// An infinite z means x is outside the support or deep in a tail, so the density is taken
		// as 0.
		if (Double.isInfinite(z)) {
			return 0d;
		}
		// phi(z) times dz/dx, with dz/dx = eta*f'(y)/lambda.
		return Math.exp(-z*z/2d)/NORM*(eta*df(y)/lambda);
	}

	/**
	 * @param x x value
	 * @param gradient receives the derivative of the cdf with respect to each
	 * parameter, used for parameter estimation
	 */
	public void dcdf(double x,double [] gradient) {
		// Fills dF/dparam for F = Phi(gamma+eta*f(y)) with y=(x-epsilon)/lambda. dy/depsilon =
		// -1/lambda and dy/dlambda = -y/lambda. gradient needs 3 or 4 entries.
		double y = y(x);
		double f = f(y);
		if (Double.isInfinite(f)||Double.isNaN(f)) {
			// Where f is not finite, x is outside the support and every derivative is reported as
			// 0.
			gradient[IDX_GAMMA] = 0d;
			gradient[IDX_ETA] = 0d;
			gradient[IDX_EPSILON] = 0d;
			if (gradient.length > IDX_LAMBDA) {
				gradient[IDX_LAMBDA] = 0d;
			}
		} 
		else {
			double df = df(y); // just a one off calculation -- no call to df(x)
			double z = gamma+eta*f;
			double base = Math.exp(-z*z/2d)/NORM;
			gradient[IDX_GAMMA] = base;
			gradient[IDX_ETA] = base*f;
			gradient[IDX_EPSILON] = -base*eta*df/lambda;
			if (gradient.length > IDX_LAMBDA) {
				gradient[IDX_LAMBDA] = -base*eta*df/lambda*y;
			}
			// Non-finite entries are only logged; the values stay in gradient.
			for (int i=0;i<gradient.length;i++) {
				if (Double.isInfinite(gradient[i])||Double.isNaN(gradient[i]) ){
					logger.error("NANANANAN");
				}
			}
		}
	}


	/**
	 * @param x
	 * @return the distribution specific transform f(x)
	 */
	protected abstract double f(double x);


	/**
	 * @param z
	 * @return inverse of f
	 */
	protected abstract double fInverse(double z);


	/**
	 * @param x
	 * @return differential of f(x)
	 */
	protected abstract double df(double x);


	/**
	 * @param stats
	 * @return constraints on the parameters for the given data
	 */
	abstract IConstraint[] getContraintsFromStatistics(EmpiricalStatistics stats);


	protected static final int MIN_NUM_VALUES = 8;
	/**
	 * Needs at least MIN_NUM_VALUES distinct values and a non-zero range. Each grid z tries both
	 * the 4-point and the 5-point percentile estimate. The set with the lowest Cramer-von Mises
	 * sum of squares is kept.
	 */
	public double [] getInitialParameterEstimate(EmpiricalStatistics stats) throws BadConditionException {
		if (stats.getNumDistinctValues() < MIN_NUM_VALUES) {
			throw new UnderdeterminedException("number of distinct values="+stats.getNumDistinctValues()+", but need at least "+MIN_NUM_VALUES+" for "+getName());
		}

		if (stats.getRange() ==0) {
			throw new UnderdeterminedException("all values equal!");
		}

		// The residual works on a clone, so trial parameters never change this model.
		DistributionModelResidual resid = new CramerVanMisesResidual(stats,((IDistributionModel)this.clone()));
		resid.setAllowInconsistentUpper(!needsConsistentInitialEstimate());
		resid.setAllowInconsistentLower(!needsConsistentInitialEstimate());
		double params [] = getParameters();
		double []trialParams = new double [params.length];
		double minSS = Double.POSITIVE_INFINITY;

		for (int indx = 0; indx < zSearchGrid.length; indx++) {
			double z = zSearchGrid[indx]; 
			try {
				calculate4PointParameterEstimates(stats, z, trialParams);
				double trialSS = getResidualSS(resid, trialParams);
				if (trialSS < minSS) {
					minSS = trialSS;
					// Copied because trialParams is overwritten by the next trial.
					System.arraycopy(trialParams,0,params,0,trialParams.length);
				}
				logger.info("4-point z="+z+" trialSS="+trialSS+" minSS="+minSS);			
			}
			catch (ModelMismatchException e) {
				logger.info("ModelMismatchExcpt. in 4-point estimation, message:"+e.getMessage());
			}
			catch (DomainException e) {
				logger.info("DomainExcpt. in 4-point estimation, message:"+e.getMessage());
			}
			try {
				calculate5PointParameterEstimates(stats, z, trialParams);
				double trialSS = getResidualSS(resid, trialParams);
				if (trialSS < minSS) {
					minSS = trialSS;
					System.arraycopy(trialParams,0,params,0,trialParams.length);
				}
				logger.info("5-point z="+z+" trialSS="+trialSS+" minSS="+minSS);
			}
			catch (BadConditionException e) {
				logger.info("ModelMismatchExcpt. in 5-point estimation, message:"+e.getMessage());
			}
			catch (DomainException e) {
				logger.info("DomainExcpt. in 5-point estimation, message:"+e.getMessage());
			}
		}
		// fail if no parameters are found. 
		if (Double.isInfinite(minSS)) {
			// no parameters
			throw new ModelMismatchException("cannot estimate initial parameters for "+getName());
		}
		logParams(params);			
		return params;
	}

	/**
	 * 
	 * @param stats
	 * @param z
	 * @param newParams receives the estimated parameters
	 * @throws BadConditionException 
	 */
	abstract void calculate4PointParameterEstimates(EmpiricalStatistics stats, double z, double[] newParams) throws BadConditionException;

	/**
	 * 
	 * @param stats
	 * @param z
	 * @param newParams receives the estimated parameters
	 * @throws ModelMismatchException 
	 */
	void calculate5PointParameterEstimates(EmpiricalStatistics stats, double z, double[] newParams) throws ModelMismatchException {
		double lambdaEst=0;
		double gammaEst;
		double etaEst;

		// Percentiles at +-sigma and +-sigma/2. For example z=1 gives sigma=3, tail probabilities
		// Phi(3)=0.99865 and 0.00135, and half-tail probabilities Phi(1.5)=0.9332 and 0.0668.
		double sigma = 3d*z;
		double probTailUpper= NrLib.phi(sigma);
		double probTailLower= 1d-probTailUpper;
		double xp = stats.getPercentile(probTailLower);
		double xn = stats.getPercentile(probTailUpper);
		double probHalfTailUpper = NrLib.phi(sigma/2);
		double probHalfTailLower= 1d-probHalfTailUpper;

		double xm = stats.getPercentile(probHalfTailUpper);
		double xk = stats.getPercentile(probHalfTailLower);
		double x0 = stats.getMedian();
		if (logger.isDebugEnabled()) {
			logger.debug("xp="+xp+" xk="+xk+" x0="+x0+" xm="+xm+" xn="+xn);
		}
		// Ratio of the upper tail spread to the lower tail spread about the median.
		double rp= (xn-x0)/(x0-xp);
		double b = calculateB(xp,xn,xm,xk,x0);
		double a = calculateA(rp,b);
		// Half the z span (sigma/2) over ln b. b <= 0 or b = 1 gives NaN or infinity, which the
		// check below rejects.
		etaEst = sigma/2/Math.log(b);
		gammaEst = -etaEst*Math.log(a);
		// epsilon and lambda come from a least squares fit of the
		// percentiles against the matching points in the z domain. 

		if (logger.isDebugEnabled()) {
			logger.debug("etaEst="+etaEst+" gammaEst="+gammaEst);
		}
		if (Double.isNaN(etaEst)|| Double.isInfinite(etaEst)||Double.isNaN(gammaEst)|| Double.isInfinite(gammaEst)) {
			throw new ModelMismatchException("cannot estimate wheeler parameters");
		}
		// for regression simply convert x back to y domain
		double y[] = new double [] {xp,xk,x0,xm,xn};
		double z2[] = new double[] { -sigma, -sigma/2d,0d,sigma/2d,sigma};
		for (int i=0;i<z2.length;i++) {
			z2[i]=fInverse((z2[i] - gammaEst)/etaEst);
		}
		// Since y=(x-epsilon)/lambda, the fit gives slope 1/lambda and intercept -epsilon/lambda.
		// output[0] is taken as the slope and output[1] as the intercept. For example slope 0.5
		// and intercept -1 give lambda 2 and epsilon 2.
		double output[] = NrLib.linefit(y,z2);			
		lambdaEst = 1d/output[0];
		double epsilonEst = -output[1]*lambdaEst;
		if (logger.isDebugEnabled()) {
			logger.debug("epsilonEst="+epsilonEst+" lambdaEst="+lambdaEst);
		}
		
		if (Double.isNaN(lambdaEst)|| Double.isInfinite(lambdaEst)
				||Double.isNaN(epsilonEst)|| Double.isInfinite(epsilonEst)) {
			throw new ModelMismatchException("cannot estimate wheeler parameters");
		}
		// A zero slope gives an infinite lambda, caught above, so only negative lambdas reach
		// here.
		if (lambdaEst < 0) {
			throw new ModelMismatchException("negative wheeler lambda="+lambdaEst);
		}

		// write values to passed in params
		newParams[IDX_GAMMA] = gammaEst;
		// newParams must have at least 4 entries.
		newParams[IDX_ETA] = etaEst;
		newParams[IDX_EPSILON] = epsilonEst;
		newParams[IDX_LAMBDA] = lambdaEst;
	}

	/**
	 * @param rp
	 * @param b
	 * @return the distribution specific parameter a, used to estimate gamma
	 */
	protected abstract double calculateA(double rp, double b);


	/**
	 * @param x_p_ lower tail percentile
	 * @param x_n_ upper tail percentile
	 * @param x_m_ upper half-tail percentile
	 * @param x_k_ lower half-tail percentile
	 * @param x0 median
	 * @return the distribution specific parameter b, used to estimate eta
	 */
	protected abstract double calculateB(double x_p_, double x_n_, double x_m_, double x_k_, double x0);

	// used in Maximum Likelihood and the analytic gradient
	protected abstract double dLambda(double y, double dpdf, double z);
	// used in Maximum Likelihood and the analytic gradient
	protected abstract double dEpsilon(double y, double dpdf, double z);


	protected double arcsinh(double x) {
		return Math.log(x + Math.sqrt(1+x*x)); 
	}

	protected double arccosh(double x) {
		// NaN for x < 1.
		return Math.log(x + Math.sqrt(x*x-1)); 
	}

	protected double sinh (double x) {
		return 0.5*(Math.exp(x)-Math.exp(-x));
	}

	/**
	 * Grid of z values at which to start the search for wheeler parameters
	 */
	protected static final double zSearchGrid[] = {1.25,1.2,1.1,1.0,0.9,0.8,0.7,0.6,0.5,0.4,0.3,0.25};
	/**
	 * @param x estimated value
	 * @param i index of the parameter
	 * @throws ModelMismatchException if the value is not finite
	 */
	protected void checkParam(double x, int i) throws ModelMismatchException {
		// A non-finite estimate is reported as a model mismatch, not a domain error.
		if (Double.isNaN(x)|| Double.isInfinite(x)) {
			logger.info("estimated "+getParameterNames()[i]+"="+x);
			throw new ModelMismatchException("estimated "+getParameterNames()[i]+"="+x+" for "+getName());
		}
	}


	/**
	 * Every value goes through its setter's domain check.
	 */
	protected AbstractJohnsonDistributionModel(double gamma,double eta, double epsilon, double lambda) throws DomainException {
		setGamma(gamma);
		setEta(eta);
		setEpsilon(epsilon);
		setLambda(lambda);
	}
	public AbstractJohnsonDistributionModel() {
	}
	
	/**
	 * Draws z directly from the normal and transforms it, so no inverseCdf call and no exception
	 * path.
	 */
	public double nextRandom(Random rnd) {
		return x(rnd.nextGaussian());
	}
	
	public double inverseCdf(double u) throws NrException {
		return x(NrLib.z(u));
	}

	public boolean needsInitialParametersRefined() {
		return true;
	}

	// default - no tests are applied.		
	public IDistributionTest[] getTests() {
		return null;
	}

	protected boolean needsConsistentInitialEstimate() {
		return false;
	}
	
	
	/**
	 * @param stats
	 * @return the negative log likelihood of the data as a function of the parameters
	 */
	public IMinimizeFunction getLogLikelihoodFunction(final EmpiricalStatistics stats) {
			// The returned function sets its parameters on this model on every call, so this
			// model's parameters change during minimisation.
			return new IMinimizeFunction() {
				int funcEvalCount = 0;
				int gradEvalCount = 0 ;
				
				public int getFunctionEvaluationCount() {
					return funcEvalCount;
				}
				public int getGradientEvaluationCount() {
					return gradEvalCount;
				}
				public void resetCounts() {
					funcEvalCount = 0;
					gradEvalCount = 0;
				}
				
				/**
				 * gradient of the negative log likelihood
				 */
				public double [] dmf(double [] params) throws DomainException {
					gradEvalCount++;
					setParameters(params);
					
					double gammaContribution_ = 0.; 
					double etaContribution_ = 0.;
					double epsilonContribution_ = 0.;
					double lambdaContribution = 0.;
					boolean hasLambda = false;
					if (params.length > 3) {
						hasLambda = true; // protect non-existent parameters
					}
				
					double y_i[] = stats.getValues();
					for (int i=0;i<y_i.length;i++) {
						double x_i = y_i[i];
						double y = y(x_i);
						double f = f(y);
						double z = gamma+eta*f;
						
						// Per observation, d(log L)/dgamma = -z and d(log L)/deta = 1/eta - z*f.
						// Everything is negated on return because the negative log likelihood is
						// minimised.
						gammaContribution_ += (-z);
						etaContribution_ += (1/eta-z*f);
						epsilonContribution_ += dEpsilon(x_i,y,z); // most expensive
						if (hasLambda) {
							lambdaContribution  += dLambda(x_i,y,z); // most expensive
						}
					}
					
					if (hasLambda) {   
						return new double [] {-gammaContribution_,-etaContribution_,-epsilonContribution_,-lambdaContribution};
					}
					else {
						return new double [] {-gammaContribution_,-etaContribution_,-epsilonContribution_};
					}
				}
				
				/**
				 * the negative log likelihood 
				 */
				public double mf(double[] params) throws DomainException {
					funcEvalCount++;
					// SL models keep lambda at 1
					if ("SL".equals(getName())) {
						// setParameters leaves lambda alone for 3 parameters, so SL must have it
						// fixed at 1 first.
						lambda = 1d;
					}
					setParameters(params);
					double second = 0.;
					double third = 0.;
					double fourth = 0.;
					double [] y_i = stats.getValues();

					boolean isSL = "SL".equals(getName());
					boolean isSB = "SB".equals(getName());
					for (int i=0;i<y_i.length;i++) {
						double x_i = y_i[i];
						double y = y(x_i);
						// Values below epsilon are outside SL's support; infinity steers the
						// minimizer away.
						if (isSL) {
							if (y < 0)
								return Double.POSITIVE_INFINITY;
						}
						// Rejects y <= 0 and y > 1.
						if (isSB) { 
							// outside the support of SB
							if (y/(1-y) <= 0)
								return Double.POSITIVE_INFINITY;
						}

						second += Math.log(df(y));
						
						double z = gamma+eta*f(y);
						third += z*z;
					}
					// Equals -n*ln(eta/(lambda*sqrt(2*pi))) - sum ln f'(y) + sum z^2/2, because
					// ln(pi)/2 + ln(2)/2 = ln sqrt(2*pi).
					double answer = -y_i.length*(Math.log(eta)-Math.log(lambda)-Math.log(Math.PI)/2d-Math.log(2d)/2d) - (second+(-third/2d));
					return answer;
				}

				public IConstraint[] getConstraints() {
					return getContraintsFromStatistics(stats);
				}
			};
	}

}
