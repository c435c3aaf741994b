package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.ConvergenceException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.fit.GaussNewtonFitter;
import com.talriro.utility.nr.fit.IModelFitter;
import com.talriro.utility.nr.fit.IResidual;
import com.talriro.utility.nr.tests.IDistributionTest;

/**
 * The model chooser tries to fit several distribution models to the empirical
 * data. For each model it starts from the initial parameter estimate and, if
 * the model requires it, refines the parameters with a Gauss-Newton fit that
 * minimizes the quadratic distance between the modelled distribution and the
 * empirical data. Models whose estimate or fit is out of domain or badly
 * conditioned are ruled out as candidates. After fitting the parameters, the
 * outliers outside the model's outlier limits are removed and the model's
 * distribution tests are performed on the trimmed data. The first model whose
 * tests are performed and passed is returned to the caller; otherwise the
 * remaining model with the smallest distance is returned.
 */
public class DefaultModelChooser extends AbstractModelChooser {

	/**
	 * Iteration cap for both the first fit on all values and the refit on filtered values.
	 */
	private static int MAX_ITERATIONS = 100;
	private static double RELATIVE_FIT_EPS = 0.001;

	private IModelFitter fitter;

	public DefaultModelChooser() {
		this.fitter = new GaussNewtonFitter();
	}

	/**
     * Choose the dist.
     * 
     * @param modelAry
     * @param statistics
     * @param trimLower
     * @param trimUpper
     * @param uncertainty
     * @return the best
     */
	public ModelChoice chooseModel(final IDistributionModel[] modelAry, final EmpiricalStatistics statistics,
			final double trimLower, final double trimUpper, final double uncertainty)
			throws BadConditionException {
		checkParameters(trimLower, trimUpper, uncertainty);

		// There is one choice per model, in the same order. The fallback scan reads every slot,
		// including skipped models.
		final ModelChoice[] choiceAry = new ModelChoice[modelAry.length];
		for (int i = 0; i < choiceAry.length; i++) {
			choiceAry[i] = new ModelChoice(modelAry[i]);
		}

		for (int i = 0; i < choiceAry.length; i++) {

			final ModelChoice choice = choiceAry[i];
			final IDistributionModel model = choice.model;
			statistics.getValues();
			double[] params;
			try {
				params = model.getInitialParameterEstimate(statistics);
				// The model instance holds the parameters. The residual, outlier limits and tests
				// read them from the model, not from params.
				model.setParameters(params);
			} catch (BadConditionException e) {
				logger.info("Bad condition, need to skip " + model.getName() + " distribution model",
						e);
				choice.badCondition = true;
				continue;
			} catch (DomainException e) {
				logger.info("Out of domain, need to skip " + model.getName() + " distribution model",
						e);
				choice.badCondition = true;
				continue;
			}

			final DistributionModelResidual residual = new CramerVanMisesResidual(statistics, model);

			// A nonzero trim lets observations outside the model's support pass. With no trim,
			// such an observation raises DomainException, which skips the model or makes its
			// distance infinite.
			residual.setAllowInconsistentLower(trimLower != 0);
			residual.setAllowInconsistentUpper(trimUpper != 0);

			// Try a numeric fit only if the model does not have a closed form solution
			// that is already satisfactory
			if (model.needsInitialParametersRefined()) {
				final long fitStart = System.currentTimeMillis();
				try {
					fitter.fit(residual, params, MAX_ITERATIONS, RELATIVE_FIT_EPS);
				} catch (DomainException e) {
					logger.info("Out of domain, need to skip " + model.getName() + " distribution model", e);
					choice.badCondition = true;
					continue;
				} catch (ConvergenceException e) {
					// A fit that does not converge leaves the model a candidate, with whatever
					// parameters it holds.
					logger.info("Fit did not converge for " + model.getName() + " distribution model", e);
				} catch (BadConditionException e) {
					logger.info("BadCondition in fit for" + model.getName() + " distribution model", e);
					choice.badCondition = true;
					continue;
				} finally {
					logger.info("fit elapsed ms:" + (System.currentTimeMillis() - fitStart) + " model:"
							+ model.getName());
				}
			}

			choice.unfilteredParams = model.getParameters();

			// The distance is taken on all values, before outliers are removed. It ranks models in
			// the fallback below.
			choice.distance = computeDistance(residual);

			final double[] limits = model.getOutlierLimits(trimLower, trimUpper, statistics);
			choice.lowerOutlierLimit = limits[0];
			choice.upperOutlierLimit = limits[1];

			// check each data point for inconsistent outliers
			final double[] filteredData = removeOutliers(statistics.getValues(), choice);
			// At least half of the values, by integer division, and at least two must survive.
			// With 7 values, 3 survivors are enough.
			if (filteredData.length < statistics.getNumValues() / 2 || filteredData.length < 2) {
				// distribution has become too narrow
				logger.info("Too many outliers, skip model " + model.toString());
				choice.badCondition = true;
				continue;
			}
			// it actually stayed within limits, so we have a candidate.
			// need to calculate model params on filtered data only
			logger
					.info("model=" + model.toString() + "\n dist=" + choice.distance + " #outL="
							+ choice.lowerOutlierNum + " #outU=" + choice.upperOutlierNum + " lol="
							+ choice.lowerOutlierLimit + " uol=" + choice.upperOutlierLimit);
			// update statistics based on trimmed data and update model
			final EmpiricalStatistics filteredStatistics = new EmpiricalStatistics(filteredData);

			final IDistributionTest[] test = model.getTests();
			// A model with no tests performed is never returned here, even though nothing failed.
			choice.testsPassed = true;
			choice.testsPerformed = false;
			if (test != null) {
				for (int ii = 0; ii < test.length; ii++) {
					test[ii].setPerformed(false);
					if (test[ii].isEnabled()) {
						// A test needing more values than survived is skipped, not counted as
						// failed.
						if (test[ii].getMinimumNumberValues() <= filteredStatistics.getNumValues()) {
							test[ii].evaluate(filteredStatistics);
							test[ii].setPerformed(true);
							choice.testsPerformed = true;
							logger.info("test=" + test[ii].getName());
							final double levelRejected = test[ii].getRejectedLevel();
							// Any one performed test rejecting at or above the uncertainty fails
							// the model. The remaining tests still run.
							if (levelRejected >= uncertainty) {
								logger.info("failed at level=" + levelRejected);
								choice.testsPassed = false;
							}
						}
					}
				}
			}
			// The first model in array order that passes wins, and later models are never fitted.
			if (choice.testsPerformed && choice.testsPassed) {
				choice.filteredStatistics = filteredStatistics;
				estimateParametersFromFilteredValues(choice,
						filteredStatistics.getNumValues() < statistics.getNumValues());
			} else {
				// tests did not perform or did not pass
				continue;
			}
			logger.info("returning test winner:\n" + choice.toString());
			return (choice);
		}
		// tried without testing

		double dist;
		ModelChoice best = null;
		// find the best model
		dist = Double.POSITIVE_INFINITY;
		// The fallback picks the smallest finite distance among models not marked bad. Strict
		// less-than keeps the earlier model on a tie, and a NaN distance never wins.
		for (int i = 0; i < choiceAry.length; i++) {
			final ModelChoice t = choiceAry[i];
			if (!t.badCondition && !Double.isInfinite(t.distance) && t.distance < dist) {
				best = t;
				dist = t.distance;
			}
		}
		if (best == null) {
			// This is also thrown for an empty model array.
			throw new BadConditionException("Data does not fit any model");
		}

		// recompute goodness of fit and outliers
		final double[] filteredData = removeOutliers(statistics.getValues(), best);
		best.filteredStatistics = new EmpiricalStatistics(filteredData);
		estimateParametersFromFilteredValues(best, best.filteredStatistics.getNumValues() < statistics
				.getNumValues());
		logger.info("returning best choice:\n" + best.toString());
		return best;
	}

	/**
	 * Re-estimates parameters on the filtered values. The ML estimate is preferred; otherwise, if
	 * doRefit is set, a Gauss-Newton refit starts from the current parameters. If neither
	 * succeeds, the distance measured on all values stays.
	 */
	private void estimateParametersFromFilteredValues(final ModelChoice choice, final boolean doRefit) {

		// if refit is not indicated we have the fit on the entire dataset
		double[] params = null;
		final DistributionModelResidual residual = new CramerVanMisesResidual(choice.filteredStatistics,
				choice.model);
		// Both directions are disallowed, so any filtered value outside the support makes the
		// distance infinite.
		residual.setAllowInconsistentUpper(false);
		residual.setAllowInconsistentLower(false);

		long fitStart = System.currentTimeMillis();
		// first try the ML parameter estimate, it is preferred if available
		try {
			params = choice.model.getMLParameterEstimate(choice.filteredStatistics);
		} catch (BadConditionException e) {
			logger.info("Bad condition for ML parameters, continue with MD", e);
		} finally {
			logger.info("ML estimate elapsed ms:" + (System.currentTimeMillis() - fitStart) + " model:"
					+ choice.model.getName());
		}

		// A null estimate, or ML parameters out of domain, fall through to the refit.
		if (params != null) {
			try {
				choice.model.setParameters(params);
				choice.distance = computeDistance(residual);
				return;
			} catch (DomainException e) {
				logger.error("ML parameters out of domain, continue with MD", e);
			}
		}

		if (doRefit) {
			try {
				fitStart = System.currentTimeMillis();
				params = choice.model.getParameters(); // first guess of params
				// On any of the exceptions below, the distance keeps its earlier value.
				fitter.fit(residual, params, MAX_ITERATIONS, RELATIVE_FIT_EPS);
				choice.distance = computeDistance(residual);
			} catch (DomainException e) {
				logger.info("DomainExcpt. while refining the fit for " + choice.model.getName()
						+ " distribution model\n" + " message:" + e.getMessage());
				logger.info("Continue with not-refined parameters");
				// nothing to do; just return;
			} catch (ConvergenceException e) {
				logger.info("ConvergenceException while refining the fit for " + choice.model.getName()
						+ " distribution model", e);
				logger.info("Continue with not-refined parameters");
				// nothing to do; just return;
			} catch (BadConditionException e) {
				logger.info("BadConditionException while refining the fit for " + choice.model.getName()
						+ " distribution model", e);
				logger.info("Continue with not-refined parameters");
				// nothing to do; just return;
			} finally {
				logger.info("fit w/o outlierts elapsed ms:" + (System.currentTimeMillis() - fitStart)
						+ " model:" + choice.model.getName());
			}
		}
	}

	/**
     * Compute the quadratic distance between the model and the empirical data.
     * 
     * @param residual
     * @return the sum of the squared residuals
     */
	double computeDistance(final IResidual residual) {
		double distance;
		double notfitfactor;
		final int n = residual.getNumComponents();
		distance = 0.0;
		notfitfactor = 0.0;
		for (int i = 0; i < n; i++) {
			double r;
			try {
				// One out-of-domain component makes the whole distance +infinity, which keeps the
				// model out of the fallback choice.
				r = residual.getResidual(i);
			} catch (DomainException ex) {
				logger.error(ex);
				r = Double.POSITIVE_INFINITY;
			}
			// Residuals of 0.1 and -0.2 give 0.01 + 0.04 = 0.05.
			distance += r * r;
		}
		distance += notfitfactor;
		return distance;
	}

}
