/*
 * Minimizes a quadratic with BFGSMinimizer from (5, 5) and compares the result with the
 * closed-form minimum. The constrained tests reuse this quadratic as a base class.
 */
package com.talriro.utility.nr.minimization;

import static org.junit.Assert.assertEquals;

import com.talriro.utility.nr.DomainException;

import org.junit.Test;

/**
 * Minimization of a function with a known minimum.
 */
public class BFGSMinimizerTests {

	/** f(x, y) = (x - 1)^2 + 10 (y + 2)^2 + x y, minimum at (80/39, -82/39). */
	static class Quadratic implements IMinimizeFunction {
		int evaluations;

		public double mf(double[] p) throws DomainException {
			evaluations++;
			return (p[0] - 1) * (p[0] - 1) + 10 * (p[1] + 2) * (p[1] + 2) + p[0] * p[1];
		}

		public double[] dmf(double[] p) throws DomainException {
			// Setting the gradient to zero gives 2x + y = 2 and x + 20y = -40. These are solved by
			// x = 80/39 and y = -82/39.
			return new double[] { 2 * (p[0] - 1) + p[1], 20 * (p[1] + 2) + p[0] };
		}

		public int getFunctionEvaluationCount() {
			return evaluations;
		}

		public int getGradientEvaluationCount() {
			return 0;
		}

		public void resetCounts() {
			evaluations = 0;
		}

		public IConstraint[] getConstraints() {
			return new IConstraint[0];
		}
	}

	@Test
	public void findsTheMinimumOfAQuadratic() throws Exception {
		double[] p = { 5, 5 };
		new BFGSMinimizer().minimize(p, 1e-10, new Quadratic());
		assertEquals(80.0 / 39, p[0], 1e-5);
		assertEquals(-82.0 / 39, p[1], 1e-5);
	}
}
