/*
 * Tests whether the logarithms of a sample are normal by transforming the values and passing them
 * to a wrapped EppsPulleyTest, which also holds the enabled, performed and result state. evaluate
 * sets notTransformable when any logarithm is infinite or NaN, and the p-value and rejected-level
 * getters then report full rejection instead of the wrapped result.
 */
package com.talriro.utility.nr.tests;

import com.talriro.utility.nr.EmpiricalStatistics;

public class LnEppsPulleyTest implements IDistributionTest {

	public static final String NAME = "Epps-Pulley(log)";
	private EppsPulleyTest delegate = new EppsPulleyTest();
	/**
	 * Reset by each evaluate; true when some value is zero, negative, NaN or infinite, so its
	 * logarithm is not finite.
	 */
	boolean notTransformable = false;

	public LnEppsPulleyTest() {
	}

	@Override
	public int getMinimumNumberValues() {
		return delegate.getMinimumNumberValues();
	}

	@Override
	public void evaluate(EmpiricalStatistics s) {
		// perform transformation
		notTransformable = false;
		double[] xn = s.getValues();
		double[] yn = new double[xn.length];
		for (int i = 0; i < xn.length; i++) {
			double currVal = Math.log(xn[i]);
			if (Double.isInfinite(currVal) || Double.isNaN(currVal)) {
				notTransformable = true;
				break;
			} else {
				yn[i] = currVal;
			}
		}
		// For an untransformable sample the wrapped test is not run, so its stored p-value may
		// come from an earlier sample; the getters hide it while the test is enabled.
		if (notTransformable) {
			return;
		} else {
			final EmpiricalStatistics s2 = new EmpiricalStatistics(yn);
			delegate.evaluate(s2);
		}
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getH0() {
		return "Logarithms of data are normal distributed";
	}

	@Override
	public double[] getSupportedLevels() {
		return delegate.getSupportedLevels();
	}

	@Override
	public double getRejectedLevel() {
		// An untransformable sample counts as full rejection: rejected level 1, p-value 0. A
		// disabled test gives NaN, as the delegate does.
		return notTransformable && isEnabled() ? 1 : delegate.getRejectedLevel();
	}

	@Override
	public double getPValue() {
		return notTransformable && isEnabled() ? 0 : delegate.getPValue();
	}

	@Override
	public boolean isSupportingAllLevels() {
		return delegate.isSupportingAllLevels();
	}

	@Override
	public boolean isEnabled() {
		return delegate.isEnabled();
	}

	@Override
	public void setEnabled(boolean b) {
		delegate.setEnabled(b);
	}

	@Override
	public boolean wasPerformed() {
		return delegate.wasPerformed();
	}

	@Override
	public void setPerformed(boolean b) {
		delegate.setPerformed(b);
	}
}
