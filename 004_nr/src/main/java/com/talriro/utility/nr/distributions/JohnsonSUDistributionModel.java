/*
 * Models the unbounded Johnson SU distribution with parameters gamma, eta, epsilon and lambda, in
 * that index order, using arcsinh as the transform f and sinh as its inverse. No value is ever
 * flagged as inconsistent. The fitting constraints are one static array, acting on eta and lambda,
 * that ignores the sample. Starting values come from four sample percentiles, like the SB model,
 * but the formulas need tails that are wide relative to the centre.
 */
package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.ModelMismatchException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.minimization.IConstraint;
import com.talriro.utility.nr.minimization.LinearConstraint;

public final class JohnsonSUDistributionModel extends AbstractJohnsonDistributionModel {
    
    public JohnsonSUDistributionModel(double gamma, double eta, double epsilon, double lambda) throws DomainException {
        super(gamma,eta, epsilon, lambda);
    }

    public JohnsonSUDistributionModel() {
        super();
    }

    private static final String[] parameterNames=new String[] {
        "gamma","eta","epsilon","lambda"
    };
    /**
     * Shared by all instances and returned as is by getContraintsFromStatistics, so callers must
     * not modify it; the second vectors select index 1 (eta) and index 3 (lambda).
     */
    private static final IConstraint[]  suConstraints =new IConstraint[] {
        new LinearConstraint(
            new double[] {0,0,0,0}, 
            new double[] {0,1,0,0}),
        new LinearConstraint(
            new double[] {0,0,0,0}, 
            new double[] {0,0,0,1}),
    };

    public String getName() { return "SU"; }

    public String[] getParameterNames() { return parameterNames; }

    /**
     * Estimates the 4-parameter-Wheeler parameter gamma, eta, epsilon and lambda for an SU distribution.
     * @param z the z-quantile for which the parameters should be estimated (e.g. z==1 ==> percentiles will be 
     * phi(-3)=0.13%, phi(-1)=15.9%, 100-15.9%, 100-0.13%
     * @param p the parameters array which will be filled with the parameter estimates
     */
    void calculate4PointParameterEstimates(EmpiricalStatistics statistics, double z, double[] p) throws ModelMismatchException {
        double p1,p2,p3,p4;  // estimate parameters using percentiles phi(z), phi(3*z), ..
        p1 = NrLib.phi(3*z);
        p2 = NrLib.phi(z);
        p4 = 1.0-p1;
        p3 = 1.0-p2;
        
        // calculate percentile values at phi(z), phi(3*z)....
        double percLowLower, percLowUpper, percHighLower, percHighUpper;
        percLowUpper = statistics.getPercentile(p4);
        percLowLower = statistics.getPercentile(p3);
        percHighLower = statistics.getPercentile(p2);
        percHighUpper = statistics.getPercentile(p1);
        
        if (logger.isDebugEnabled()) {
            logger.debug("z="+z + "\npercentiles:" +percLowUpper+";"+percLowLower+";"+percHighLower+";"+percHighUpper);
        }
        
        double xu=percHighUpper-percHighLower;  // outer significant width (upwards)
        double xm=percHighLower-percLowLower;   // central significant width
        double xl=percLowLower-percLowUpper;    // outer significant width (downwards)
        
        double qr=xu*xl/(xm*xm);
        // qd is real only when xu·xl is at least xm²; otherwise the sqrt yields NaN.
        double qd=2*Math.sqrt(xu*xl-xm*xm);
        double qv=(xu + xl)/xm;
        if (logger.isDebugEnabled()) {
            logger.debug("xl="+xl+" xm="+xm+" xu="+xu);
            logger.debug("qr="+qr+" qd="+qd+" qv="+qv);
        }
        
        // set parameters eta, gamma, epsilon, lambda
        double eta=2*z/arccosh(0.5*qv);
        checkParam(eta,IDX_ETA);              
        double gamma=eta*arcsinh((xl-xu)/qd);
        checkParam(gamma,IDX_GAMMA);
        // qv must exceed 2, which holds when xu+xl > 2·xm; qv=2 divides by zero.
        double lambda=qd/((qv-2)*Math.sqrt(qv+2));
        checkParam(lambda,IDX_LAMBDA);
        double eps= 0.5*(percLowLower+percHighLower+(xl-xu)/(qv-2));
        checkParam(eps,IDX_EPSILON);
        // p is written only after all four values have gone through checkParam.
        p[0]=gamma;
        p[1]=eta;
        p[2]=eps;
        p[3]=lambda;
                
        if (logger.isDebugEnabled()) {
            logger.debug(getName()+": gamma="+p[0]+" eta="+p[1]+" epsilon="+p[2]+" lambda="+
                p[3]);
        }
    }

    protected double calculateA(double m, double b) {
        // The reciprocal of the SB ratio; NaN when (1-m·b²) and (m-b²) differ in sign.
        double a = Math.sqrt((1-m*b*b)/(m-b*b));
        if (logger.isDebugEnabled()) {
            logger.debug("t="+m+" a="+a);
        }
        return a;
    }

    protected double calculateB(double l, double l2, double l3, double l4, double l5) {
        // Only l, l2, l3 and l4 are used. b is the larger root of b² - tb·b + 1 = 0, real only for
        // |tb| ≥ 2; tb=2.5 gives b=2.
        double tb = (l2-l)/(l3-l4);
        double b = 0.5*tb+Math.sqrt(((tb*tb)/4-1));
        if (logger.isDebugEnabled()) {
            logger.debug("tu="+tb+" b="+b);
        }
        return b;
    }
    
    protected double dLambda(double m, double a, double b) {
        // Every term divides by lambda, so lambda must be nonzero.
        return a*a/(lambda*(a*a+1))-1/lambda+ (eta*a*b)/(lambda*Math.sqrt((a*a)+1));
    }
    
    protected double dEpsilon(double m, double a, double b) {
        return a/(lambda*(a*a+1))+(eta*b)/(lambda*Math.sqrt(a*a+1));
    }

    public double getLambda() { return lambda; }

    /**
     * arcsinh is defined for every real x, so unlike the SB logit no clamping is needed; f(0)=0
     * and fInverse(0)=0.
     */
    protected double f(double x) { return arcsinh(x); }
    protected double df(double x) { return 1/(Math.sqrt(1+x*x)); }
    protected double fInverse(double y) { return sinh(y); }
    
    public short isInconsistentWith(double value) {
        return IDistributionModel.CONSISTENT;
    }
    
    IConstraint[]   getContraintsFromStatistics(EmpiricalStatistics statistics) {
        return suConstraints;
    }
    
}
