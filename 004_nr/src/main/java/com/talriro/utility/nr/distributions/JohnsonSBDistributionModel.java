/*
 * Models the bounded Johnson SB distribution with parameters gamma, eta, epsilon and lambda, in
 * that array order, and accepts only values strictly between epsilon and epsilon+lambda. It
 * supplies the protected hooks of the abstract Johnson base: the logit transform f with its
 * derivative and its logistic inverse, the a and b helpers, and the lambda and epsilon derivative
 * terms. A starting estimate comes from four sample percentiles. The fitting constraints are built
 * from the sample minimum and maximum, plus one shared constraint on eta.
 */
package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.ModelMismatchException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.minimization.IConstraint;
import com.talriro.utility.nr.minimization.LinearConstraint;

public final class JohnsonSBDistributionModel extends AbstractJohnsonDistributionModel {
    
    public JohnsonSBDistributionModel(double gamma, double eta, double epsilon, double lambda) throws DomainException {
        super(gamma,eta, epsilon, lambda);
    }

    public JohnsonSBDistributionModel() {
        super();
    }

    /**
     * Index order used by every params array: 0 gamma, 1 eta, 2 epsilon, 3 lambda.
     */
    private static final String[] parameterNames=new String[] {
        "gamma","eta","epsilon","lambda"
    };
    
    /**
     * Shared by all instances; its second vector selects only index 1, so it constrains eta alone.
     */
    private static final IConstraint etaConstraint=new LinearConstraint(
        new double[] {0,0,0,0}, 
        new double[] {0,1,0,0});

    public String getName() { return "SB"; }

    public String[] getParameterNames() { return parameterNames; }

    /**
     * Estimates the 4-parameter-Wheeler parameter gamma, eta, epsilon and lambda for an SB distribution.
     * @param z the z-quantile for which the parameters should be estimated (e.g. z==1 ==> percentiles will be 
     * phi(-3)=0.13%, phi(-1)=15.9%, 100-15.9%, 100-0.13%
     * @param params the parameters array which will be filled with the parameter estimates
     */
    void calculate4PointParameterEstimates(EmpiricalStatistics statistics, double z, double[] params) throws ModelMismatchException {
        // With z=1, p1=phi(3)≈0.99865, p2=phi(1)≈0.8413, p3≈0.1587 and p4≈0.00135, giving four
        // points symmetric about the median.
        double p1,p2,p3,p4;  // estimate parameters using percentiles phi(z), phi(3*z), ..
        p1 = NrLib.phi(3*z);
        p2 = NrLib.phi(z);
        p4 = 1.0-p1;
        p3 = 1.0-p2;
        
        // calculate percentile values at phi(z), phi(3*z)....
        double percLowLower, percLowUpper, percHighLower, percHighUpper;
        // percLowUpper is the lowest of the four points and percHighUpper the highest, so "Upper"
        // marks the outer and "Lower" the inner percentiles.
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
        // tcal is positive only when xm² exceeds xu·xl, a centre wider than the tails; otherwise
        // lambda and the other values below turn negative or non-finite.
        double tcal=xm*xm/(xu*xl)-1;
        double qv=(1+xm/xu)*(1+xm/xl);
        double qd=xm/xl-xm/xu;
        
        if (logger.isDebugEnabled()) {
            logger.debug("xl="+xl+" xm="+xm+" xu="+xu);
        }
        
        // set parameters eta, gamma, epsilon, lambda
        double eta=z/arccosh(0.5*Math.sqrt(qv));
        checkParam(eta,IDX_ETA);              
        double gamma=eta*arcsinh(qd*Math.sqrt(qv-4)/(2*tcal));
        checkParam(gamma,IDX_GAMMA);
        // Worked example with z=1, xu=xl=1 and xm=2: tcal=3, qv=9 and qd=0, so
        // eta=1/arccosh(1.5)≈1.039, gamma=0 and lambda=2·sqrt(45)/3≈4.472, and eps is the midpoint
        // of the inner percentiles minus lambda/2, which centres the support.
        double lambda=xm    *Math.sqrt((qv-2)*(qv-2)-4)/tcal;
        checkParam(lambda,IDX_LAMBDA);
        double eps= 0.5*(percLowLower+percHighLower-lambda+  (xm*qd)/tcal);
        checkParam(eps,IDX_EPSILON);
        // params is written only after all four values have gone through checkParam.
        params[0]=gamma;
        params[1]=eta;
        params[2]=eps;
        params[3]=lambda;
        
        if (logger.isDebugEnabled()) {
            logger.debug(getName()+": gamma="+params[0]+" eta="+params[1]+" epsilon="+params[2]+" lambda="+
                params[3]);
        }
    }

    public double getLambda() { return lambda; }
    /**
     * The upper bound epsilon+lambda must be finite and above epsilon, so zero, negative, infinite
     * and NaN values are refused.
     */
    public void setLambda(double lambda) throws DomainException {
        if (lambda <=0 || Double.isInfinite(lambda) || Double.isNaN(lambda))
            throw new  DomainException("lambda="+lambda+" must be positive and finite");
        
        this.lambda=lambda;
    }
    
    /**
     * Clamps to ±infinity at and beyond 0 and 1 instead of taking the log of a non-positive ratio;
     * for example f(0.5)=0 and f(0.75)=ln 3≈1.099.
     */
    protected double f(double x) {
        if (x>=1)
            return Double.POSITIVE_INFINITY;
        else if (x<=0)
            return Double.NEGATIVE_INFINITY;
        else
            return Math.log(x/(1-x));
    }
    protected double df(double x) { return 1/(x*(1-x)); }
    
    /**
     * Logistic function, the inverse of f: fInverse(0)=0.5 and fInverse(ln 3)=0.75.
     */
    protected double fInverse(double y) { return 1/(1+Math.exp(-y)); }
    
    /**
     * Both bounds are exclusive: with epsilon=2 and lambda=5, the value 2 is INCONSISTENT_LOWER, 7
     * is INCONSISTENT_UPPER and 4.5 is CONSISTENT.
     */
    public short isInconsistentWith(double value) {
        if (value<=epsilon) return IDistributionModel.INCONSISTENT_LOWER;
        if (value>=epsilon+lambda) return IDistributionModel.INCONSISTENT_UPPER;
        return IDistributionModel.CONSISTENT;
    }
    
    protected double calculateA(double m, double b) {
        double a = Math.sqrt((m-b*b)/(1-m*b*b));
        if (logger.isDebugEnabled()) {
            logger.debug("t="+m+" a="+a);
        }
        return a;
    }

    protected double calculateB(double l, double l2, double l3, double l4, double l5) {
        double tb = (l3-l5)*(l2-l)/((l2-l3)*(l5-l));
        // b is the larger root of b² - tb·b + 1 = 0, so |tb| below 2 gives NaN; tb=2.5 gives
        // b=1.25+0.75=2.
        double b = 0.5*tb+Math.sqrt(((tb*tb)/4-1));
        if (logger.isDebugEnabled()) {
            logger.debug("tb="+tb+" b="+b);
        }
        return b;
    }
    
    protected double dLambda(double m, double a, double b) {
        return (a -eta*b)/(lambda*(a-1));
    }
    
    protected double dEpsilon(double m, double a, double b) {
        return -(eta*b-2*a+1)/(lambda*a*(a-1));
    }
    protected boolean needsConsistentInitialEstimate() { return true; } 

    /**
     * Coefficients at indices 2 and 3 tie epsilon to the sample minimum and epsilon+lambda to the
     * sample maximum, matching the open support. A new array is built on each call.
     */
    IConstraint[]   getContraintsFromStatistics(EmpiricalStatistics statistics) {
        return new IConstraint[] {
            new LinearConstraint(
                new double[] {0,0,statistics.getMin(),  0}, 
                new double[] {0,0,-1,                   0}),
            new LinearConstraint(
                new double[] {0,0,statistics.getMax(),  0}, 
                new double[] {0,0,1,                    1}),
            etaConstraint
            
        };
    }
          
}
