/*
 * Checks NrLib against values from tables and closed forms: special functions, distribution
 * functions with their inverses, root finding, numeric derivation, line fitting and percentiles,
 * and the exceptions thrown for arguments out of range. Where a function has an inverse, both are
 * tested at the same point so that each checks the other.
 */
package com.talriro.utility.nr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Special functions, distribution functions and numerical tools of NrLib, against values known
 * from tables.
 */
public class NrLibTests {

	@Test
	public void phiIsTheStandardNormalCdf() {
		assertEquals(0.9750021, NrLib.phi(1.96), 1e-7);
	}

	@Test
	public void specialFunctions() throws Exception {
		// lnGamma(5) = ln(4!) = ln 24.
		assertEquals(Math.log(24), NrLib.lnGamma(5), 1e-9);
		assertEquals(Math.sqrt(2 / Math.PI), NrLib.c4(2), 1e-9);
		// With a = 1 the incomplete gamma is 1 − e^(−x), here 1 − e^(−2) ≈ 0.8647.
		assertEquals(1 - Math.exp(-2), NrLib.gammaIncomplete(1, 2), 1e-8);
		assertEquals(0.5248, NrLib.betaIncomplete(2, 3, 0.4), 1e-8);
		// digamma(1) is minus the Euler–Mascheroni constant.
		assertEquals(-0.5772156649, NrLib.digamma(1), 1e-8);
		assertEquals(Math.PI * Math.PI / 6, NrLib.trigamma(1), 1e-7);
		// gamma density of shape 2 at x = 1 is e^-1
		assertEquals(Math.exp(-1), NrLib.digami(1, 2)[0], 1e-6);
	}

	@Test
	public void distributionFunctionsAndInverses() throws Exception {
		assertEquals(1.959964, NrLib.z(0.975), 1e-6);
		// chi2 and chi2inv meet at the 95% point with one degree of freedom, 3.841459.
		assertEquals(3.841459, NrLib.chi2inv(0.95, 1), 1e-5);
		assertEquals(0.95, NrLib.chi2(3.841459, 1), 1e-7);
		assertEquals(0.975, NrLib.student(2.228139, 10), 1e-7);
		assertEquals(2.228139, NrLib.studentinv(0.975, 10), 1e-6);
		// The lower tail gives the negative of the upper quantile, since the t distribution is
		// symmetric.
		assertEquals(-2.228139, NrLib.studentinv(0.025, 10), 1e-6);
		assertEquals(0.95, NrLib.fisher(3.708265, 3, 10), 1e-6);
		assertEquals(3.708265, NrLib.fisherInv(0.95, 3, 10), 1e-5);
		assertEquals(0.3827827864, NrLib.binomial(2, 10, 0.3), 1e-9);
		// P(X ≤ 2) for mean 3 is e^−3 (1 + 3 + 4.5) = 8.5 e^−3 ≈ 0.4232.
		assertEquals(Math.exp(-3) * 8.5, NrLib.poisson(2, 3.0), 1e-9);
		// P(X <= 2 | n = 10, p) = 0.3827827864 at p = 0.3
		assertEquals(0.3, NrLib.binomialP(2, 10, 0.3827827864), 1e-6);
		// the mean for which P(X <= 2) = 0.4231900811 is 3
		assertEquals(3.0, NrLib.poissonMu(2, Math.exp(-3) * 8.5), 1e-6);
	}

	@Test
	public void numericalTools() throws Exception {
		IDifferentiable square = new IDifferentiable() {
			public double f(double x) {
				return x * x - 2;
			}

			public double df(double x) {
				return 2 * x;
			}
		};
		// Newton from 1 on x² − 2 runs 1 → 1.5 → 1.4167 → 1.41422, converging to √2.
		assertEquals(Math.sqrt(2), NrLib.newton(square, 1, 1e-10), 1e-9);
		// f(0) = −2 and f(2) = 2 have opposite signs, so the interval brackets the root.
		assertEquals(Math.sqrt(2), NrLib.findRoot(square, 0, 2, 1e-10), 1e-9);
		IFunction sin = new IFunction() {
			public double f(double x) {
				return Math.sin(x);
			}
		};
		// The derivative of sin at 0 is cos 0 = 1.
		assertEquals(1.0, NrLib.derive(sin, 0, 0.1, new double[1]), 1e-9);
		// The points lie on y = 2x + 1, so the fit is exact: slope 2, then intercept 1.
		assertArrayEquals(new double[] { 2, 1 }, NrLib.linefit(new double[] { 0, 1, 2 }, new double[] { 1, 3, 5 }), 1e-12);
		assertEquals(1.25, NrLib.percentile(0.25, new double[] { 1, 2, 3, 4 }), 1e-12);
		// The second quartile of five values is the median, 3.
		assertEquals(3, NrLib.quartile(2, new double[] { 1, 2, 3, 4, 5 }), 1e-12);
		double[] ten = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		// percentile_old takes its rank on a 0 to 100 scale, and 100 gives the largest value, 10.
		assertEquals(10, NrLib.percentile_old(100, ten), 0);
		assertEquals(1.25, NrLib.percentile_old(1, ten), 0.25);
		assertEquals(1.128, NrLib.d2(2), 1e-3);
		assertEquals(2.326, NrLib.d2(5), 1e-3);
	}

	@Test
	public void badArgumentsAreRefused() throws Exception {
		try {
			NrLib.z(1.0);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("z needs 0 < p < 1, not 1.", e.getMessage());
		}
		try {
			NrLib.c4(1);
			fail();
		} catch (NrException e) {
			// expected
		}
		try {
			// x² + 1 has no real root, so the interval from −1 to 1 brackets none.
			NrLib.findRoot(new IFunction() {
				public double f(double x) {
					return x * x + 1;
				}
			}, -1, 1, 1e-8);
			fail();
		} catch (IllegalArgumentException e) {
			// no root bracketed
		}
	}
}
