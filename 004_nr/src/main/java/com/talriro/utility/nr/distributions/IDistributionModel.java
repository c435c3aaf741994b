package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.minimization.IMinimizeFunction;
import com.talriro.utility.nr.tests.IDistributionTest;

import java.util.Random;

/**
 * A distribution model is a combination of a continuous distribution and an overall shape.
 * The distirbution defines a valid value range between <code>actualMin</code> and <code>actualMax</code>.
 * For a given available {@link EmpiricalStatistics}, the values outside approximate low and high quantiles
 * are called <em>outliers</em>. Those bounds are called<code>approxMin</code> and <code>approxMax</code>.
 * <p>
 * A Distribution Model must be initially fitted (parameters are set to initial estimate) and then the 
 * parameters should be refined using maximum likelyhood parameter estimation.
 */
public interface IDistributionModel extends Cloneable {
    
    /** constant to indicate that the given x value would normally be above actualMax */
    public static final short INCONSISTENT_UPPER = 1;
    /** constant to indicate that the given x value would normally be below actualMin */
    public static final short INCONSISTENT_LOWER = -1;
    /** constant to indicate that the given x value would normally be inside the range  [actualMin, actualMax] */
    public static final short CONSISTENT = 0;
    
    /**
     * The distribution name should be a short string whith a word description of the distribution (like 'Normal', 'LogNormal');
     * The string should not contain white space and be as short as possible, since it will be used in an information capsule.
     * @return the name
     */
    public String getName();
    
    /**
     * Return an array containing the names of the parameters.
     * The values returned should be short (less than 8 characters) and should not contain any whitespace,
     * since they will we used in short information capsules.
     * Example: for the log-normal distribution, "mu" and "sigma" are used, for the normal distribution, 
     * "mean" and "sigma".
     * @return the parameter names
     */
    public String[] getParameterNames();
    /**
     * Redeclared only so the contract lists it; every class already inherits a toString from
     * Object, so implementations compile without defining one.
     */
    public String toString();
    
    /**
     * Set the parameters of the model.
     * @param params the parameters in the order given by {@link #getParameterNames()}.
     * @throws DomainException if the parameters are not valid.
     */
      public void setParameters(double[] params) throws DomainException;
    
    /** get the parameters of the model */
    public double[] getParameters();
    
    /**
     * Density at x. No checked exception is declared, so implementations return a value for every
     * x: the log-normal model returns 0 for x<=0 and also when z(x) throws.
     */
    public double pdf(double x);
    /**
     * P(X<=x), within [0,1]. As with pdf, failures have to be mapped to a value; the log-normal
     * model returns 0 for x<=0 and when z(x) throws.
     */
    public double cdf(double x);
    
    /** calculate the inverse cumulative distribution function for probability p*/
    public double inverseCdf(double p) throws NrException;

    /**
     * calculate the gradients of the cumulative distribution function.
     * @param x input parameter for cdf
     * @param gradient fill the gradient[i] with the values dcdf/dparam[i]  
     */
    public void dcdf(double x, double[] gradient);
    
    /**
     * create a random number according to this distribution.
     * @param random the random number generator to use.
     * @return Random values with the model distribution and parameters.
     */
    public double nextRandom(Random random);
    
    /** return the initial parameter estaimates */
    public double[] getInitialParameterEstimate(EmpiricalStatistics statistics) throws BadConditionException;
    
    /**
     * Transform actual value <code>x</code> to normalized value <code>z</code> so that
     * <code>x=x(z(x))</code> holds.
     * Since {@link BadConditionException} is thrown in case of invalid values,
     * this function may be used to check if a {@link IDistributionModel} is compliant with a given
     * sample by passing all values and catching {@link NrException}s.
     * @param x the value to transform
     * @return the transformed value
     * @throws NrException in case of error
     */
    public double z(double x) throws NrException;
    
    /**
     * The inverse of the {@link #z(double)} transform. Both <code>z(x)</code> and <code>x(z)</code> may
     * be implemented by using the (transformed) standard-normal distribution.
     * @param z the normalized value to transform
     * @return the reverse-transformed value
     * @throws NrException in case of error
     */
    public double x(double z) throws NrException;

    /**
     * flag to indicate if the initial parameters should be optimized for the distribution.
     */
    public boolean needsInitialParametersRefined();
    
    /**
     * Get the limits for outlier detection. The 2 outlier quantiles <code>pMin</code> and 
     * <code>pMax</code> are given and the corresponding <code>xMin</code> and <code>xMax</code> 
     * value shall be returned. The sample mean and standard deviation may be used for this.
     * <p>
     * The given <code>pMin</code> and <code>pMax</code> are used as a guideline, but the resulting interval 
     * <code>[xMin, xMax]</code> shall not be 'worse' than  <code>[pMin, pMax]</code>, meaning 
     * <code>cdf(xMin) <= pMin</code> and  <code>cdf(xMax) >= pMax</code>.
     * @param pMin the lower outlier quantile to use
     * @param pMax the upper outlier quantile to use
     * @param statistics the empirical statistics sample
     * @return a double[2] with the calculated <code>xMin</code> <code>xMax</code> values. If 
     * outlier limits cannot be calculated, Double.MIN_VALUE, Double.MAX_VALUE may be returned. In this case,
     * no inliers can be identified (better use a different distribution).  
     */
    public double[] getOutlierLimits(double pMin, double pMax, EmpiricalStatistics statistics);
    
    /** should return all tests which should be used to decide if distribution model fits well or not */
    public IDistributionTest[] getTests();
    
    
    /**
     * get a for maximum-likelyhood estaimte of the distribution parameters.
     * This function is only used optionally. If distributions can be considered resonably likely,
     * the ML estaimte should return the optimal parameter estimate (which should be position as seen
     * in the hypothesis test following).
     * Otherwise, an unchanged <code>params</code> value can be returned.
     * @param statistics the data sample to use
     * @return The maximum likelihood parameter estimate. This should be full parameter array (i.e. all
     * parameter values, even those which may not be fitted) which minimizes the -log likelihood fucntion
     * to the sample.
     */
    public double[] getMLParameterEstimate(EmpiricalStatistics statistics) throws BadConditionException;
    
    /**
     * Returns one of INCONSISTENT_LOWER, CONSISTENT or INCONSISTENT_UPPER. The shown models treat
     * a support bound itself as outside: SB and SL reject value==epsilon, SB also rejects
     * epsilon+lambda, SU accepts every value, and log-normal accepts 0.
     */
    public short isInconsistentWith(double d);

    /**
     * Get a function class which can calculate the log-likelyhood for a given parameter vector.
     * Only the fitted subset of the parameter vector will be used and the other ones (if any) shall
     * stay constant.
     */
    public IMinimizeFunction getLogLikelihoodFunction(EmpiricalStatistics statistics)
        throws BadConditionException;
    
    /** 
     * Return a deep clone of this...
     */
    public Object clone();

}
