package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.ModelMismatchException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.minimization.IConstraint;
import com.talriro.utility.nr.minimization.LinearConstraint;

public final class JohnsonSLDistributionModel extends AbstractJohnsonDistributionModel {
    
    public JohnsonSLDistributionModel(double gamma, double eta, double epsilon) throws DomainException {
        // Goes through the setters, so invalid values throw DomainException; there is no lambda.
        this();
        setGamma(gamma);
        setEta(eta);
        setEpsilon(epsilon);
    }

    public JohnsonSLDistributionModel() {
        super();
    }

    private static final String[] parameterNames=new String[] {
        "gamma","eta","epsilon"
    };
    
    private static final IConstraint etaConstraint=new LinearConstraint(
        new double[] {0,0,0}, 
        new double[] {0,1,0});

    protected double f(double x) { 
        double val = Math.log(x) ;
        // log(0) is -infinity and log of a negative is NaN; both become -infinity, so values at or
        // below the bound never produce NaN.
        if (Double.isInfinite(val) || Double.isNaN(val)) 
            val=Double.NEGATIVE_INFINITY;
        return val;
    }
    /**
     * No guard: x==0 divides by zero.
     */
    protected double df(double x) { return 1/x; }
    
    public String getName() { return "SL"; }

    public String[] getParameterNames() { return parameterNames; }

    public double[] getParameters() {
        // Three entries only, in the order of parameterNames.
        return new double[] {gamma, eta, epsilon};
    }

    /**
     * Estimates the Wheeler parameters gamma, eta and epsilon for an SL distribution 
     * from four percentiles.
     * @param z the z-quantile for which the parameters should be estimated (e.g. z==1 ==> percentiles will be 
     * phi(-3)=0.13%, phi(-1)=15.9%, 100-15.9%, 100-0.13%
     * @param p the parameters array which will be filled with the parameter estimates
     */
    void calculate4PointParameterEstimates(EmpiricalStatistics statistics, double z, double[] p) throws ModelMismatchException {
        double p1,p2,p3,p4;  // estimate parameters using percentiles phi(z), phi(3*z), ..
        p1 = NrLib.phi(3*z);
        p2 = NrLib.phi(z);
        p4 = 1.0-p1;      // = 1- phi(3*z)
        p3 = 1.0-p2;        // = 1- phi(z)
        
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
        if (logger.isDebugEnabled()) {
            logger.debug("xm="+xm+" xu="+xu);
        }
        
        // set parameters eta, gamma, epsilon
        double eta=2*z/Math.log(xu/xm);
        checkParam(eta,IDX_ETA);              
        // For the same numbers, gamma=2.885*(ln1-0.5*ln8)~-3.0. xu/xm-1<=0 gives NaN or -infinity
        // here.
        double gamma=eta*(Math.log(xu/xm-1)-0.5*Math.log(xu*xm));
        checkParam(gamma,IDX_GAMMA);
        // For the same numbers, eps=0.5*(percLowLower+percHighLower)-3.
        double eps= 0.5*(percLowLower+percHighLower-(xu+xm)/(xu/xm-1));
        checkParam(eps,IDX_EPSILON);
        p[0]=gamma;
        p[1]=eta;
        p[2]=eps;
        
        if (logger.isDebugEnabled()) {
            logger.debug(getName()+": gamma="+p[0]+" eta="+p[1]+" epsilon="+p[2]);
        }
    }

    /**
     * Estimates the Wheeler parameters gamma, eta and epsilon for an SL distribution 
     * from five points: the percentiles at phi(-3*z), phi(-1.5*z), phi(1.5*z), phi(3*z) and the median.
     * @param z the z-quantile for which the parameters should be estimated
     * @param p the parameters array which will be filled with the parameter estimates
     */
    void calculate5PointParameterEstimates(EmpiricalStatistics statistics, double z, double[] p) throws ModelMismatchException {
        // The outer points sit at +-3z and the inner points at +-1.5z. For z=1 these are
        // p1~0.99865 and phi(1.5)~0.9332.
        double zres=z*3;
        double p1 = NrLib.phi((zres));
        double p2 = 1.0-p1;

        // calculate outer percentile values at phi(3*z) and 1-phi(3*z)
        double percLowerOuter, percLowerInner, percUpperOuter, percUpperInner, median;
        percLowerOuter = statistics.getPercentile(p2);
        percUpperOuter = statistics.getPercentile(p1);

        // intermediate values at half the outer z
        double z0= NrLib.phi(zres/2);
        double z1 = 1.0-z0;
        percLowerInner = statistics.getPercentile(z1);
        percUpperInner = statistics.getPercentile(z0);
        median = statistics.getMedian();

        if (logger.isDebugEnabled()) {
            logger.debug("xp="+percLowerOuter+" xk="+percLowerInner+" x0="+median+
                    " xm="+percUpperInner+" xn="+percUpperOuter);
        }
        // Positive only when the upper tail is wider than the lower one. A symmetric or
        // left-skewed sample gives eta<=0, and median==percLowerOuter gives an infinite ratio;
        // both are rejected below.
        double etaEst=zres/Math.log((percUpperOuter-median)/(median-percLowerOuter));
        if (logger.isDebugEnabled()) {
            logger.debug("etaEst="+etaEst);
        }
        if (Double.isNaN(etaEst) || Double.isInfinite(etaEst) || etaEst<=0) {
        	throw new ModelMismatchException("cannot estimate wheeler parameters");
        }      
        double[] x=new double[] {percLowerOuter,percLowerInner,median,percUpperInner,percUpperOuter};
        double[] y=new double[] {-zres,-zres/2,0,zres/2,zres};
        // With z = gamma + eta*ln(x-epsilon), exp(z/eta) = exp(gamma/eta)*(x-epsilon), which is
        // linear in x.
        for (int i=0; i<y.length; i++) {
            y[i]=fInverse(y[i]/etaEst); // fInverse = exp(..)
        }
        // res[0] is used as the slope exp(gamma/eta) and res[1] as the intercept -epsilon*slope.
        double[] res=NrLib.linefit(x,y);
        double epsEst=-res[1]/res[0];
        double gammaEst=etaEst*Math.log(res[0]);
        if (logger.isDebugEnabled()) {
            logger.debug("epsilonEst="+epsEst+" gamma="+gammaEst);
        }
        
        // A slope <=0 makes the log NaN or infinite, and a zero slope makes epsilon infinite.
        if (Double.isNaN(gammaEst) || Double.isInfinite(gammaEst) || 
        	Double.isNaN(epsEst) || Double.isInfinite(epsEst)) {
        	throw new ModelMismatchException("cannot estimate wheeler parameters");
        }

        p[0]=gammaEst;
        p[1]=etaEst;
        p[2]=epsEst;
    }


    protected double fInverse(double y) { return Math.exp(y); }
    
    public void setLambda(double lambda) throws DomainException {
        // Throws an unchecked exception, not DomainException.
        throw new UnsupportedOperationException("there is no lambda for an SL distribution");
    }
    
    public short isInconsistentWith(double value) {
        // Only a lower bound; value==epsilon counts as outside.
        if (value<=epsilon) return IDistributionModel.INCONSISTENT_LOWER;
        return IDistributionModel.CONSISTENT;
    }
    
    protected double calculateA(double m, double b) {
        throw new IllegalArgumentException("should not be called");
    }

    protected double calculateB(double l, double l2, double l3, double l4, double l5) {
        throw new IllegalArgumentException("should not be called");
        
    }
    
    protected double dEpsilon(double m, double a, double b) {
        // There is no lambda, so this has no lambda factor.
        return (eta*b+1)/a;
    }

    protected double dLambda(double m, double a, double b) {
        // Zero because SL has no lambda parameter.
        return 0;
    }

    IConstraint[]   getContraintsFromStatistics(EmpiricalStatistics statistics) {
        // Only epsilon against the sample minimum plus eta; there is no upper bound.
        return new IConstraint[] {
            new LinearConstraint(
                new double[] {0,0,statistics.getMin()}, 
                new double[] {0,0,-1}),
            etaConstraint       
        };
    }
    
}
