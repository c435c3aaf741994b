/*
 * Exercises the constrained BFGS minimizer and the two line searches on small functions. One is a
 * Weibull log-likelihood, compared with the model's own ML estimate. Others throw DomainException
 * on part of the line, so the searches must step back. The last is a bowl whose constraint never
 * binds. The test functions extend the quadratic of BFGSMinimizerTests and override only what they
 * change.
 */
package com.talriro.utility.nr.minimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.distributions.WeibullDistributionModel;

import java.util.Random;

import org.junit.Test;

/**
 * Constrained minimization and the Wolfe line search.
 */
public class ConstrainedMinimizationTests {

	@Test
	public void constrainedBfgsMaximizesTheWeibullLikelihood() throws Exception {
		Random random = new Random(42);
		double[] values = new double[200];
		for (int i = 0; i < values.length; i++)
			values[i] = 3 * Math.pow(-Math.log(1 - random.nextDouble()), 1 / 1.5);
		EmpiricalStatistics statistics = new EmpiricalStatistics(values);
		WeibullDistributionModel model = new WeibullDistributionModel();
		double[] p = { 1, 1 };
		// The minimum of the log-likelihood function, started at (1, 1), must match
		// getMLParameterEstimate within 1e-3 in each parameter.
		new BFGSConstrainedMinimizer().minimize(p, 1e-9, model.getLogLikelihoodFunction(statistics));
		double[] ml = model.getMLParameterEstimate(statistics);
		assertEquals(ml[0], p[0], 1e-3);
		assertEquals(ml[1], p[1], 1e-3);
	}

	/** x^4 / 4 - x + 1, minimum at 1, with no value between 0.9 and 0.95. */
	static class Holed extends BFGSMinimizerTests.Quadratic {
		/**
		 * Both mf and dmf refuse the same open interval, so the search meets the hole whether it
		 * asks for a value or a slope.
		 */
		private static void check(double x) throws DomainException {
			if (x > 0.9 && x < 0.95)
				throw new DomainException("x=" + x);
		}

		@Override
		public double mf(double[] p) throws DomainException {
			check(p[0]);
			return Math.pow(p[0], 4) / 4 - p[0] + 1;
		}

		@Override
		public double[] dmf(double[] p) throws DomainException {
			check(p[0]);
			return new double[] { Math.pow(p[0], 3) - 1 };
		}
	}

	@Test
	public void wolfeSearchStepsBackFromATrialOutsideTheDomain() throws Exception {
		Holed f = new Holed();
		double[] x = { 0.5 };
		double[] gradient = f.dmf(x);
		// At 0.5 the slope is 0.125 - 1 = -0.875, so the direction is +0.875 and the trials move
		// toward 1, across the hole.
		double[] direction = { -gradient[0] };
		double[] next = new double[1];
		// the first trial overshoots, and the first bisection falls into the hole at 0.9375
		double value = new WolfeSearch().search(x, f.mf(x), gradient, direction, next, 100, f);
		assertTrue(next[0] > 0.5 && next[0] < 0.9);
		assertEquals(f.mf(next), value, 1e-12);
	}

	@Test
	public void wolfeSearchWithNoRoomForATrialReturnsTheValueAtItsStart() throws Exception {
		BFGSMinimizerTests.Quadratic f = new BFGSMinimizerTests.Quadratic();
		double[] x = { 5, 5 };
		double[] gradient = f.dmf(x);
		double[] next = new double[2];
		// The gradient at (5, 5) is (13, 145). With 1 in place of the 100 the other searches get,
		// the returned value must still be the function at next.
		double value = new WolfeSearch().search(x, f.mf(x), gradient, new double[] { -gradient[0], -gradient[1] }, next, 1, f);
		assertEquals(f.mf(next), value, 1e-12);
	}

	/** -x + 2 x^2, minimum at 0.25, with no value from 0.8 on. */
	static class Cut extends BFGSMinimizerTests.Quadratic {
		@Override
		public double mf(double[] p) throws DomainException {
			if (p[0] >= 0.8)
				throw new DomainException("x=" + p[0]);
			return -p[0] + 2 * p[0] * p[0];
		}
	}

	/**
	 * The timeout fails the test if the search has not returned within 10 seconds.
	 */
	@Test(timeout = 10000)
	public void backtrackingFitsItsQuadraticToTheHalvedStep() throws Exception {
		// the full step leaves the domain; the halved one, 0.5, gives no decrease
		double[] x = new double[1];
		// The quadratic through f(0) = 0, slope -1 and f(0.5) = 0 is -t + 2t^2, with its minimum
		// at 0.25 and value -0.125. That is Cut's exact minimum, which is why the tolerance can be
		// so tight.
		double value = new NrLnSearch().search(new double[] { 0 }, 0, new double[] { -1 }, new double[] { 1 }, x, 100, new Cut());
		assertEquals(0.25, x[0], 1e-12);
		assertEquals(-0.125, value, 1e-12);
	}

	/** (x - 2)^2 + (y - 1)^2 with x <= 5, which does not bind. */
	static class Bowl extends BFGSMinimizerTests.Quadratic {
		@Override
		public double mf(double[] p) {
			return (p[0] - 2) * (p[0] - 2) + (p[1] - 1) * (p[1] - 1);
		}

		@Override
		public double[] dmf(double[] p) {
			return new double[] { 2 * (p[0] - 2), 2 * (p[1] - 1) };
		}

		@Override
		public IConstraint[] getConstraints() {
			return new IConstraint[] { new LinearConstraint(new double[] { 5, 0 }, new double[] { 1, 0 }) };
		}
	}

	@Test
	public void constrainedBfgsStopsOnTheMinimumItLandsOn() throws Exception {
		// the first line search lands on (2, 1); the next one has no direction left to go
		double[] p = { 0, 0 };
		// The gradient at (0, 0) is (-4, -2), so the descent direction points straight at (2, 1),
		// which a step of 0.5 reaches.
		new BFGSConstrainedMinimizer().minimize(p, 1e-9, new Bowl());
		assertEquals(2, p[0], 1e-9);
		assertEquals(1, p[1], 1e-9);
	}
}
