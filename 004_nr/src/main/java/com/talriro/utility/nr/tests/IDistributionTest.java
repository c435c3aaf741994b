/*
 * Extends the test contract with a minimum sample size and an evaluate step.
 */
package com.talriro.utility.nr.tests;

import com.talriro.utility.nr.EmpiricalStatistics;

public interface IDistributionTest extends IStatisticalTest {
	int getMinimumNumberValues();

	void evaluate(EmpiricalStatistics s);
}
