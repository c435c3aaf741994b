/*
 * Supplies the fixed list of candidate distribution models for a model chooser.
 */
package com.talriro.utility.nr.distributions;

/**
 * DefaultDistributionModelFactory
 */
public class DefaultDistributionModelFactory implements IDistributionModelFactory {

	public DefaultDistributionModelFactory() {

	}

	/**
	 * Array order is the order in which the choosers try models. Each call builds new instances,
	 * so parameters set by one search do not carry into another.
	 */
	public IDistributionModel[] getDistributionModels() {
		final IDistributionModel[] dist = { new NormalDistributionModel(), new LogNormalDistributionModel(),
				new JohnsonSUDistributionModel(), new JohnsonSBDistributionModel(), new JohnsonSLDistributionModel(),
				new GammaDistributionModel(), new WeibullDistributionModel(), new ExtendedNormalDistributionModel() };
		return dist;
	}
}
