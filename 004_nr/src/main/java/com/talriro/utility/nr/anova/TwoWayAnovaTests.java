package com.talriro.utility.nr.anova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Gauge R&R through two-way ANOVA, against the ANOVA table worked out by hand.
 */
public class TwoWayAnovaTests {

	private static final double FACTOR = 5.15165857676224;

	/**
	 * 3 parts (0, 10, 20), 2 appraisers (0 and shift), 2 repeats (+-0.5), and an interaction t
	 * that cancels in the part and appraiser means: SS error 3 (f 6), SS interaction 8 t^2 (f 2),
	 * SS parts 800 (f 2), SS appraisers 6 shift^2 / 4 (f 1).
	 */
	private static double[][][] study(double shift, double t) {
		double[] part = { 0, 10, 20 };
		double[][] interaction = { { t, -t }, { -t, t }, { 0, 0 } };
		double[][][] m = new double[3][2][2];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 2; j++)
				for (int k = 0; k < 2; k++)
					m[i][j][k] = part[i] + j * shift + interaction[i][j] + (k == 0 ? 0.5 : -0.5);
		return m;
	}

	private static void assertComponents(TwoWayAnovaResult result, double... variances) {
		for (int c = 0; c < variances.length; c++)
			assertEquals(GaugeRRComponents.values()[c].name(), FACTOR * Math.sqrt(variances[c]),
					result.getVarianceComponent(c), 1e-9);
	}

	@Test
	public void anInsignificantInteractionIsPooledWithTheError() throws Exception {
		// MS interaction 0.25 over MS error 0.5 is F 0.5, below F(0.75; 2, 6) = 1.76
		TwoWayAnovaResult result = TwoWayAnova.compute(study(1, 0.25), 0.25, 0.05);
		double pooled = 3.5 / 8;
		double ev = pooled, av = (3 - pooled) / 6;
		assertComponents(result, (400 - pooled) / 4, av, ev, 0, ev + av);
	}

	@Test
	public void aSignificantInteractionIsItsOwnComponent() throws Exception {
		// MS interaction 16, MS error 0.5, MS appraisers 48
		TwoWayAnovaResult result = TwoWayAnova.compute(study(4, 2), 0.25, 0.05);
		double ev = 0.5, av = (48 - 16) / 6.0, ia = (16 - 0.5) / 2;
		assertComponents(result, (400 - 16) / 4, av, ev, ia, ev + av + ia);
		try {
			TwoWayAnova.compute(study(4, 2), 1.5, 0.05);
			fail();
		} catch (IllegalArgumentException e) {
			// alpha out of range
		}
	}

	@Test
	public void negativeEstimatesWithInteractionAreZero() throws Exception {
		// MS appraisers 0 below MS interaction 2.56; F 5.12 lies between F(0.75; 2, 6) = 1.76 and
		// F(0.975; 2, 6) = 7.26, so the interaction counts but its lower limit is 0
		TwoWayAnovaResult result = TwoWayAnova.compute(study(0, 0.8), 0.25, 0.05);
		double ev = 0.5, ia = (2.56 - 0.5) / 2;
		assertComponents(result, (400 - 2.56) / 4, 0, ev, ia, ev + ia);
		assertEquals(0, result.getConfidenceIntervalLower(GaugeRRComponents.AV.ordinal()), 0);
		assertEquals(0, result.getConfidenceIntervalLower(GaugeRRComponents.IA.ordinal()), 0);
	}
}
