/*
 * Tests whether a sample is normally distributed and stores a p-value for the getters to read.
 * evaluate checks the sample size, then either scores the whole sample with calculatePValue or,
 * above MAX_VALUES values, shuffles a copy, scores it in blocks and merges the block p-values.
 * getPValue and getRejectedLevel read the last stored result and give NaN while disabled.
 */
package com.talriro.utility.nr.tests;

import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;

import java.util.Date;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Epps-Pulley test for Normal distribution.
 */
@SuppressWarnings("nls")
public class EppsPulleyTest implements IDistributionTest {
	public static final String NAME = "Epps-Pulley";
	private static final Logger logger = Logger.getLogger(EppsPulleyTest.class);
	private double pValue = Double.NaN;
	/**
	 * Statistic from the last calculatePValue call; after a blocked run it holds the last scored
	 * block's value.
	 */
	private double tn = Double.NaN;
	private boolean enabled = true;
	private boolean performed = false;
	private final static boolean COMBINE_FISHER = true;
	/**
	 * Longer samples are split into blocks, so the pair loop in calculatePValue sees at most 500
	 * values per call.
	 */
	private int MAX_VALUES = 500;

	private static final double GAMMA = 3.55295;
	private static final double DELTA = 1.23062;
	private static final double LAMBDA = 2.26664;
	private static final double XI = -0.020682;

	public EppsPulleyTest() {
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getH0() {
		return "Data is normal distributed";
	}

	@Override
	public int getMinimumNumberValues() {
		return 10;
	}

	@Override
	public double getRejectedLevel() {
		return !enabled ? Double.NaN : 1 - pValue;
	}

	@Override
	public double getPValue() {
		return !enabled ? Double.NaN : pValue;
	}

	@Override
	@SuppressWarnings("boxing")
	public void evaluate(EmpiricalStatistics statistics) {
		final long start = new Date().getTime();
		if (statistics.getNumValues() < getMinimumNumberValues()) {
			throw new IllegalArgumentException("must have at least " + getMinimumNumberValues() + " values, but got only " + statistics.getNumValues());
		}

		double[] x = statistics.getValues();
		if (x.length <= MAX_VALUES) {
			this.pValue = calculatePValue(x, 0, x.length);
		} else {
			logger.debug("performing blocked test");
			// Shuffling works on a copy so the array from statistics keeps its order, and it mixes
			// values from across the sample into each block.
			final double[] x2 = new double[x.length];
			System.arraycopy(x, 0, x2, 0, x.length);
			// randomize values
			final Random r = new Random();
			double swap = 0;
			for (int i = 0; i < x2.length; i++) {
				int k = r.nextInt(x2.length);
				swap = x2[i];
				x2[i] = x2[k];
				x2[k] = swap;
			}
			// test in blocks
			final int numBlocks = (int) Math.ceil(x2.length / (double) MAX_VALUES);
			// Example: 1201 values give numBlocks = ceil(2.402) = 3 and blockLength = ceil(400.33)
			// = 401, so the blocks hold 401, 401 and 399 values.
			final int blockLength = (int) Math.ceil(x2.length / (double) numBlocks);
			logger.debug("x2.length=" + x2.length + " numBlocks=" + numBlocks + " blockLength=" + blockLength);
			double currPValue = Double.POSITIVE_INFINITY;
			double minPValue = Double.POSITIVE_INFINITY;
			double pValueCombined = 1.0;
			int realNumBlocks = 0;
			for (int i = 0; i < x2.length; i += blockLength) {
				int currentBlockLength = Math.min(x2.length - i, blockLength);
				logger.debug("currentBlockLength=" + currentBlockLength);
				// Blocks below the minimum size are skipped and not counted in realNumBlocks, so
				// they add nothing to either combined p-value.
				if (currentBlockLength >= getMinimumNumberValues()) {
					currPValue = calculatePValue(x2, i, currentBlockLength);
					realNumBlocks++;
					logger.debug("realNumBlocks=" + realNumBlocks);
					pValueCombined *= currPValue;
					// store minimum
					if (currPValue < minPValue) {
						minPValue = currPValue;
					}
					logger.debug("currPValue=" + currPValue + " minPValue=" + minPValue);
				}
			}

			// combine p-values
			double rejectLevelWilkinson = Math.pow(1 - minPValue, realNumBlocks);
			double rejectLevelFisher = 1;
			try {
				// A product of 0, from a zero block p-value or from underflow, would make the log
				// infinite; rejectLevelFisher then stays 1, which gives pValue 0.
				if (pValueCombined > 0) {
					// Fisher's method: -2 times the log of the product of the k block p-values is
					// passed to NrLib.chi2 with 2k degrees of freedom.
					rejectLevelFisher = NrLib.chi2(-2 * Math.log(pValueCombined), 2 * realNumBlocks);
				}
			} catch (NrException e) {
				logger.error("Exception in calculating fishers rejected level, fallback to wilkinson", e);
				rejectLevelFisher = rejectLevelWilkinson;
			}
			logger.debug("rejectLevel(Wilkinson)=" + rejectLevelWilkinson + " rejectLevel(Fisher)=" + rejectLevelFisher);
			logger.debug("use " + (COMBINE_FISHER ? "Fisher" : "Wilkinson"));
			if (COMBINE_FISHER) {
				pValue = 1.0 - rejectLevelFisher;
			} else {
				pValue = 1.0 - rejectLevelWilkinson;
			}
		}
		logger.info("EppsPulleyTest.evaluate() elapsed ms:" + (new Date().getTime() - start));
	}

	@SuppressWarnings("boxing")
	private double calculatePValue(final double[] x, final int offset, final int length) {
		logger.debug("start=" + offset + " n=" + length);
		double mean = 0;
		double s2 = 0;
		for (int i = offset; i < offset + length; i++) {
			mean += x[i];
		}
		mean /= length;
		for (int i = offset; i < offset + length; i++) {
			double tmp = x[i] - mean;
			s2 += tmp * tmp;
		}
		s2 /= length;
		logger.debug("mean=" + mean + " s2=" + s2);
		double sum1 = 0;
		double sum2 = 0;
		// If s2 = 0 (all values equal), these are negative infinity; 0 times that is NaN, and the
		// NaN branch below returns p = 0.
		final double halfInvS2 = -1.0 / (4.0 * s2);
		final double invS2 = -1.0 / (2.0 * s2);
		for (int k = offset; k < offset + length; k++) {
			double tmp = x[k] - mean;
			sum1 += Math.exp(tmp * tmp * halfInvS2);
			double currX = x[k];
			for (int j = k + 1; j < offset + length; j++) {
				tmp = x[j] - currX;
				sum2 += Math.exp(tmp * tmp * invS2);
			}
		}
		double nvInvS2 = length / Math.sqrt(3.0);
		// tn = 1 + n/sqrt(3) + (2/n)·sum over pairs j>k of exp(-(xj-xk)²/(2·s2)) - sqrt(2)·sum
		// over k of exp(-(xk-mean)²/(4·s2)), where s2 is the variance divided by n.
		this.tn = 2.0 / (length) * sum2 - Math.sqrt(2) * sum1 + nvInvS2 + 1.0;
		// small sample correction of the statistic
		double mu = (-0.365 + 1.34 / length) / length;
		double tnModified = (tn + mu) * (1 + 1.3 / length);
		// The corrected statistic goes through a log-ratio transform built from the four class
		// constants, and the p-value is NrLib.phi(-y).
		double y = GAMMA + DELTA * Math.log((tnModified - XI) / (XI + LAMBDA - tnModified));
		double p = 0;
		// NaN arises when tnModified lies outside (XI, XI + LAMBDA), making the log argument
		// negative: below XI the fit is unusually good (p = 1), above it is rejected (p = 0).
		if (Double.isNaN(y)) {
			p = tnModified < XI ? 1 : 0;
		} else {
			p = NrLib.phi(-y);
		}
		return p;
	}

	@Override
	public double[] getSupportedLevels() {
		return null;
	}

	@Override
	public boolean isSupportingAllLevels() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean wasPerformed() {
		return performed;
	}

	@Override
	public void setPerformed(boolean performed) {
		this.performed = performed;
	}
}
