package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.tests.IDistributionTest;

/**
 * Implements the Definite Integral Rectangle Distribution.
 *
 */
public class RectangleDistributionModel extends AbstractDistributionModel {

    private String[] parameterNames = new String [] {"a","b"};
	private double a = 0.0;
	private double b = 1.0;
    
    public static final int IDX_A = 0;
    public static final int IDX_B = 1;

    /**
	 * Class constructor.
	 * a and b are initialized to default values (a=0.0, b=1.0, the standard uniform distribution,
	 * that represents a definite integral on the interval between 0.0 and 1.0).
	 */
	public RectangleDistributionModel() {
		super();//default values for a and b
	}

	/**
	 * Class constructor.
	 * @param a Lower bound of the integration interval.
	 * @param b Upper bound of the integration interval.
	 * @throws IllegalArgumentException if a >= b
	 */
	public RectangleDistributionModel(double a, double b) {
	    // Requiring strict a<b keeps b-a positive, so pdf, cdf and dcdf never divide by zero.
	    if (a < b) {
    		this.a = a;
    		this.b = b;
	    } else {
	        throw new IllegalArgumentException("a=" + a + " must be less than b=" + b);
	    }
	}
    /** 
     * Returns the short name of this distribution, which will be used within logging messages.
     * @return a short string representing this distribution.
     */
    public String getName() {return "RE";};

    public String[] getParameterNames() {
        return parameterNames;
    }
    
    public void setParameters(double[] f) throws DomainException {
        if (f.length != 2) {
            throw new IllegalArgumentException("Rectangle distribution must have 2 parameters, but got " + f.length);
        }
        // Equal bounds are rejected too, and both fields are assigned only after the check passes.
        if ( f[IDX_A] >= f[IDX_B]) {
            throw new IllegalArgumentException("a=" + f[IDX_A] + " must be less than b=" + f[IDX_B]);
        }
        this.a = f[IDX_A];
        this.b = f[IDX_B];
    }
    public double [] getParameters() {
        return new double[] { a, b };
    }
       
	public double pdf(double x) {
	    // Both bounds count as inside. For example, a=0, b=4 gives 0.25 on the closed interval
	    // [0,4].
	    if ((x < a) || (x > b)) return 0.0;
		return 1.0 / (b - a);
	}

	public double cdf(double x) {
	    if (x <= a) return 0.0;
	    if (x >= b) return 1.0;
		return (x - a) / (b - a);
	}

	public double inverseCdf(double f) throws NrException {
		// There is no clamping, so f outside [0,1] maps outside [a,b]. For example, a=2, b=6,
		// f=0.25 gives 3.
		return f * (b - a) + a;
	}

	public void dcdf(double x, double[] grad) {
	    // CDF(x) = (x-a)/(b-a) (we assume that a<x<b)
		grad[IDX_A] = (x-b)/((b-a)*(b-a));
		grad[IDX_B] = (a-x)/((b-a)*(b-a));
	}

	/**
     * {@inheritDoc}
     * @throws BadConditionException 
     * 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getInitialParameterEstimate(com.talriro.utility.nr.EmpiricalStatistics)
     */
    public double[] getInitialParameterEstimate(EmpiricalStatistics stats) throws BadConditionException {
        // If all values are equal, min equals max, and setParameters would reject the pair as
        // a>=b.
        return new double[] {stats.getMin(), stats.getMax()};
    }

    /** 
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.IDistributionModel#needsInitialParametersRefined()
     */
    public boolean needsInitialParametersRefined() {
        return false;
    }
    /**
     * {@inheritDoc}
     * 
     * @return an empty array, since there are no interesting tests for this distribution
     * 
     * @see com.talriro.utility.nr.distributions.IDistributionModel#getTests()
     */
    public IDistributionTest [] getTests() {
        // Returns an empty array, not null, so callers can iterate without a null check.
        return new IDistributionTest [] {
                };
    }

    
    /**
     * {@inheritDoc}
     * @return -1 if x is less than the lower bound of the distribution, 1 if the x is greater than the upper bound, 0 otherwise.
     * @see com.talriro.utility.nr.distributions.IDistributionModel#isInconsistentWith(double)
     */
    public short isInconsistentWith(double x) {
        if (x < a) {
            return -1;
        } else if (x > b) {
            return 1;
        }
        return 0;
    }

    @Override
	public String toString() {
		return "RE(" + a + "," + b + ")";
	}
}
