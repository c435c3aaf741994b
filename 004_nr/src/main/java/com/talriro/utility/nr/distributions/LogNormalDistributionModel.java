/*
 * Models the log-normal distribution, in which ln x is normal with mean mu and standard deviation
 * sigma. z=(ln x - mu)/sigma and x=exp(z·sigma+mu) map between the sample scale and the
 * standard-normal scale, and pdf, cdf and the cdf gradient all go through z. pdf and cdf return
 * zero for non-positive x, and all three fall back to zero when z throws. Both parameter estimates
 * work on the logs of the sample, with zeros dropped and negatives rejected: the initial one uses
 * median and scaled MAD, the ML one mean and c4-corrected standard deviation.
 */
package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.tests.IDistributionTest;
import com.talriro.utility.nr.tests.LnEppsPulleyTest;

public class LogNormalDistributionModel extends AbstractDistributionModel {
    
    private static final String[] paramNames=new String[] {"mu","sigma"};

    /**
     * 1/sqrt(2π)≈0.39894, the standard normal density at 0.
     */
    final private static double norm = 1.0/Math.sqrt(2*Math.PI);
    private double sigma;
    private double mu;

    /**
     * Positions in parameter and gradient arrays: 0 mu, 1 sigma.
     */
    public final static int IDX_MU=0;
    public final static int IDX_SIGMA=1;

    /**
     * Per-instance array, returned directly by getTests.
     */
    private final IDistributionTest[] tests = new IDistributionTest[] {
        new LnEppsPulleyTest()
    };
    
    /**
     * Defaults to the standard log-normal, where z(x)=ln x.
     */
    public LogNormalDistributionModel() {
        mu=0;
        sigma=1;
    }

    public LogNormalDistributionModel(double mu, double sigma) {
        this.mu=mu;
        this.sigma=sigma;
    }

    public String getName() {
        return "LN";
    }

    public String[] getParameterNames() {
        return paramNames;
    }

    public void setParameters(double[] parameters) throws DomainException {
        // Requires exactly two values and a positive sigma, or throws IllegalArgumentException; mu
        // may take any value.
        if (parameters.length!=2)
            throw new IllegalArgumentException("must have 2 parameters, bot got "+parameters.length);
        if (parameters[IDX_SIGMA]<=0) {
            throw new IllegalArgumentException("sigma="+parameters[IDX_SIGMA]+"must be > 0");
        }
        mu=parameters[IDX_MU];
        sigma=parameters[IDX_SIGMA];
    }

    public double[] getParameters() {
        return new double[] {mu,sigma};
    }

    public double pdf(double x) {
        // Zero and negative x lie outside the support, and the early return keeps z from taking
        // the log of them.
        if (x<=0) {
            return 0;
        }
        double z;
        try {
            z=z(x);
        } catch (NrException e) {
            logger.error("could not transform x="+x+" return pdf=0",e);
            return 0.0;
        }
        // The normal density of z divided by sigma·x (chain rule): for mu=0, sigma=1 and x=1, z=0
        // and pdf≈0.39894.
        return norm*Math.exp(-z*z/2)/(sigma*x);
    }
    
    public double cdf(double x) {
        if (x<=0) {
            return 0;
        }
        try {
            // For example, mu=0, sigma=1 and x=1 give phi(0)=0.5.
            return NrLib.phi(z(x));
        } catch (NrException e) {
            logger.error("could not transform x="+x+" return cdf=0",e);
            return 0.0;
        }
    }

    public double inverseCdf(double p) throws NrException {
        return x(NrLib.z(p));
    }

    public void dcdf(double x, double[] gradient) {
        double z;
        try {
            z=z(x);
            // The derivative by mu is -density(z)/sigma, and the derivative by sigma is that value
            // times z, so index 1 reuses index 0. gradient needs length 2 or more.
            gradient[IDX_MU]=-norm*Math.exp(-z*z/2)/sigma;
            gradient[IDX_SIGMA]=gradient[IDX_MU]*z;
        } catch (NrException e) {
            logger.error("could not transform x="+x+" setting gradient to zero",e);
            gradient[IDX_MU]=0;
            gradient[IDX_SIGMA]=0;
        }
    }

    public double[] getInitialParameterEstimate(EmpiricalStatistics s) throws BadConditionException {
        EmpiricalStatistics ls=getLogStatistics(s);
        
        // Median and scaled MAD of the logs serve as the starting estimate, as for the normal model.
        double mu=ls.getMedian();
        // 1.4826 scales a MAD to a normal sigma: a MAD of 0.5 gives about 0.7413.
        double sigma= ls.getMad() * 1.4826;
        // setParameters refuses sigma 0, so a sample whose logs mostly agree is a bad condition here.
        if (sigma == 0) {
            throw new BadConditionException("sigmaInitial=" + sigma + " - most logs are equal");
        }
        return new double[] {mu,sigma};
    }

    /**
     * convert the statistics to log-statistics (by calculating the log of 
     * all positive values in the sample; zero values are skipped).
     * @param s the original sample
     * @return the statistics of the log-transformed values
     * @throws BadConditionException if the sample contains negative values or a value cannot be log-transformed
     */
    private EmpiricalStatistics getLogStatistics(EmpiricalStatistics s) throws BadConditionException {
        double[] dd=new double[s.getNumValues()];
        double[] x=s.getValues();
        int count=0;
        // count tracks the logs kept, and dd2 trims to that count, so {0, 1, e} yields the logs
        // {0, 1}.
        for (int i=0; i<x.length; i++) {
            if (x[i]>0) {
                double d=Math.log(x[i]);
                if (Double.isInfinite(d) || Double.isNaN(d))
                    throw new BadConditionException("cannot do log transform for x="+x[i]);
                dd[count++]=d;
            } else if (x[i]<0) {
                throw new BadConditionException("Log-normal inconsistent with x="+x[i]);
            }
        }
        double[] dd2=new double[count];
        System.arraycopy(dd,0,dd2,0,count);
        return new EmpiricalStatistics(dd2);
    }
    /**
     * flag to indicate if the initial parameters should be optimized for the
     * distribution.
     */
    public boolean needsInitialParametersRefined() {
        return false;
    }
    
    public double x(double z) throws NrException {
        // Inverse of z: with mu=0 and sigma=1, z=1 gives x=e≈2.718, and z(e) returns 1.
        return Math.exp(z*sigma+mu);
    }
    
    public double z(double x) throws NrException {
        return (Math.log(x)-mu)/sigma;
    }

    public IDistributionTest[] getTests() {
        return tests;
    }

    public short isInconsistentWith(double d) {
        // Zero counts as consistent, matching getLogStatistics, which skips zeros rather than
        // rejecting them.
        if (d<0) return IDistributionModel.INCONSISTENT_LOWER;
        return IDistributionModel.CONSISTENT;
    }

    public double[] getMLParameterEstimate(EmpiricalStatistics s) throws BadConditionException {
        EmpiricalStatistics ls=getLogStatistics(s);

        double mu=ls.getMean();
        double sigma=ls.getStdev();
        try {
            // If NrLib.c4 throws, the uncorrected standard deviation is kept.
            sigma/=NrLib.c4(ls.getNumValues());
        } catch (NrException e1) {}
        
        return new double[] {mu,sigma};
    }
}
