package com.talriro.utility.nr.minimization;

import com.talriro.utility.nr.ConvergenceException;
import com.talriro.utility.nr.DomainException;

import jama.CholeskyDecomposition;
import jama.Matrix;

/**
 * An iterative minimizer for multivariate functions using the BFGS algorithm.
 * Optional support of constraints is given; they are taken from the
 * minimize function and limit the step length of each line search.
 */
public class BFGSConstrainedMinimizer extends AbstractMinimizer
{

	/**
	 * Compute the minimum of f_mf starting from p starting point p.
	 * 
	 * @param p is [out] starting point and argument
	 * @param tolerance is the convergence criterion
	 * @return the number of iterations used for minimization
	 * @throws ConvergenceException if p is not yet the minimum, and
	 * e.g. the zero gradient is not yet reached
	 * @throws DomainException if the minimum cannot be reached due to the domain restrictions
	 * of the function
	 */
	public int minimize(double[] p, double tolerance, IMinimizeFunction function)
		throws ConvergenceException, DomainException
	{
		final double EPS = 3.0E-7;

		final int maxits = 200;

		int i;
		int j;

		// number of dimensions
		int n = p.length;

		int its;
		double den, fad, fae;
		// mf position inside line search
		double f_mf;
		// stpmax if gradient step is too large:
		double stpmax;
		// for convergence check;
		double test;
		double sumDir = 0.0;
		double sum = 0.0;

		double sumD;
		double sumY;

		double[] dg = new double[n];
		double[] xi = new double[n];
		double[] yvector = new double[n];
		double[][] H = new double[n][n];
		double[] x_ls = new double[n];
		double[] step = new double[n];

		f_mf = function.mf(p);
		double[] sdf = function.dmf(p);

		for (i = 0; i < n; ++i)
		{
			logger.debug("grad[" + i + "]=" + sdf[i]);
			// initialize Hessian to unit matrix:
			H[i][i] = 1.0;
			// initial line direction:
			xi[i] = -sdf[i];
			// The norm of the start point bounds the step length. For p = (3, 4), n = 2 this gives
			// 1000 * max(5, 2) = 5000.
			sum += p[i] * p[i];
		}

		// kludge to limit initial step
		stpmax = 1000.0 * Math.max(Math.sqrt(sum), n);

		for (its = 0; its < maxits; ++its)
		{
			// The bound is copied each iteration, so a tight constraint limits only this line
			// search and not later ones.
			double stpmax_tmp = stpmax;
			logArray("x", p);
			logArray("xi", xi);
			// Constraints:
			if (function.getConstraints() != null)
			{
				IConstraint[] cstrs = function.getConstraints();
				if (cstrs != null)
				{
					for (j = 0; j < cstrs.length; ++j)
					{
						double tmp = cstrs[j].getMaxStep(p, xi);
						// Only positive limits below the current bound count. Zero, negative or
						// infinite results from a constraint leave the bound unchanged.
						if (tmp > 0.0 && tmp < stpmax_tmp)
						{
							stpmax_tmp = tmp;
						}
					}
				}
			} // Constraints.
			
			if (logger.isDebugEnabled())
			{
				Matrix Hmat = new Matrix(H);
				Hmat.printDebug(logger, 6, 12);

				// positive definiteness:
				CholeskyDecomposition chol = Hmat.chol();
				if (chol.isSPD())
					logger.debug("positive definite\n");
				else
					logger.debug("non positive definite\n");
			}

			// line search along xi; the new point is written to x_ls
			// and its function value is returned

			logger.debug("oldVector= " + p[0]);
			logger.debug("stpmax= " + stpmax_tmp);
			
			// A new WolfeSearch replaces lineSearch every iteration, so a search set through
			// setLineSearch is not used by this minimizer.
			ILineSearch lsh = new WolfeSearch();
			setLineSearch(lsh);
			fad = lineSearch.search(p, f_mf, sdf, xi, x_ls, stpmax_tmp, function);
			logger.debug("output value= " + fad);

			if (logger.isDebugEnabled())
			{
				logArray("found point", x_ls);

				double[] d = new double[xi.length];
				for (i = 0; i < xi.length; i++)
				{
					d[i] = x_ls[i] - p[i];
				}
				logArray("---delta", d);
			}

			// compute d=x_ls - p vector
			// change the current point to x_ls
			for (j = 0; j < n; ++j)
			{
				// xi is reused to hold the step delta = x_new - x_old before p moves to the new
				// point.
				xi[j] = x_ls[j] - p[j];
				p[j] = x_ls[j];
			}
			sumDir = 0.0;
			for (j = 0; j < n; ++j)
			{
				// The relative change per coordinate uses a floor of 1e-4 for near-zero
				// coordinates. For example, xi = 1e-9 at p = 0 gives 1e-5.
				test = Math.abs(xi[j]) / Math.max(Math.abs(p[j]), 1.0e-4);
				if (test > sumDir)
				{
					sumDir = test;
				}
			}

			logger.debug("its: "+its + "  n: "+n+" test="+sumDir);
			// Both exits require its > n+1, so at least n+2 iterations run before a normal return.
			if (sumDir < 1.2e-6  &&  its>n+1) {
				logger.debug("leaves at first one its="+its);
				return its;
			}

			// copy gradient to dg
			for (j = 0; j < n; ++j)
			{
				dg[j] = sdf[j];
			}

			// compute the gradient at the new position:
			sdf = function.dmf(p);

			// difference (new minus old) in gradient:
			double[] d = new double[xi.length];
			for (i = 0; i < xi.length; i++)
			{
				d[i] = sdf[i] - dg[i];
			}
			if (logger.isDebugEnabled())
				logArray("---gamma", d);

			// the test starts with the relative reduction of the function value
			den = Math.max(Math.abs(fad), 1.0);
			// den is at least 1, so for |f| < 1 this is an absolute reduction rather than a
			// relative one.
			test = (f_mf - fad) / den;
			logger.debug("reduction="+(f_mf-fad)+" relative="+test);
			f_mf = fad;

			for (j = 0; j < n; ++j)
			{
				// The test takes the larger of the relative reduction and |g_j|*|delta_j|/den over
				// all coordinates.
				fae = Math.abs(sdf[j]) * Math.abs(xi[j]) / den;

				if (fae > test)
				{
					test = fae;
				}
			}

			if (test < tolerance && its>n+1)
			{
				logger.debug("leaves at second one its="+its);
				return its;
			}

			// compute gam=grad_new - grad_old:
			for (i = 0; i < n; ++i)
			{
				// dg now holds gamma = grad_new - grad_old, which the update below needs.
				dg[i] = sdf[i] - dg[i];
			}

			// Compute H*gamma vector
			for (i = 0; i < n; ++i)
			{
				yvector[i] = 0.0;
				for (j = 0; j < n; ++j)
				{
					yvector[i] += H[i][j] * dg[j];
				}
			}

			double den1 = 0.0;
			sumY = 0.0;
			sumD = 0.0;
			sumDir = 0.0;
			den = 0.0;
			for (i = 0; i < n; ++i)
			{
				// Compute gamma_transpose*H*gamma;
				sumY += dg[i] * yvector[i];
				// Compute gamma_transpose*delta_k;
				den += dg[i] * xi[i];
				sumD += dg[i] * dg[i];
				sumDir += xi[i] * xi[i];
			}

			// update only if gamma_transpose*delta_k is sufficiently positive
			if (den > Math.sqrt(EPS * sumD * sumDir))
			{
				// den1 = 1/(gamma.delta) and den = 1/(gamma.H.gamma). The update is skipped when
				// the curvature test fails, which keeps H positive definite.
				den1 = 1.0 / den;
				den = 1.0 / sumY;
				// ytilde = delta_k / (gamma_t*delta_k) - H*gamma_k / (gamma_t*H*gamma_k)
				for (i = 0; i < n; ++i)
				{
					dg[i] = den1 * xi[i] - den * yvector[i];
				}

				// BFGS update of the inverse Hessian approximation (kept symmetric)
				for (i = 0; i < n; i++)
				{
					// Only the upper triangle is computed, then mirrored, so H stays exactly
					// symmetric.
					for (j = i; j < n; j++)
					{
						H[i][j] +=
							(den1 * xi[i] * xi[j]
								- den * yvector[i] * yvector[j]
								+ sumY * dg[i] * dg[j]);
						H[j][i] = H[i][j];
					}
				}
			}

			// compute next serch direction
			// s_k+1 = -B_k+1 * gradient_k+1

			for (i = 0; i < n; ++i)
			{
				// The next direction is -H * gradient at the new point.
				xi[i] = 0.0;
				for (j = 0; j < n; ++j)
				{
					xi[i] -= H[i][j] * sdf[j];
				}
			}
		}
		throw new ConvergenceException("too many iterations in minimize()");
	}
}
