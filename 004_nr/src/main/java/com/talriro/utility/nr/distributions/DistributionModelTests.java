/*
 * Checks the distribution models one behaviour at a time: known normal values, a finite-difference
 * check of the cdf gradient, the extended normal after its centre moves, sample-based estimates
 * for the lognormal and gamma models, and the exceptions raised for bad parameters and samples.
 * Each test builds its own model, so no state passes between them.
 */
package com.talriro.utility.nr.distributions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.ModelMismatchException;
import com.talriro.utility.nr.UnderdeterminedException;

import java.util.Random;

import org.junit.Test;

/**
 * Distribution models: densities, distribution functions, inverses, gradients and estimates.
 */
public class DistributionModelTests {

	@Test
	public void normalModel() throws Exception {
		NormalDistributionModel model = new NormalDistributionModel();
		model.setParameters(new double[] { 10, 2 });
		assertEquals(0.5, model.cdf(10), 1e-12);
		assertEquals(1 / (2 * Math.sqrt(2 * Math.PI)), model.pdf(10), 1e-12);
		// 13.919928 is 10 + 2 * 1.959964: the standard normal 0.975 quantile, scaled by sigma 2
		// and shifted by mu 10.
		assertEquals(13.919928, model.inverseCdf(0.975), 1e-5);
		double[] gradient = new double[2];
		model.dcdf(12, gradient);
		// Forward differences with step h. Each parameter in turn is nudged by h and the cdf at 12
		// is read. The parameters are then put back to (10, 2), because dcdf filled the gradient
		// there and the base cdf(12) must be taken at the same point.
		double h = 1e-6;
		model.setParameters(new double[] { 10 + h, 2 });
		double dMu = model.cdf(12);
		model.setParameters(new double[] { 10, 2 + h });
		double dSigma = model.cdf(12);
		model.setParameters(new double[] { 10, 2 });
		assertEquals((dMu - model.cdf(12)) / h, gradient[0], 1e-5);
		assertEquals((dSigma - model.cdf(12)) / h, gradient[1], 1e-5);
		// For these arguments the test expects a one-sided result: the 0.01 quantile as the lower
		// limit and no upper limit.
		assertArrayEquals(new double[] { model.inverseCdf(0.01), Double.POSITIVE_INFINITY },
				model.getOutlierLimits(0.01, 0, null), 1e-12);
	}

	@Test
	public void extendedNormalFollowsItsCentre() throws Exception {
		ExtendedNormalDistributionModel model = new ExtendedNormalDistributionModel(0, 1, 2);
		assertEquals(0.5, model.cdf(0), 1e-9);
		model.setMu(10);
		assertEquals(0.5, model.cdf(10), 1e-9);
	}

	@Test
	public void logNormalInitialEstimateIsNearTheParameters() throws Exception {
		Random random = new Random(7);
		double[] values = new double[2000];
		for (int i = 0; i < values.length; i++)
			values[i] = Math.exp(1 + 0.8 * random.nextGaussian());
		// The 2000 draws of exp(1 + 0.8 Z) have log-mean 1 and log-sd 0.8, so the estimate, in
		// that order, must fall within 0.05 of each.
		double[] estimate = new LogNormalDistributionModel().getInitialParameterEstimate(new EmpiricalStatistics(values));
		assertEquals(1.0, estimate[0], 0.05);
		assertEquals(0.8, estimate[1], 0.05);
	}

	@Test
	public void gammaScaleComesFromTheValuesItsShapeComesFrom() throws Exception {
		// the zeros enter neither the shape nor the scale: alpha * beta is the mean of the rest, 2.6
		double[] estimate = new GammaDistributionModel().getMLParameterEstimate(
				new EmpiricalStatistics(new double[] { 0, 0, 1.2, 3.4, 2.2, 0.8, 5.1, 2.9 }));
		assertEquals(0.87662, estimate[1], 1e-5);
		assertEquals(2.6, estimate[0] * estimate[1], 1e-9);
	}

	@Test
	public void badParametersAndSamplesAreRefused() throws Exception {
		// Each refusal is caught by its own exception type. An exception of any other type is not
		// caught, escapes the method and fails the test without reaching fail().
		try {
			new NormalDistributionModel().setParameters(new double[] { 0, -1 });
			fail("negative sigma");
		} catch (DomainException e) {
			// expected
		}
		try {
			new LogNormalDistributionModel().setParameters(new double[] { 1, 0 });
			fail("sigma 0");
		} catch (IllegalArgumentException e) {
			// expected
		}
		try {
			new WeibullDistributionModel().getLogLikelihoodFunction(new EmpiricalStatistics(new double[] { -1, 2, 3 }));
			fail("negative values");
		} catch (ModelMismatchException e) {
			// expected
		}
		try {
			new NormalDistributionModel().getInitialParameterEstimate(new EmpiricalStatistics(new double[] { 2, 2, 2 }));
			fail("no spread");
		} catch (UnderdeterminedException e) {
			// expected
		}
	}
}
