/*
 * Fits y = a exp(b x) by least squares with the Gauss-Newton fitter. On exact data from a = 2, b =
 * -0.7, both parameters must be recovered. On noisy data with one iteration allowed, the fitter
 * must throw ConvergenceException and leave the residual set to the parameters it writes back.
 */
package com.talriro.utility.nr.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talriro.utility.nr.ConvergenceException;

import org.junit.Test;

/**
 * Least squares fits through the Gauss-Newton fitter.
 */
public class GaussNewtonFitterTests {

	/** Residuals of y = a * exp(b * x) at the points given. */
	static class Exponential implements IResidual {
		final double[] x;
		final double[] y;
		double a, b;

		Exponential(double[] x, double[] y) {
			this.x = x;
			this.y = y;
		}

		public int getNumComponents() {
			return x.length;
		}

		public void setParams(double[] param) {
			a = param[0];
			b = param[1];
		}

		public double getResidual(int i) {
			return a * Math.exp(b * x[i]) - y[i];
		}

		/**
		 * The partial derivatives of the residual are exp(b x) for a and a x exp(b x) for b. They
		 * use the values stored by setParams, so setParams must be called first.
		 */
		public void getGradient(int i, double[] grad) {
			grad[0] = Math.exp(b * x[i]);
			grad[1] = a * x[i] * Math.exp(b * x[i]);
		}
	}

	@Test
	public void fitsAnExponentialThroughItsPoints() throws Exception {
		double[] x = { 0, 0.5, 1, 1.5, 2, 2.5, 3 };
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++)
			y[i] = 2.0 * Math.exp(-0.7 * x[i]);
		double[] params = { 1.0, -0.3 };
		new GaussNewtonFitter().fit(new Exponential(x, y), params, 100, 1e-12);
		assertEquals(2.0, params[0], 1e-6);
		assertEquals(-0.7, params[1], 1e-6);
	}

	@Test
	public void withoutConvergenceTheResidualStaysOnTheBestParameters() throws Exception {
		double[] x = { 0, 0.5, 1, 1.5, 2, 2.5, 3 };
		double[] y = { 2.1, 1.3, 1.1, 0.6, 0.5, 0.3, 0.2 };
		Exponential residual = new Exponential(x, y);
		double[] params = { 1.0, -0.3 };
		try {
			new GaussNewtonFitter().fit(residual, params, 1, 1e-15);
			fail("one iteration cannot converge");
		} catch (ConvergenceException e) {
			assertEquals(params[0], residual.a, 0);
			assertEquals(params[1], residual.b, 0);
		}
	}
}
