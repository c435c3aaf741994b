package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.UnderdeterminedException;
import com.talriro.utility.nr.tests.EppsPulleyTest;
import com.talriro.utility.nr.tests.IDistributionTest;

import java.util.Random;

/**
 * Implements the Normal Distribution model, parameterized by mu and sigma (mean and standard deviation).
 */
public class NormalDistributionModel extends AbstractDistributionModel {
    
    /** default parameter names */
    private static final String [] paramNames = new String[] {"mu","sigma"};

    /** Index into the array containing the parameters of this distribution */
    public static final int IDX_MU = 0;    
    /** Index into the array containing the parameters of this distribution */
    public static final int IDX_SIGMA = 1;
    
    /** mean */
    private double mu = 0.0;
    /**
     * getTests returns this same array on every call, so every caller shares it.
     */
    private final IDistributionTest [] tests = new IDistributionTest [] {
                                                            new EppsPulleyTest()};
    
    /** standard deviation */
    private double sigma = 1.0;
    
    /** this value is the constant normalization value that is used for pdf() */
    private double norm = 1.0/(Math.sqrt(2.0 * Math.PI) * sigma);

    /**
     * Class constructor. parameters are set to default values
     * that represent the Standard Normal distribution.
     */
    public NormalDistributionModel() {
        super();
        // default values are already assigned
    }
    
    /**
     * Class constructor. 
     * @param mu mean
     * @param sigma standard deviation
     * @throws DomainException if sigma is not a positive argument
     */
    public NormalDistributionModel(double mu, double sigma) throws DomainException {
        setMu(mu);
        // Going through setSigma runs the positivity check and recomputes norm. Assigning the
        // field directly would leave norm at its sigma=1 value.
        setSigma(sigma);
    }
    
    /** 
     * Returns the name of this distribution, which will be used within logging messages.
     * @return a short string representing this distribution.
     */
    public String getName() {return "ND";};
    
    /**
     * Gets the array of parameter names of this distribution.
     * @return the array of parameter names, in the expected order. 
     */
    public String [] getParameterNames() { return paramNames; }
    
   /**
     * Returns the Cumulative Density Function (CDF) for the normal distribution.
     * @param x the argument of the method.
     * @return the value of the CDF computed at <code>x</code>.
     */
    public double cdf(double x) {
        double z = (x - mu) / sigma;
        return NrLib.phi(z);
    }

    /**
     * Computes the derivative of this distribution's cumulative density function (CDF)
     * with respect to its parameters.
     * @param x the value of the random variable at which the derivative will be evaluated.
     * @param grad filled with the values of the gradient, in the order 
     * of the parameters.
     */
     public void dcdf(double x, double [] grad) {
        double z = (x - mu) / sigma;
        // norm holds 1/(sigma*sqrt(2*pi)), so expGrad equals pdf(x). dCDF/dmu is -pdf(x) and
        // dCDF/dsigma is -pdf(x)*z. For example, at x=mu the sigma term is 0.
        double expGrad = norm * Math.exp(-z*z/2);
        grad[IDX_MU] = -expGrad;
        grad[IDX_SIGMA] = -expGrad * z;
    }
      
    /**
     * Return an initial estimates for the parameters of this distribution, based on 
     * the statistics of the empirical distribution.
     * @throws BadConditionException if some problem is found. In this case, these parameters need to be set manually.
     * @return an initial estimate for the parameters of the distribution
     * @param stats the statistics of the empirical distribution.
     * @throws BadConditionException 
     */
    public double[] getInitialParameterEstimate(EmpiricalStatistics stats) throws BadConditionException {
        // A zero range means every value is equal, so no spread can be estimated.
        if (stats.getRange() == 0) {
            throw new UnderdeterminedException("all values equal!");
        }
        
        // The median and the scaled MAD are not pulled by outliers. For example, MAD 2.0 gives an
        // initial sigma of 2.9652.
        double mu = stats.getMedian();
        // scale the median absolute deviation to a sigma estimate
        double sigma = stats.getMad() * 1.4826;
        if (sigma == 0.0) {
        	// Happens for duplicate values >50% of the data
            sigma = stats.getStdev();
        }
        if (sigma == 0) {
            throw new BadConditionException("sigmaInitial=" + sigma + " - all values are equal");
        }
        return new double[] { mu, sigma};
    }
    
    /**
     * Gets the mean of the distribution.
     * @return the mu
     */
    public double getMu() {
        return mu;
    }
    /**
     * Sets the mean of the distribution, same as {@link #setParameters(double[])}
     * @param mu the mu to set
     */
    public void setMu(double mu) {
        this.mu = mu;
    }
    /**
     * Gets the standard deviation of this distribution.
     * @return the sigma
     */
    public double getSigma() {
        return sigma;
    }
    /**
     * Sets the standard deviation of the distribution,
     * also recalculates the normalization constant.
     * @param sigma the sigma to set (must be a positive number)
     * @throws DomainException 
     */
    public void setSigma(double sigma) throws DomainException {
        // An unchanged value skips both the check and the norm update. The stored sigma has
        // already passed the check or is the default 1.0.
        if (sigma == this.sigma) return;
        checkSigma(sigma);
        this.sigma = sigma;
        // norm must follow every sigma change, because pdf() and dcdf() read norm instead of
        // sigma.
        updateNorm(sigma);
    }
    /**
     * Updates the normalization constant with new value of standard deviation (sigma).
     * @param sigma2
     */
    private void updateNorm(double sigma2) {
        norm = 1.0/(Math.sqrt(2.0 * Math.PI) * sigma2);
    }
    /**
     * Does input checking for standard deviation.
     * @param sigmaCandidate the sigma to check
     * @throws DomainException 
     */
    private void checkSigma(double sigmaCandidate) throws DomainException {
        if (sigmaCandidate <= 0.0)
            throw new DomainException("sigma=" + sigmaCandidate + " must be positive");
    }
    
    public void setParameters(double[] f) throws DomainException {
        if (f.length != 2)
            throw new IllegalArgumentException("Expected 2 parameters, but got " + f.length);
        // sigma is validated before mu is assigned, so a rejected array leaves both parameters
        // unchanged.
        checkSigma(f[IDX_SIGMA]);
        setMu(f[IDX_MU]);
        setSigma(f[IDX_SIGMA]);
    }
   public double[] getParameters() {
        // Returns a new array each time, ordered as IDX_MU and IDX_SIGMA.
        return new double[] { mu, sigma };
    }
      
   /**
     * Returns the value of the Probability Density Function (PDF) for the normal distribution.
     * @param x the argument of the method.
     * @return the value of the PDF computed at <code>x</code>.
     */
    public double pdf(double x) {
        double z = (x - mu) / sigma;
        // Same as exp(-z^2/2)/(sigma*sqrt(2*pi)). For example, at x=mu with sigma=1 it is about
        // 0.3989.
        return norm * Math.exp(-z*z/2);
    }
    
    /** 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#nextRandom(java.util.Random)
     */
    @Override
    public double nextRandom(Random rnd) {
        // Shifts and scales a standard normal draw to mean mu and standard deviation sigma.
        return rnd.nextGaussian() * sigma + mu;
    }

    /**
     * @throws NrException 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#inverseCdf(double)
     */
    public double inverseCdf(double p) throws NrException {
        // Uses the same mapping from a standard score to x as x(z).
        return NrLib.z(p) * sigma + mu;
    }
    /**
     * @throws DomainException 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#z(double)
     */
    @Override
    public double z(double x) throws DomainException {
        // calculate the normalized value
        return (x - mu) / sigma;
    }
    /**
     * @see com.talriro.utility.nr.distributions.IDistributionModel#x(double)
     */
    @Override
    public double x(double z) {
        // calculate x from normalized value
        return z * sigma + mu;
    }

    /**
     * @see com.talriro.utility.nr.distributions.IDistributionModel#needsInitialParametersRefined()
     */
    public boolean needsInitialParametersRefined() {
        return false;
    }
    /**
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getTests()
     */
    public IDistributionTest[] getTests() { return tests; }
    
    /** 
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getMLParameterEstimate(com.talriro.utility.nr.EmpiricalStatistics)
     */
    @Override
    public double[] getMLParameterEstimate(EmpiricalStatistics stats) throws BadConditionException {
        if (stats.getRange() == 0) {
            throw new UnderdeterminedException("all values equal!");
        }
        
        // Unlike the initial estimate, this uses the mean and sample standard deviation, and
        // outliers affect both.
        double muMLE = stats.getMean();
        double sigmaMLE = stats.getStdev();
        
        // bias correction of the standard deviation
        try {
            sigmaMLE /= NrLib.c4(stats.getNumValues());
        } catch(NrException e) {
            // keep the biased estimate
        }
        
        return new double[] { muMLE, sigmaMLE };
    }
    
    /**
     * {@inheritDoc}
     * 
     * @return 0 always, since all real numbers are a valid data value for this distribution
     * 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#isInconsistentWith(double)
     */
    public short isInconsistentWith(double x) {
        return 0;
    }

	@Override
	public String toString() {
		return "ND(" + mu + "," + sigma + ")";
	}
}
