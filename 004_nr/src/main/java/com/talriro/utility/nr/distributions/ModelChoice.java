/*
 * Holds the outcome of fitting one distribution model: the model, its parameters before outlier
 * filtering, lower and upper outlier limits and counts, whether tests were performed and passed, a
 * distance, a bad-condition flag and the filtered statistics. The class itself sets only the
 * model; every other field keeps its default until code in the package writes it. toString prints
 * them all and needs a non-null model.
 */
package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.EmpiricalStatistics;

public class ModelChoice {

	public IDistributionModel model = null;
	public double[] unfilteredParams = null;
	public double upperOutlierLimit = Double.POSITIVE_INFINITY;
	public double lowerOutlierLimit = Double.NEGATIVE_INFINITY;
	boolean testsPerformed = false;
	boolean testsPassed = false;
	public double distance = Double.POSITIVE_INFINITY;
	public boolean badCondition = false;
	public EmpiricalStatistics filteredStatistics = null;		
	public int upperOutlierNum = 0;
	public int lowerOutlierNum = 0;
	
	public ModelChoice(IDistributionModel model) {
		this.model = model;
	}
		
	@Override
	public String toString() {
		StringBuffer r = new StringBuffer();
		r.append("\tmodel=").append(model.toString());
		r.append("\n\tlowerOutlierLimit=").append(lowerOutlierLimit);
		r.append("\n\tupperOutlierLimit=").append(upperOutlierLimit);
		r.append("\n\tlowerOutliers=").append(lowerOutlierNum);
		r.append("\n\tupperOutliers=").append(upperOutlierNum);
		r.append("\n\ttestPerformed=").append(testsPerformed);
		r.append("\n\ttestPassed=").append(testsPassed);
		r.append("\n\tbad condition=").append(badCondition);
		r.append("\n\tdistance=").append(distance);
		r.append("\n");
		if (filteredStatistics != null){
			r.append("filteredStatistics:\n");
			r.append(filteredStatistics.toString());
		}
		return r.toString();
	}

}
