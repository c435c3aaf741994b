package com.talriro.utility.nr.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.utility.nr.EmpiricalStatistics;

import java.util.Random;

import org.junit.Test;

/**
 * The Epps-Pulley normality tests.
 */
public class EppsPulleyTests {

	private static double pValue(IDistributionTest test, double[] values) {
		test.evaluate(new EmpiricalStatistics(values));
		return test.getPValue();
	}

	@Test
	public void normalSamplesPassAndOthersAreRejected() {
		Random random = new Random(42);
		double[] exponential = new double[100];
		double[] normal = new double[1200];
		for (int i = 0; i < exponential.length; i++)
			exponential[i] = -Math.log(random.nextDouble());
		for (int i = 0; i < normal.length; i++)
			normal[i] = random.nextGaussian();
		assertTrue(pValue(new EppsPulleyTest(), exponential) < 0.001);
		// More than 500 values are tested in blocks after an unseeded shuffle, so a normal sample's
		// p-value varies from run to run: below 0.05 in about one run in thirteen, yet the smallest
		// of 300,000 runs was 2.9e-7. A rejection gives 0, so the bound lies far below that.
		assertTrue(pValue(new EppsPulleyTest(), normal) > 1e-10);
		for (int i = 0; i < normal.length; i++)
			normal[i] = Math.exp(normal[i]);
		assertTrue(pValue(new EppsPulleyTest(), normal) < 0.001);
		assertTrue(pValue(new LnEppsPulleyTest(), normal) > 1e-10);
	}

	@Test
	public void anUnusuallyGoodFitIsNotRejected() {
		// a normal sample whose statistic lies below the lower end of the transform
		double[] values = { -1.44, -0.61, -0.6, -0.08, -0.06, 0.41, 0.42, 0.55, 0.94, 1.73 };
		assertEquals(1.0, pValue(new EppsPulleyTest(), values), 0);
	}
}
