package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.EmpiricalStatistics;

/**
 * A class implementing this interface will suggest a distribution model from a
 * given list of deviation scores for the different distribution models and a given sample.
 */
public interface IModelChooser {

    /**
     * The three thresholds are passed through unchanged; how they rule a model in or out is left
     * to the implementation.
     */
    public ModelChoice chooseModel(IDistributionModel[] models, EmpiricalStatistics statistics, 
        double deviationThreshold, double parameterThreshold, 
        double outlierFractionThreshold) throws BadConditionException;
}
