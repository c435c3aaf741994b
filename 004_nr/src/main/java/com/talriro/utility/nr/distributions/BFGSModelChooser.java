/*
 * Picks a distribution model for a data set by fitting each candidate in turn. Each candidate gets
 * an initial estimate, an optional Gauss-Newton refinement of the Cramer-von Mises residual,
 * outlier trimming and the model's own tests. The first candidate whose tests run and all pass is
 * refitted on the trimmed data and returned. Otherwise the candidate with the smallest finite
 * distance is refitted and returned. Refitting prefers the model's ML estimate, else BFGS
 * minimization of the log-likelihood, and falls back to another Gauss-Newton fit when trimming
 * removed values. Model objects are changed through setParameters, so each holds the parameters of
 * its latest fit.
 */
package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.ConvergenceException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.fit.GaussNewtonFitter;
import com.talriro.utility.nr.fit.IModelFitter;
import com.talriro.utility.nr.fit.IResidual;
import com.talriro.utility.nr.minimization.BFGSMinimizer;
import com.talriro.utility.nr.minimization.IMinimizeFunction;
import com.talriro.utility.nr.minimization.IMinimizer;
import com.talriro.utility.nr.tests.IDistributionTest;

/**
 * include deterministic minimization of -log-likelihood using Broyden-Fletcher-Goldfarb-Shanno
 */
public class BFGSModelChooser extends AbstractModelChooser {

	/**
	 * Iteration cap and relative tolerance passed to every Gauss-Newton fit, both in the first
	 * pass over the full data and in the refit on trimmed data.
	 */
	private static int MAX_ITERATIONS = 40;
	private static double RELATIVE_FIT_EPS = 0.001;

	private IModelFitter fitter;

	public BFGSModelChooser() {
		this.fitter = new GaussNewtonFitter();
	}

	public ModelChoice chooseModel(final IDistributionModel[] modelAry,
			final EmpiricalStatistics statistics, final double trimLower, final double trimUpper,
			final double uncertainty) throws BadConditionException {

		checkParameters(trimLower, trimUpper, uncertainty);

		// One ModelChoice per model is created up front, so the fallback search after the loop can
		// compare candidates that were skipped or failed their tests.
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
				// A model whose initial estimate is badly conditioned or out of domain is marked
				// bad, and the fallback search never considers it either.
				params = model.getInitialParameterEstimate(statistics);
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

			// Nonzero trimming lets observations outside the model's support pass through the
			// residual instead of raising DomainException, since such points are meant to be cut
			// as outliers afterwards.
			residual.setAllowInconsistentLower(trimLower != 0);
			residual.setAllowInconsistentUpper(trimUpper != 0);

			// Try a numeric fit only if the model does not have a closed form solution
			// that is already satisfactory
			if (model.needsInitialParametersRefined()) {
				final long fitStart = System.currentTimeMillis();
				try {
					// A ConvergenceException is tolerated: the candidate keeps its current
					// parameters and goes on to scoring. Domain and condition failures rule it
					// out.
					fitter.fit(residual, params, MAX_ITERATIONS, RELATIVE_FIT_EPS);
				} catch (DomainException e) {
					logger.info("Out of domain, need to skip " + model.getName() + " distribution model",
							e);
					choice.badCondition = true;
					continue;
				} catch (ConvergenceException e) {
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

			// Snapshot of the fit on the full data, taken before the refit on trimmed data changes
			// the model's parameters.
			choice.unfilteredParams = model.getParameters();

			choice.distance = computeDistance(residual);

			// limits[0] is the lower and limits[1] the upper outlier limit. They are stored on the
			// choice before the choice is handed to removeOutliers.
			final double[] limits = model.getOutlierLimits(trimLower, trimUpper, statistics);
			choice.lowerOutlierLimit = limits[0];
			choice.upperOutlierLimit = limits[1];

			// check each data point for inconsistent outliers
			final double[] filteredData = removeOutliers(statistics.getValues(), choice);
			// A candidate must keep at least half the values, by integer division, and at least
			// two. With 5 values the bound is 5/2 = 2, so keeping 2 is enough. With 3 values the
			// bound of 1 is overridden by the minimum of 2.
			if (filteredData.length < statistics.getNumValues() / 2 || filteredData.length < 2) {
				// distribution has become too narrow
				logger.info("Too mmany outliers, skip model " + model.toString());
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
			choice.testsPassed = true;
			choice.testsPerformed = false;
			// testsPerformed becomes true once any enabled test has enough values to run. Tests
			// without enough values are skipped rather than failed, so a model whose tests all
			// skip is not returned here.
			if (test != null) {
				for (int ii = 0; ii < test.length; ii++) {
					test[ii].setPerformed(false);
					if (test[ii].isEnabled()) {
						if (test[ii].getMinimumNumberValues() <= filteredStatistics.getNumValues()) {
							test[ii].evaluate(filteredStatistics);
							test[ii].setPerformed(true);
							choice.testsPerformed = true;
							logger.info("test=" + test[ii].getName());
							final double levelRejected = test[ii].getRejectedLevel();
							// A test fails when its rejection level reaches the allowed
							// uncertainty; for example, level 0.05 with uncertainty 0.05 fails.
							// One failure rejects the candidate, but the remaining tests still
							// run.
							if (levelRejected >= uncertainty) {
								logger.info("failed at level=" + levelRejected);
								choice.testsPassed = false;
							}
						}
					}
				}
			}
			// The first candidate in array order that ran tests and passed them all wins, so later
			// models are never fitted. doRefit is true only when trimming actually removed values.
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
		for (int i = 0; i < choiceAry.length; i++) {
			final ModelChoice t = choiceAry[i];
			// Fallback chooses the smallest finite distance among candidates not marked bad. The
			// strict comparison keeps the earlier model on ties.
			if (!t.badCondition && !Double.isInfinite(t.distance) && t.distance < dist) {
				best = t;
				dist = t.distance;
			}
		}
		if (best == null) {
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
	 * Refits choice.model on choice.filteredStatistics, using a residual that rejects
	 * out-of-support points, and updates choice.distance. The ML estimate is tried first. If there
	 * is none, BFGS runs on the log-likelihood after inconsistent values are dropped. Gauss-Newton
	 * runs only when neither result could be applied and doRefit is set.
	 */
	private void estimateParametersFromFilteredValues(final ModelChoice choice, final boolean doRefit) {

		// if refit is not indicated we have the fit on the entire dataset
		double[] params = null;
		final DistributionModelResidual residual = new CramerVanMisesResidual(choice.filteredStatistics,
				choice.model);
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

		// An ML estimate that the model rejects as out of domain skips the BFGS branch and goes
		// straight to the Gauss-Newton refit.
		if (params != null) {
			try {
				choice.model.setParameters(params);
				choice.distance = computeDistance(residual);
				return;
			} catch (DomainException e) {
				logger.error("ML parameters out of domain, continue with MD", e);
			}
		} else {
			params = choice.model.getParameters(); // first guess of params

			IMinimizeFunction minf = null;

			// ML is not available -> try to calculate a better match by LikelihoodMaximizing

			// marker values for outliers
			int countOutliers = 0;
			// Values the current model calls inconsistent are marked NaN and then compacted out;
			// for example, [1, 2, -1] with -1 inconsistent becomes [1, 2]. The log-likelihood is
			// built on the compacted set.
			final double[] values = choice.filteredStatistics.getValues();
			for (int i = 0; i < values.length; i++) {
				if (choice.model.isInconsistentWith(values[i]) != 0) {
					countOutliers++;
					values[i] = Double.NaN;
				}
			}

			final double[] valuesNew = new double[values.length - countOutliers];
			int pos = 0;
			for (int i = 0; i < values.length; i++) {
				if (!Double.isNaN(values[i])) {
					valuesNew[pos] = values[i];
					pos++;
				}
			}

			choice.filteredStatistics.setValues(valuesNew);

			try {
				minf = choice.model.getLogLikelihoodFunction(choice.filteredStatistics);
			} catch (BadConditionException e) {
				logger.error("BadConditionException in LogLikelihoodFunction Calculation", e);
			}

			// With no log-likelihood function, control falls through to the Gauss-Newton refit.
			if (minf != null) {
				// fit w/o outliers
				fitStart = System.currentTimeMillis();
				int iter = 0;
				IMinimizer minimizer;
				double fmin = Double.NaN;
				double fbegin = Double.NaN;
				minimizer = makeMinimizer();
				try {
					// do not do unless interested
					if (logger.isInfoEnabled()) {
						// The function is evaluated before and after minimization only to log the
						// improvement.
						fbegin = minf.mf(params);
					}
					iter = minimizer.minimize(params, 1.0E-7, minf);
					// do not do unless interested
					if (logger.isInfoEnabled()) {
						fmin = minf.mf(params);
						logger.info("Log-likelihood maximizing elapsed ms:"
								+ (System.currentTimeMillis() - fitStart) + " iter:" + iter + "\n" + "llBefore:"
								+ fbegin + " llAfter:" + fmin);
					}
				} catch (NrException e) {
					// A minimizer failure is only logged, and the values in params are still tried
					// below.
					logger.error("Too many iterations in BFGS minimization", e);
				}
				try {
					choice.model.setParameters(params);
					choice.distance = computeDistance(residual);
					return;
				} catch (DomainException e) {
					logger.error("BFGS ML parameters out of domain, continue with MD", e);
				}
			}
		}

		// On any fit failure the model keeps its current parameters, and choice.distance keeps its
		// earlier value.
		try {
			if (doRefit) {
				fitStart = System.currentTimeMillis();
				params = choice.model.getParameters(); // first guess of params
				fitter.fit(residual, params, MAX_ITERATIONS, RELATIVE_FIT_EPS);
				choice.distance = computeDistance(residual);
			}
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
			logger.info("MD fit w/o outlierts elapsed ms:" + (System.currentTimeMillis() - fitStart)
					+ " model:" + choice.model.getName());
		}
	}

	/**
     * Compute the quadratic distance between the model and the empirical data.
     * 
     * @param residual
     * @return the sum of the squared residuals
     */
	double computeDistance(final IResidual residual) {
		// Sum of squared residuals over all observations. One residual that throws DomainException
		// becomes infinite and makes the whole distance infinite, which the fallback search
		// excludes. For the Cramer-von Mises residual used here, with 4 sorted values the first
		// residual compares cdf(x) with (0 + 0.5) / 4 = 0.125.
		double distance;
		double notfitfactor;
		final int n = residual.getNumComponents();
		distance = 0.0;
		notfitfactor = 0.0;
		for (int i = 0; i < n; i++) {
			double r;
			try {
				r = residual.getResidual(i);
			} catch (DomainException ex) {
				logger.error(ex);
				r = Double.POSITIVE_INFINITY;
			}
			distance += r * r;
		}
		distance += notfitfactor;
		return distance;
	}

	/**
	 * Package-visible factory for the minimizer, so a subclass can supply a different IMinimizer
	 * by overriding it.
	 */
	IMinimizer makeMinimizer() {
		return new BFGSMinimizer();
	}
}
