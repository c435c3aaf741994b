/*
 * Models the Weibull distribution with shape a and scale b, CDF 1 - exp(-(x/b)^a), and gives its
 * density, parameter gradient, inverse CDF and random draws. Three fitting routes build on these.
 * getInitialParameterEstimate solves the CDF at pairs of percentiles and keeps the pair whose
 * summed squared CramerVanMisesResidual is smallest. getMLParameterEstimate solves the shape
 * likelihood equation by Newton's method and then takes the scale in closed form.
 * getLogLikelihoodFunction hands a minimizer the negated log-likelihood, its gradient and the
 * static constraints. All three work on the statistics returned by filterOutZeros and use scratch
 * instances, so this instance's parameters stay unchanged.
 */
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

/**
 * Implements the Weibull Distribution.
 */
public class WeibullDistributionModel extends AbstractDistributionModel {
    /** static constraints */
    private final static IConstraint [] constraints = new IConstraint[] { 
        // positive values
        new LinearConstraint(new double [] {0,0},new double [] {1,0}),
        new LinearConstraint(new double [] {0,0},new double [] {0,1})
     };
    /** default parameter names */
    private final static String [] paramNames = new String[] {"a","b"};

    /** Index into the array containing the parameters of this distribution */
    public static final int IDX_A = 0;    
    /** Index into the array containing the parameters of this distribution */
    public static final int IDX_B = 1;
    
    /** shape parameter */
    private double a = 1.0;
    
    /** scale parameter */
    private double b = 2.0;

    /**
     * Class constructor, initializes the parameters to some default values.
     */
    public WeibullDistributionModel() {
        // With the defaults a=1 and b=2, the CDF reduces to the exponential 1 - exp(-x/2).
        super();
    }
    
    /**
     * Class constructor.
     * @param a
     * @param b
     * @throws DomainException if a or b are <=0, NaN or infinite numbers.
     */
    public WeibullDistributionModel(double a, double b) throws DomainException {
        // Each setter validates its argument, so an invalid a throws before b is examined.
        setA(a);
        setB(b);
    }
   
    public void setA(double a) throws DomainException {
        // The NaN and infinity checks are needed because NaN fails every comparison and +infinity
        // passes a <= 0.
        if ((a <= 0) || ( Double.isNaN(a)) || (a == Double.POSITIVE_INFINITY) || (a == Double.NEGATIVE_INFINITY))
            throw new DomainException("a=" + a + " must be real positive");
        this.a = a;
    }
    public void setB(double b) throws DomainException {
        if ((b <= 0) || ( Double.isNaN(b)) || (b == Double.POSITIVE_INFINITY) || (b == Double.NEGATIVE_INFINITY))
            throw new DomainException("b=" + b + " must be real positive");
        this.b = b;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#cdf(double)
     */
    public double cdf(double x) {
        // At x = b the CDF is 1 - exp(-1) ≈ 0.632 for any shape a.
        return 1.0 - Math.exp(-Math.pow(x/b, a));
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#dcdf(double, double[])
     */
    public void dcdf(double x, double[] grad) {
        // With u = (x/b)^a, dF/da = u·exp(-u)·ln(x/b) and dF/db = -(a/b)·u·exp(-u). At x = 0, u is
        // 0 and ln(x/b) is -infinity, which would multiply to NaN, so the shape derivative is set
        // to its limit 0.
        double rxb = x/b;
        double powrxba = Math.pow(rxb,a);
        double expOfpowrxba = Math.exp(-powrxba);
        
        // derivative with respect to a (shape parameter)
        double dif_a = (x == 0 ? 0.0 : powrxba * expOfpowrxba * Math.log(rxb));
        
        // derivative with respect to b (scale parameter)
        double dif_b = -a/b * (powrxba * expOfpowrxba);
        
        grad[IDX_A] = dif_a;
        grad[IDX_B] = dif_b;
    }

    /** 
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getInitialParameterEstimate(com.talriro.utility.nr.EmpiricalStatistics)
     */
    public double[] getInitialParameterEstimate(final EmpiricalStatistics stats) throws BadConditionException {
        // Both checks run before any percentile is solved, because the logarithms below need
        // positive, distinct percentiles.
        if (stats.getRange() == 0) {
            throw new UnderdeterminedException("all values equal!");
        }
        if (stats.getMin() < 0) {
            throw new ModelMismatchException("negative values inconsisten with Weibull distribution!");
        }
        
        // Every percentile and residual below comes from stats2, not from the unfiltered stats.
        EmpiricalStatistics stats2 = filterOutZeros(stats); 
        // pairs of probabilities whose percentiles are used to estimate the parameters;
        // the pair with the smallest CramerVanMises residual wins
        double [][] pairs = new double [] []{{.50,.75},{.25,.75},{.33,.66},{.50,.90},{.20,.80},{.10,.90}};

        // Starts at infinity so the first finite residual wins. If every pair is skipped,
        // bestSoFar keeps its defaults and (1, 2) is returned.
        double minCramerVonMisesResidual = Double.POSITIVE_INFINITY;
        // tmp is overwritten for each pair, while bestSoFar keeps a copy of the winner.
        WeibullDistributionModel bestSoFar = new WeibullDistributionModel(); // these are guaranteed not to throw Exception
        // These must be used to avoid invoking the setters on this instance
        WeibullDistributionModel tmp = new WeibullDistributionModel(); // these are guaranteed not to throw Exception
        for (int j = 0; j < pairs.length; j++) {
            double pP1 = pairs[j][0];
            double pP2 = pairs[j][1];

            double q1 = stats2.getPercentile(pP1);
            double q2 = stats2.getPercentile(pP2);

            // solve CDF(q) = p for both points: 1 - exp(-(q/b)^a) = p
            double shape = Math.log(Math.log(1.0 - pP1)/Math.log(1.0 - pP2)) / Math.log(q1/q2);
            // From 1 - exp(-(q/b)^a) = p we get a·ln(q/b) = ln(-ln(1-p)), and subtracting for the
            // two points gives the shape; the scale then follows from q2. For p = 0.5 and 0.75
            // with q1 = 1 and q2 = 2, shape = ln(0.5)/ln(0.5) = 1 and scale = 2/1.3863 ≈ 1.4427,
            // which gives a CDF of 0.5 at 1.
            double scale = q2 / Math.pow(-Math.log(1.0 - pP2), 1.0/shape);
            
            // Equal percentiles make ln(q1/q2) zero, giving a shape of -infinity. setA rejects
            // that, and the pair is skipped through continue.
            try {
                tmp.setA(shape);
                tmp.setB(scale);
            } catch (DomainException e) {
                logger.warn("Unexpected exception, but continuing", e);
                continue;
            }

            // Sums the squared residual at every sorted index. An index whose residual throws is
            // logged and left out of the sum.
            CramerVanMisesResidual cvm = new CramerVanMisesResidual(stats2, tmp);
            double cvmResi = 0;
            for (int i = 0; i < stats2.getNumValues(); i++){
                try {
                    double r = cvm.getResidual(i);
                    cvmResi += r * r;
                } catch (DomainException e) {
                    logger.warn("Unexpected exception, but continuing", e);
                }
            }
            // The strict comparison keeps the earlier pair on ties, and a NaN sum never wins.
            if (cvmResi < minCramerVonMisesResidual) {
                try {
                    // The parameters are copied because tmp is reused. The minimum is updated only
                    // after the copy succeeds.
                    bestSoFar.setParameters(tmp.getParameters());
                    minCramerVonMisesResidual = cvmResi;
                } catch (DomainException e) {
                    logger.warn("Unexpected exception, but continuing", e);
                }
            }
        }
        
        return bestSoFar.getParameters();
    }

    /**
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getMLParameterEstimate(com.talriro.utility.nr.EmpiricalStatistics)
     */
    @Override
    public double[] getMLParameterEstimate(EmpiricalStatistics stats) throws BadConditionException {
        if (stats.getRange() == 0) {
            throw new UnderdeterminedException("all values equal!");
        }
        if (stats.getMin() < 0) {
            throw new ModelMismatchException("negative values inconsistent with Gamma distribution!");
        }
        
        final EmpiricalStatistics filtered = filterOutZeros(stats);
        
        // Without at least one value, the sums below would divide by zero.
        if (filtered.getNumValues() == 0) {
            throw new BadConditionException("none of the values are strictly positive");
        }
        
        // the root of f is the maximum likelihood estimate of the shape parameter
        IDifferentiable loglike = new IDifferentiable() {
            // Setting the shape derivative of the log-likelihood to zero, after substituting the
            // best scale for a given shape, leaves sum(x^g·ln x)/sum(x^g) - 1/g - mean(ln x). The
            // root of this is the shape estimate.
            public double f(double gamma) {
                double sumLnQ = 0.0, sumQ = 0.0, sumLnXi = 0.0;
                final double [] vals = filtered.getValues();
                for (int i = 0; i < vals.length; i++) {
                    double q = Math.pow(vals[i], gamma);
                    double lnX = Math.log(vals[i]);
                    sumQ += q;
                    sumLnQ += q * lnX;
                    sumLnXi += lnX;
                }
                return sumLnQ/sumQ - 1.0/gamma - sumLnXi/vals.length;
            }
            
            public double df(double gamma) {
                double sumLnQ2 = 0.0;
                double sumQ = 0.0;
                double sumLnQ = 0.0;
                final double [] vals = filtered.getValues();
                for (int i = 0; i < vals.length; i++) {
                    double q = Math.pow(vals[i], gamma);
                    double lnX = Math.log(vals[i]);
                    sumLnQ2 += lnX*lnX * q;
                    sumQ += q;
                    sumLnQ += q * lnX;
                }
                // The first term is a weighted variance of ln x and is never negative, and 1/g² is
                // positive, so f increases in g and has at most one root.
                return (sumLnQ2 * sumQ - sumLnQ*sumLnQ)/(sumQ*sumQ) + 1.0/(gamma*gamma);
            }
        };
        // halve the starting point until f is no longer positive
        double gamma = 1.0;
        double fGamma = 0.0;
        // Because gamma is halved after each evaluation, the loop exits at half of the first gamma
        // with f ≤ 0, which is a point where f is negative. Near zero, f behaves like -1/gamma, so
        // the halving ends.
        do {
            try {
                fGamma = loglike.f(gamma);
                gamma /= 2.0;
            } catch (NrException e) {
                logger.warn("Unexpected exception, but continuing", e);
            }
        } while (fGamma > 0.0);
        try {
            // If Newton fails, the exception is logged and gamma stays at the bracketing start
            // value.
            gamma = NrLib.newton(loglike, gamma, 1e-7);
        } catch (NrException e) {
            logger.warn("Unexpected exception, but continuing", e);
        }
        
        final double[] vals = filtered.getValues();
        double meanPow = 0.0;
        for (int i = 0; i < vals.length; i++) {
            meanPow += Math.pow(vals[i], gamma) / vals.length;
        }
        // Given the shape, the scale estimate is (mean of x^gamma)^(1/gamma). For gamma = 1 and
        // values 1, 2, 3 the scale is 2.
        double[] ret = new double[] {gamma, Math.pow(meanPow, 1.0/gamma)};
        logger.debug("param found: gamma=" + gamma + "  theta=" + Math.pow(meanPow, 1.0/gamma));
        return ret;
    }

    /**
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#nextRandom(java.util.Random)
     */
    @Override
    public double nextRandom(Random rnd) {
        // Inverse transform: -ln(u) is standard exponential, and raising it to 1/a then scaling by
        // b gives a Weibull draw. A draw of exactly 0 yields positive infinity.
        double u = rnd.nextDouble();
        return b * Math.pow(-Math.log(u), 1.0/a);
    }
                
    /** 
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getName()
     */
    public String getName() {return "WD";};
    
    /**
     * {@inheritDoc}
     * 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getParameterNames()
     */
    public String [] getParameterNames() {
        // The same static array is shared by every instance, so callers must not modify it.
        return paramNames;
    }
    
    /** 
     * {@inheritDoc}
     *  
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getParameters()
     */
    public double [] getParameters() {
        // A new array is built on each call, so callers may modify it.
        return new double [] {a, b}; 
    }
   /** 
    * {@inheritDoc}
    * @return null, no tests are defined for this distribution
    * @see com.talriro.utility.nr.distributions.IDistributionModel#getTests()
    */
    public IDistributionTest [] getTests() {
        // Callers must check for null here rather than for an empty array.
        return null;
    }
    /**
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#inverseCdf(double)
     */
    public double inverseCdf(double x) {
        // At p = 0 or 1 the formula gives 0 or infinity, so only the open interval is accepted.
        if ((x <= 0.0) || (x >= 1.0)) {
            throw new IllegalArgumentException(NrLib.getLocalization().getFormattedMessage("p_inverseCdf", new Object [] {x + ""}));
        }
        // This solves 1 - exp(-(x/b)^a) = p. For a = 1, b = 2 and p = 0.5 it gives 2·0.6931 ≈
        // 1.386.
        double xr = b * Math.pow(-Math.log(1-x), 1.0/a);
        return xr;
    }

    /** 
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#isInconsistentWith(double)
     */
    public short isInconsistentWith(double x) {
        // Zero counts as consistent. There is no upper bound, so 1 is never returned.
        if (x >= 0) {
            return 0;
        }
        return -1;
    }

    /** 
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#needsInitialParametersRefined()
     */
    public boolean needsInitialParametersRefined() {
        // The percentile-pair estimate is only a starting point for further fitting.
        return true;
    }

    /**
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#pdf(double)
     */
    public double pdf(double x) {        
        double t = a - 1.0; 
        // x·(x/b)^(a-1)/b equals (x/b)^a, so this is the usual density
        // (a/b)(x/b)^(a-1)exp(-(x/b)^a). For a = 1 and b = 2 it gives 0.5 at x = 0.
        double y  =  (a/b) * Math.pow(x/b, t) * Math.exp(-x*Math.pow(x/b, t)/b);
        return y;
    }

    /** 
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#setParameters(double[])
     */
    public void setParameters(double[] f) throws DomainException {
        // The length is not checked, and a is set first, so an invalid b leaves the new a in
        // place.
        setA(f[IDX_A]);
        setB(f[IDX_B]);
    }

    /**
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getLogLikelihoodFunction(com.talriro.utility.nr.EmpiricalStatistics)
     */
    @Override
    public IMinimizeFunction getLogLikelihoodFunction(EmpiricalStatistics stats) throws BadConditionException {
                
        if (stats.getRange() == 0) {
            throw new UnderdeterminedException("all values equal!");
        }
        if (stats.getMin() < 0) {
            throw new ModelMismatchException("negative values inconsistent with Gamma distribution!");
        }
        
        // The result of filterOutZeros is checked for emptiness here as well, so the minimizer
        // never evaluates sums over no values.
        final EmpiricalStatistics filtered = filterOutZeros(stats);
        
          if (filtered.getNumValues() == 0) {
          throw new BadConditionException("none of the values are strictly positive");
      }          
        
        // The captured vals array and the scratch myModel are shared by every evaluation of the
        // returned function.
        final double[] vals = filtered.getValues();
        // return a distribution that we can use for the evaluation
        // of the likelihood function without changing the state of this 
        // class instance.
        final WeibullDistributionModel myModel = new WeibullDistributionModel() ;
        final IMinimizeFunction func = new IMinimizeFunction() {
            // The counters tally calls since creation or the last resetCounts.
            int countF = 0;
            int countDmf = 0;
            public int getFunctionEvaluationCount() { return countF; };
            public int getGradientEvaluationCount() { return countDmf; }
            public void resetCounts() { countDmf = 0; countF = 0; }
            /**
             * Gradient.
             */
            public double [] dmf(double [] parms) throws DomainException {
                countDmf++;
                double[] ret = new double[2];

                double a = parms[0];
                double b = parms[1];
                // Setting myModel's parameters makes a non-positive or non-finite a or b throw a
                // DomainException before the sums are computed. myModel's values are not read
                // afterwards.
                myModel.setParameters(parms);


                double sum_xi_b = 0.0;
                double sum_lnr_xi_b_pow_a = 0.0;
                for (int i = 0; i < vals.length; i++) {
                    sum_xi_b += Math.log(vals[i]/b);
                    sum_lnr_xi_b_pow_a += Math.log(vals[i]/b) * Math.pow(vals[i]/b, a);
                }
                // This is the derivative of ln L with respect to a: n/a + Σln(x/b) -
                // Σln(x/b)(x/b)^a.
                ret[0] = vals.length/a + sum_xi_b - sum_lnr_xi_b_pow_a;

                double sum_r_xi_b_pow_a = 0.0;
                for (int i = 0; i < vals.length; i++) {
                    sum_r_xi_b_pow_a += Math.pow(vals[i]/b, a);
                }
                // This is the derivative of ln L with respect to b, built from the three terms
                // -n/b, (1-a)n/b and a·Σ(x/b)^a/b.
                ret[1] = (-vals.length)/b + (1 - a) * vals.length / b + a * sum_r_xi_b_pow_a/b;
                // flip the signs since we want to maximize
                ret[0] = -ret[0];
                // The signs match mf, which returns the negated likelihood.
                ret[1] = -ret[1];
                return ret;
            }

            public double mf(double [] parms) throws DomainException {
                countF++;
                double a = parms[0];
                double b = parms[1];

                myModel.setParameters(parms);

                double sum_xi_b = 0.0;
                double sum_r_xi_b_pow_a = 0.0;

                for (int i = 0; i < vals.length; i++) {
                    sum_xi_b += Math.log(vals[i]/b);
                    sum_r_xi_b_pow_a += Math.pow(vals[i]/b, a);
                }
                // The sums can reach infinity when x/b overflows for a very small b.
                if ((sum_xi_b == Double.POSITIVE_INFINITY) || (sum_r_xi_b_pow_a == Double.POSITIVE_INFINITY))
                    throw new DomainException("Infinite term in Likelihood Function calculation");

                logger.debug("function calculation: a=" + a + " b=" + b + " sum1=" + sum_xi_b + " sum2=" + sum_r_xi_b_pow_a);
                // The log-likelihood is n·ln(a/b) + (a-1)Σln(x/b) - Σ(x/b)^a, and it is negated so
                // that minimizing it maximizes the likelihood.
                return -(vals.length * Math.log(a/b) + (a - 1) * sum_xi_b - sum_r_xi_b_pow_a);
            }
            // The static constraints are shared by every function this method returns.
            public IConstraint[] getConstraints() {
                return constraints;
            }
        };

        return func;
    }
}
