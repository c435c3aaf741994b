package com.talriro.utility.nr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Statistics of a sample.
 */
public class EmpiricalStatisticsTests {

	@Test
	public void statisticsOfASample() {
		EmpiricalStatistics s = new EmpiricalStatistics(new double[] { 9, 2, 4, 4, 4, 5, 5, 7 });
		assertEquals(5, s.getMean(), 1e-12);
		assertEquals(32.0 / 7, s.getVariance(), 1e-12);
		assertEquals(Math.sqrt(32.0 / 7), s.getStdev(), 1e-12);
		assertEquals(4.5, s.getMedian(), 1e-12);
		assertEquals(7, s.getRange(), 1e-12);
		assertEquals(2, s.getMin(), 1e-12);
		assertEquals(8, s.getNumValues());
	}

	@Test
	public void varianceCorrectsTheRoundoffOfTheMean() {
		// the first-pass mean of these is off by 1/24 in the last bit, the deviations sum to -1/8
		EmpiricalStatistics s = new EmpiricalStatistics(new double[] { 1e15 + 1, 1e15 + 2, 1e15 + 4 });
		assertEquals(7.0 / 3, s.getVariance(), 1e-9);
	}
}
