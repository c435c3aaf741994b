package com.talriro.utility.nr.tests;

/**
 * Interface for a distribution test like anderson-darling, kolmogorov-smirnoff,
 * shapiro-wilk.
 */
public interface IStatisticalTest {
	String getName();

	String getH0();

	/**
	 * Optional, if tests supports only a limited set of significance levels
	 * 
	 * @return null if all levels are supported, else array containing supported
	 *         levels
	 */
	double[] getSupportedLevels();

	/**
	 * @return 1 - P-value
	 */
	double getRejectedLevel();

	/**
	 * @return P-value
	 */
	double getPValue();

	/**
	 * @return true if all levels are supported, false otherwise (then
	 *         getSupportedLevels() contains stored critical values)
	 */
	boolean isSupportingAllLevels();

	/**
	 * EppsPulleyTest reports NaN from getPValue and getRejectedLevel while disabled.
	 */
	boolean isEnabled();

	void setEnabled(boolean b);

	/**
	 * Returns only what was last passed to setPerformed.
	 */
	boolean wasPerformed();

	void setPerformed(boolean b);
}
