/*
 * Performs a crossed two-way analysis of variance on measurements[part][appraiser][repeat] and
 * turns it into five scaled variance components with confidence bounds. compute averages per cell,
 * part, appraiser and overall, then forms sums of squares, mean squares and an F ratio of
 * interaction over error. If that ratio is below the Fisher quantile, interaction is pooled into
 * the error term and its component is 0. Otherwise each factor is tested against the interaction
 * mean square. Results go into a TwoWayAnovaResult at indices 0 to 4 for part, appraiser, error,
 * interaction and the composite of the middle three, the same order as GaugeRRComponents.
 */
package com.talriro.utility.nr.anova;

import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;

import org.apache.log4j.Logger;

public final class TwoWayAnova {
	private static Logger logger = Logger.getLogger(TwoWayAnova.class);
	
	/**
	 * Every component and every bound is multiplied by this constant after the square root is
	 * taken.
	 */
	private static final double FACTOR = 5.15165857676224;

	/**
	 * Sizes are read from measurements[0] and measurements[0][0], and every part and appraiser is
	 * read with those sizes, so shorter inner arrays throw ArrayIndexOutOfBoundsException and
	 * longer ones are only partly read.
	 */
	public static TwoWayAnovaResult compute(double [] [] [] measurements, 
			double alphaSignificance, double alphaConfInterval)
			throws NrException {
		
		TwoWayAnovaResult result = new TwoWayAnovaResult();
		
		
		// Both alphas must lie in the closed range [0, 1].
		if (alphaSignificance < 0 || alphaSignificance > 1) {
			throw new IllegalArgumentException("alphaSignificance value must be between 0 and 1");
		}
		if (alphaConfInterval < 0 || alphaConfInterval > 1) {
			throw new IllegalArgumentException("alphaConfInterval value must be between 0 and 1");
		}
		
		final int p = measurements.length;
		if (p == 0) {
			throw new IllegalArgumentException(
					"Input values must contain measurements for one part at least");
		}
		final int aPerm = measurements[0].length;
		if (aPerm == 0) {
			throw new IllegalArgumentException(
					"Input values must contain measurements for one appaisers at least");
		}
		final int n = measurements[0][0].length;
		if (n == 0) {
			throw new IllegalArgumentException(
					"Input values must contain one repeated measurement at least");
		}
		
		
		// Calculating DF
		int f_I = p * aPerm * (n - 1);
		// For 10 parts, 3 appraisers and 2 repeats the degrees of freedom are f_I = 30, f_II = 18,
		// f_III = 9 and f_IV = 2. With a single part, appraiser or repeat some of these are 0, and
		// the mean squares below then divide by zero, giving NaN or infinity in double arithmetic
		// rather than an exception.
		int f_II = (aPerm - 1) * (p - 1);
		int f_III = p - 1;
		int f_IV = aPerm - 1;
		
		logger.debug("f_I: " + f_I + "  f_II: " + f_II + "  f_III: " + f_III
				+ "  f_IV: " + f_IV);
	
		double m_i_dot[] = new double[p];// Average of measured values for part i
		
		// Average of measured values for appraiser j
		double m_dot_j[] = new double[aPerm];

		// Calculating m_dot_j
		for (int j = 0; j < aPerm; j++) {
			m_dot_j[j] = 0;
		}

		// Holds the cell means; part and appraiser sums are gathered in the same pass and each is
		// divided by its own count afterwards.
		double m_ij_dot[][] = new double[p][aPerm];
		double m_dot_dot = 0.0;

		
		// Calculating Averages
		for (int i = 0; i < p; i++) {
			m_i_dot[i] = 0;

			for (int j = 0; j < aPerm; j++) {
				m_ij_dot[i][j] = 0;

				for (int k = 0; k < n; k++) {
					final double x_imk = measurements[i][j][k];

					m_ij_dot[i][j] += x_imk;
					m_i_dot[i] += x_imk;

					m_dot_j[j] += x_imk;
				}
				m_ij_dot[i][j] /= n;
			}

			// The grand total must take the raw part sum before the next line turns it into a
			// mean; swapping the two lines would add up part means instead.
			m_dot_dot += m_i_dot[i];
			m_i_dot[i] /= (aPerm * n);
		}
		m_dot_dot /= (p * aPerm * n);

		for (int j = 0; j < aPerm; j++) {
			m_dot_j[j] /= (p * n);
		}

		double SSPart = 0.0, SSAppraiser = 0.0;
		double SSInteraction = 0.0, SSError = 0.0;

		// Calculating SS IV
		for (int j = 0; j < aPerm; j++) {
			final double v_j = m_dot_j[j] - m_dot_dot;
			SSAppraiser += v_j * v_j;
		}
		// Each appraiser mean rests on p * n values, so its squared deviation is weighted by that
		// count; SSPart below is weighted by aPerm * n in the same way.
		SSAppraiser *= (p * n);
		
		// Calculating SS III
		for (int i = 0; i < p; i++) {
			final double v_i = m_i_dot[i] - m_dot_dot;
			SSPart += v_i * v_i;
		}
		SSPart *= (aPerm * n);

		// Calculation SS II
		for (int i = 0; i < p; i++) {
			for (int j = 0; j < aPerm; j++) {
				// The interaction residual is the cell mean minus the part and appraiser effects;
				// the sum of squares is weighted by n after the loop.
				double v_ij = m_ij_dot[i][j] - m_i_dot[i] - m_dot_j[j]
						+ m_dot_dot;
				SSInteraction += v_ij * v_ij;
			}
		}
		SSInteraction *= n;

		// Calculating SS I
		for (int i = 0; i < p; i++) {
			for (int j = 0; j < aPerm; j++) {
				for (int k = 0; k < n; k++) {
					// Measures the spread of the repeats around their cell mean.
					double v_ijk = measurements[i][j][k] - m_ij_dot[i][j];

					SSError += v_ijk * v_ijk;
				}
			}
		}
		
		// MS Calculation
		double MS_III = SSPart / f_III;
		double MS_IV = SSAppraiser / f_IV;	// Appraiser Average Square
		double MS_II = SSInteraction / f_II; // Interaction Average Square
		double MS_I = SSError / f_I;	// Error Average Square

		// Significance Hypothesis
		double H0II = MS_II / MS_I;
		logger.debug("test Value: " + H0II);

		
		// The upper alphaSignificance quantile, as the confidence limits below use the upper ones.
		double limitValue = NrLib.fisherInv(
				1 - alphaSignificance, f_II, f_I);
		logger.debug("limit Value: " + limitValue);

		// Variance Components
		double [] varianceComponents = new double[5];
		final double [][] confidenceIntervales = new double[5][2];
		
		// Interaction is treated as absent only when the ratio is strictly below the quantile; a
		// ratio equal to it takes the else branch.
		if (H0II < limitValue) {
			// Pools the interaction and error sums over their combined degrees of freedom, for
			// example (12 + 6) / (30 + 18) = 0.375.
			double pooledVariance = (SSError + SSInteraction) / (f_I + f_II);
			// A factor's variance is its mean square minus the pooled error, divided by the number
			// of values per level; Math.max keeps a negative estimate out of sqrt, which would
			// otherwise return NaN.
			varianceComponents[0] = FACTOR * Math.sqrt(Math.max(MS_III - pooledVariance, 0.0) / (aPerm * n));
			varianceComponents[1] = FACTOR * Math.sqrt(Math.max(MS_IV - pooledVariance, 0.0) / (p * n));
			varianceComponents[2] = FACTOR * Math.sqrt(pooledVariance);
			varianceComponents[3] = 0.0; // No interaction term present
			// Combining the already scaled error and appraiser terms equals FACTOR times the
			// square root of their summed variances.
			varianceComponents[4] = Math.sqrt(varianceComponents[2] * varianceComponents[2] 
                                                 + varianceComponents[1] * varianceComponents[1]);
			logComponents(varianceComponents);
			
			// Confidence intervals
			
			// First factor
			double commonTerm = pooledVariance / (aPerm * n);
			double F = MS_III / pooledVariance;
			confidenceIntervales[0][0] = FACTOR * Math.sqrt(Math.max(commonTerm * 
					(F / NrLib.fisherInv(1 - alphaConfInterval / 2, f_III, f_I + f_II)- 1), 0.0)); 
			confidenceIntervales[0][1] = FACTOR * Math.sqrt(commonTerm * 
					(F / NrLib.fisherInv(alphaConfInterval / 2, f_III, f_I + f_II)- 1)); 

			// Second factor
			commonTerm = pooledVariance / (p * n);
			F = MS_IV / pooledVariance;
			confidenceIntervales[1][0] = FACTOR * Math.sqrt(Math.max(commonTerm * 
					(F / NrLib.fisherInv(1 - alphaConfInterval / 2, f_IV, f_I + f_II)- 1), 0.0)); 
			confidenceIntervales[1][1] = FACTOR * Math.sqrt(commonTerm * 
					(F / NrLib.fisherInv(alphaConfInterval / 2, f_IV, f_I + f_II)- 1)); 

			// Error 
			confidenceIntervales[2][0] = FACTOR * Math.sqrt(Math.max(pooledVariance * 
					(f_I + f_II) / NrLib.chi2inv(1 - alphaConfInterval / 2, f_I + f_II), 0.0));
			// The error interval divides (f_I + f_II) times the pooled variance by chi-square
			// quantiles on f_I + f_II degrees of freedom; the upper quantile gives the lower
			// bound.
			confidenceIntervales[2][1] = FACTOR * Math.sqrt(pooledVariance * 
					(f_I + f_II) / NrLib.chi2inv(alphaConfInterval / 2, f_I + f_II));

			// Interaction: Not present
			confidenceIntervales[3][0] = 0.0; 
			confidenceIntervales[3][1] = 0.0;
			
			// Composite
			double compositeVar = 1.0 / (p * n) * (MS_IV * f_IV / NrLib.chi2inv(1 - alphaConfInterval/2, f_IV) 
					+ (p * n - 1) * pooledVariance);
			// The composite bound scales only the appraiser mean square by a chi-square quantile
			// on f_IV, adds the pooled variance with weight p * n - 1 and divides by p * n; the
			// next computation repeats this with the lower quantile for the upper bound.
			confidenceIntervales[4][0] = FACTOR * Math.sqrt(compositeVar);
			
			compositeVar = 1.0 / (p * n) * (MS_IV * f_IV / NrLib.chi2inv(alphaConfInterval/2, f_IV) 
					+ (p * n - 1) * pooledVariance);
			confidenceIntervales[4][1] = FACTOR * Math.sqrt(compositeVar);

			
			logConfidenceIntervals(confidenceIntervales);

		} else {
			// Variance Components; negative estimates and lower bounds are clamped to 0 as above.
			varianceComponents[0] = FACTOR * Math.sqrt(Math.max(MS_III - MS_II, 0.0) / (aPerm * n));
			// With interaction present, the part and appraiser variances are measured against
			// MS_II instead of the pooled error, and the interaction variance is (MS_II - MS_I) /
			// n.
			varianceComponents[1] = FACTOR * Math.sqrt(Math.max(MS_IV - MS_II, 0.0) / (p * n));
			varianceComponents[2] = FACTOR * Math.sqrt(MS_I); 
			varianceComponents[3] = FACTOR * Math.sqrt(Math.max(MS_II - MS_I, 0.0) / (n));
			// Here RR also includes the scaled interaction term.
			varianceComponents[4] = Math.sqrt(varianceComponents[2] * varianceComponents[2] 
	             + varianceComponents[1] * varianceComponents[1] + varianceComponents[3] * varianceComponents[3]);
			logComponents(varianceComponents);

			// Confidence Intervals
			
			// First factor
			double commonTerm = MS_II / (aPerm * n);
			// The factor intervals in this branch use MS_II and f_II as the denominator terms, not
			// the pooled variance and f_I + f_II.
			double F = MS_III / MS_II;
			confidenceIntervales[0][0] = FACTOR * Math.sqrt(Math.max(commonTerm * 
					(F / NrLib.fisherInv(1 - alphaConfInterval / 2, f_III, f_II)- 1), 0.0)); 
			confidenceIntervales[0][1] = FACTOR * Math.sqrt(commonTerm * 
					(F / NrLib.fisherInv(alphaConfInterval / 2, f_III, f_II)- 1)); 

			// Second factor
			commonTerm = MS_II / (p * n);
			F = MS_IV / MS_II;
			confidenceIntervales[1][0] = FACTOR * Math.sqrt(Math.max(commonTerm * 
					(F / NrLib.fisherInv(1 - alphaConfInterval / 2, f_IV, f_II)- 1), 0.0)); 
			confidenceIntervales[1][1] = FACTOR * Math.sqrt(commonTerm * 
					(F / NrLib.fisherInv(alphaConfInterval / 2, f_IV, f_II)- 1)); 
			
			// Error 
			confidenceIntervales[2][0] = FACTOR * Math.sqrt(MS_I * f_I / NrLib.chi2inv(1 - alphaConfInterval / 2, f_I));
			confidenceIntervales[2][1] = FACTOR * Math.sqrt(MS_I * f_I / NrLib.chi2inv(alphaConfInterval / 2, f_I));

			// Interaction
			commonTerm = MS_I / (n);
			// The interaction interval uses F = MS_II / MS_I with f_II and f_I degrees of freedom,
			// scaled by MS_I / n.
			F = MS_II / MS_I;
			confidenceIntervales[3][0] = FACTOR * Math.sqrt(Math.max(commonTerm * 
					(F / NrLib.fisherInv(1 - alphaConfInterval / 2, f_II, f_I)- 1), 0.0)); 
			confidenceIntervales[3][1] = FACTOR * Math.sqrt(commonTerm * 
					(F / NrLib.fisherInv(alphaConfInterval / 2, f_II, f_I)- 1)); 
			
			// Composite
			double compositeVar = 1.0 / (p * n) * (MS_IV * f_IV / 
					NrLib.chi2inv(1 - alphaConfInterval/2, f_IV) + p * (n - 1) * MS_I + 
					(p - 1) * MS_II);
			// The composite variance adds p * (n - 1) * MS_I and (p - 1) * MS_II to the
			// chi-square-scaled appraiser term, all divided by p * n.
			confidenceIntervales[4][0] = FACTOR * Math.sqrt(compositeVar);
			
			compositeVar = 1.0 / (p * n) * (MS_IV * f_IV / 
					NrLib.chi2inv(alphaConfInterval/2, f_IV) + p * (n - 1) * MS_I + 
					(p - 1) * MS_II);
			confidenceIntervales[4][1] = FACTOR * Math.sqrt(compositeVar);
			
			
			logConfidenceIntervals(confidenceIntervales);
		}
		
		// The result holds references to these two arrays, not copies.
		result.setVarianceComponents(varianceComponents);
		result.setConfidenceIntervals(confidenceIntervales);

		return result;
	}

	/**
	 * Writes debug output only and leaves the array unchanged.
	 */
	private static void logConfidenceIntervals(double[][] ci) {
		logger.debug("Factor1 Conf Interval : " + ci[0][0] + ", " + ci[0][1]);
		logger.debug("Factor2 Conf Interval : " + ci[1][0] + ", " + ci[1][1]);
		logger.debug("Error Conf Interval : " + ci[2][0] + ", " + ci[2][1]);
		logger.debug("Interaction Conf Interval : " + ci[3][0] + ", " + ci[3][1]);
		logger.debug("Factor2 + Error + Interaction: Conf Interval : " + ci[4][0] + ", " + ci[4][1]);
	}

	private static void logComponents(double[] varianceComponents) {
		logger.debug("Factor1: " + varianceComponents[0]);
		logger.debug("Factor2: " + varianceComponents[1]);
		logger.debug("Error: " + varianceComponents[2]);
		logger.debug("Interaction: " + varianceComponents[3]);
		logger.debug("Factor2 + Error + Interaction: " + varianceComponents[4]);
	}
}
