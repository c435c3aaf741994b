package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;

/**
 * Residual that adds extra weight to the lower and/or upper tail of the values,
 * so that a fit follows the tails more closely at the expense
 * of the central part.
 * 
 *
 */
public final class TailweightResidual extends DistributionModelResidual {
    private double tailWeigth = 2.0;
    /**
     * Both tails start disabled, so every weight is 1.0 until a setter enables one.
     */
    private boolean applyUpperTailWeight = false;
    private boolean applyLowerTailWeight = false;
    private double tailPercentValues = 0.25; //fraction of the values at each end that counts as tail
    
    
    /**
     * Class constructor.
     */
    public TailweightResidual() {
        super();
    }
    /**
     * Class constructor.
     */
    public TailweightResidual(EmpiricalStatistics stats, IDistributionModel model) {
        super(stats, model);
    }
    /**
     * Returns the weight for the value at the given sorted index.
     * @param xIndex index into the sorted values
     * @return the tail weight if the index falls into an enabled tail, 1.0 otherwise
     */
    private double getWeight(int xIndex) {
        // v is the fraction of values below this index, in [0,1). With 100 values and
        // tailPercentValues 0.25, the lower tail is indices 0-24 and the upper tail is 76-99.
        // Index 75 is excluded because the comparison is strict.
        double v = (double) xIndex / s.getNumValues();
        if ((applyLowerTailWeight) && (v < tailPercentValues)) {
            return tailWeigth; 
        }
        if ((applyUpperTailWeight) && (v > 1.0-tailPercentValues)) {
            return tailWeigth;
        }
        return 1.0;
    }
/** 
 * {@inheritDoc}
 * @see com.talriro.utility.nr.distributions.DistributionModelResidual#getResidual(int)
 */
    public double getResidual(int xIndex) throws DomainException {
        // This is the plotting position of the sorted value. For example, with 4 values, index 0
        // gives 0.125 and index 3 gives 0.875.
        double percentile = (xIndex + 0.5) / s.getNumValues();
        double ret = m.cdf(s.getSortedValues()[xIndex]) - percentile;
        return ret * getWeight(xIndex);
    }
    /** 
     * {@inheritDoc}
     * @see com.talriro.utility.nr.distributions.DistributionModelResidual#getGradient(int, double[])
     */
        public void getGradient(int xIndex, double[] grad) throws DomainException {
            // The percentile does not depend on the parameters. The gradient is therefore the CDF
            // gradient scaled by the same weight as the residual.
            double gw = getWeight(xIndex);
        m.dcdf(s.getSortedValues()[xIndex], grad);
        for (int j = 0; j < grad.length; j++) {
            grad[j] = grad[j] * gw;
        }
    }
        /**
         * @return the applyLowerTailWeight
         */
        public boolean isApplyLowerTailWeight() {
            return applyLowerTailWeight;
        }
        /**
         * @param applyLowerTailWeight the applyLowerTailWeight to set
         */
        public void setApplyLowerTailWeight(boolean applyLowerTailWeight) {
            this.applyLowerTailWeight = applyLowerTailWeight;
        }
        /**
         * @return the applyUpperTailWeight
         */
        public boolean isApplyUpperTailWeight() {
            return applyUpperTailWeight;
        }
        /**
         * @param applyUpperTailWeight the applyUpperTailWeight to set
         */
        public void setApplyUpperTailWeight(boolean applyUpperTailWeight) {
            this.applyUpperTailWeight = applyUpperTailWeight;
        }
        /**
         * @return the tailPercentValues
         */
        public double getTailPercentValues() {
            return tailPercentValues;
        }
        /**
         * @param tailPercentValues the tailPercentValues to set
         */
        public void setTailPercentValues(double tailPercentValues) {
            // There is no range check, and values above 0.5 make the two tails overlap.
            this.tailPercentValues = tailPercentValues;
        }
        /**
         * @return the tailWeigth
         */
        public double getTailWeigth() {
            return tailWeigth;
        }
        /**
         * @param tailWeigth the tailWeigth to set
         */
        public void setTailWeigth(double tailWeigth) {
            this.tailWeigth = tailWeigth;
        }
    }
