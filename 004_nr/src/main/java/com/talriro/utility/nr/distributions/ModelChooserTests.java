/*
 * Runs the choosers over the default factory's models and checks which model each one picks. A
 * normal sample and a lognormal sample must get their own models from all three choosers. When
 * every test rejects, the result must not depend on the order of the models. A sample of identical
 * values must be refused with BadConditionException.
 */
package com.talriro.utility.nr.distributions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.EmpiricalStatistics;

import java.util.Random;

import org.junit.Test;

/**
 * Choosing the model that fits a sample.
 */
public class ModelChooserTests {

	/**
	 * Seed 42 makes every call return the same values, so each chooser sees identical data. The
	 * lognormal sample is exp of a normal with mean 1 and sd 0.8; the other is normal with mean 10
	 * and sd 2.
	 */
	private static EmpiricalStatistics sample(boolean logNormal) {
		Random random = new Random(42);
		double[] values = new double[200];
		for (int i = 0; i < values.length; i++)
			values[i] = logNormal ? Math.exp(1 + 0.8 * random.nextGaussian()) : 10 + 2 * random.nextGaussian();
		return new EmpiricalStatistics(values);
	}

	private static ModelChoice choose(IModelChooser chooser, EmpiricalStatistics statistics, double uncertainty)
			throws BadConditionException {
		return chooser.chooseModel(new DefaultDistributionModelFactory().getDistributionModels(), statistics, 0.001,
				0.001, uncertainty);
	}

	@Test
	public void normalAndLogNormalSamplesGetTheirModels() throws Exception {
		IModelChooser[] choosers = { new DefaultModelChooser(), new BFGSModelChooser(), new BFGSConstrainedModelChooser() };
		for (IModelChooser chooser : choosers) {
			ModelChoice normal = choose(chooser, sample(false), 0.95);
			assertEquals("ND", normal.model.getName());
			// The parameters are read as mu, then sigma. Each must lie within 0.3 of the 10 and 2
			// the sample was drawn from.
			assertEquals(10, normal.model.getParameters()[0], 0.3);
			assertEquals(2, normal.model.getParameters()[1], 0.3);
			assertEquals("LN", choose(chooser, sample(true), 0.95).model.getName());
		}
	}

	@Test
	public void withoutAPassingModelTheSmallestDistanceWins() throws Exception {
		// with uncertainty 0 every test rejects, so the fallback decides, whatever the order
		IDistributionModel[] normalFirst = { new NormalDistributionModel(), new LogNormalDistributionModel() };
		IDistributionModel[] logNormalFirst = { new LogNormalDistributionModel(), new NormalDistributionModel() };
		DefaultModelChooser chooser = new DefaultModelChooser();
		assertEquals("LN", chooser.chooseModel(normalFirst, sample(true), 0.001, 0.001, 0.0).model.getName());
		assertEquals("LN", chooser.chooseModel(logNormalFirst, sample(true), 0.001, 0.001, 0.0).model.getName());
		try {
			// Four equal values have no spread.
			chooser.chooseModel(normalFirst, new EmpiricalStatistics(new double[] { 3, 3, 3, 3 }), 0.001, 0.001, 0.95);
			fail("no model fits equal values");
		} catch (BadConditionException e) {
			// expected
		}
	}
}
