package com.talriro.utility.nr.distributions;

/**
 * Source of the candidate models; each one supports a deep clone().
 */
public interface IDistributionModelFactory {

    /** 
     * Return the list of distribution models (i.e. continuous distribution + shape) which should
     * be attempted to be fitted.
     * @return the {@link IDistributionModel} array.
     */
    public IDistributionModel[] getDistributionModels();
}
