package com.talriro.utility.nr.minimization;

import com.talriro.utility.nr.ConvergenceException;
import com.talriro.utility.nr.DomainException;

import jama.CholeskyDecomposition;
import jama.Matrix;

/**
 * An iterative minimizer for multivariate functions using the BFGS algorithm.
 */
public class BFGSMinimizer extends AbstractMinimizer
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
		final double EPS = 3.0E-8;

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
		double test,sum=0.0,sumDir=0.0;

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

		for(j=0;j<n;j++) {
			// initialize Hessian to unit matrix:
			H[j][j] = 1.0;
			// initial line direction:
			xi[j] = -sdf[j];
			// The norm of the start point bounds the step length. For p = (3, 4), n = 2 this gives
			// 100 * max(5, 2) = 500.
			sum += p[j]*p[j];
		}

		// kludge to limit initial step
		stpmax=100.0*Math.max(Math.sqrt(sum), n);

		// Uses the current lineSearch field, which is NrLnSearch unless replaced through
		// setLineSearch.
		for(its=0;its<maxits;its++) {

			if (logger.isDebugEnabled())
			{
				Matrix Hmat = new Matrix(H);
				Hmat.printDebug(logger, 2, 5);

				// positive definiteness:
				CholeskyDecomposition chol = Hmat.chol();
				if (chol.isSPD())
					logger.debug("positive definite\n");
				else
					logger.debug("non positive definite\n");
			}

			// line search along xi; the new point is written to x_ls
			// and its function value is returned
			fad = lineSearch.search(p,f_mf,sdf,xi,x_ls,stpmax,function);

			if (logger.isDebugEnabled()) 
			{
				logArray("found point", x_ls);

				double[] d = new double[xi.length];
				for (i=0; i<xi.length; i++) {
					d[i]=x_ls[i]-p[i];
				}
				logArray("---delta", d);
			}

			f_mf = fad;

			// compute d=x_ls - p vector
			// change the current point to x_ls
			for(j=0;j<n;j++) {
				// xi is reused to hold the step delta = x_new - x_old before p moves to the new
				// point.
				xi[j]=x_ls[j]-p[j];
				p[j]=x_ls[j];
			}
			test=0.0;
			for (j=0; j<n; j++) {
				// With a floor of 1.0, this is a relative change for |p| > 1 and an absolute
				// change otherwise.
				fae=Math.abs(xi[j])/Math.max(Math.abs(p[j]),1.0);
				if (fae>test) test=fae;
			}
			// There is no minimum iteration count, so this can return 0 after the first line
			// search.
			if (test < 1.2e-7) {
				logger.debug("leaves at first one");
				return its;
			}
			// copy gradient to dg
			for (j=0; j<n; j++) dg[j]=sdf[j];

			// compute the gradient at the new position:
			sdf = function.dmf(p);

			// difference (new minus old) in gradient:
			double[] d=new double[xi.length];
			for (i=0; i<xi.length; i++) {
				d[i]=sdf[i]-dg[i];
			}
			if (logger.isDebugEnabled()) logArray("---gamma", d);

			test=0.0;

			den=Math.max(Math.abs(fad),1.0);

			// convergence test on the scaled gradient
			for (j=0; j<n; j++) {
				// The gradient is scaled by max(|p|,1)/max(|f|,1) to make the test independent of
				// units. For example, g = 1e-6, p = 10, f = 0.5 gives 1e-5.
				fae=Math.abs(sdf[j])*Math.max(Math.abs(p[j]),1.0)/den;
				if (fae>test) test=fae;
			}
			if (test < tolerance) {
				logger.debug("leaves at second one");
				return its;
			}

			// compute gam=grad_new - grad_old:
			for (i=0; i<n; i++) dg[i] = sdf[i] - dg[i];

			// Compute H*gamma vector
			for (i=0; i<n; i++) {
				yvector[i]=0.0;
				for (j=0; j<n; j++) {
					yvector[i] += H[i][j]*dg[j];
				}
			}

			double den1 = 0.0;
			sumY = 0.0;
			sumD = 0.0;
			sumDir = 0.0;
			den = 0.0;
			for (i=0; i<n; i++) {
				// Compute gamma_transpose*H*gamma;
				sumY += dg[i] * yvector[i];
				// Compute gamma_transpose*delta_k;
				den += dg[i]*xi[i];
				sumD += dg[i]*dg[i];
				sumDir += xi[i]*xi[i];
			}


			// update only if gamma_transpose*delta_k is sufficiently positive
			if (den > Math.sqrt(EPS*sumD*sumDir)) {
				// den1 = 1/(gamma.delta) and den = 1/(gamma.H.gamma). The update is skipped when
				// the curvature test fails, which keeps H positive definite.
				den1 = 1.0/den;
				den = 1.0/sumY;
				// ytilde = delta_k / (gamma_t*delta_k) - H*gamma_k / (gamma_t*H*gamma_k)
				for (i=0; i<n; i++) {
					dg[i] = den1 * xi[i] - den * yvector[i];
				}

				// BFGS update of the inverse Hessian approximation (kept symmetric)
				for (i=0; i<n; i++) {
					// Only the upper triangle is computed, then mirrored, so H stays exactly
					// symmetric.
					for (j=i; j<n; j++) {
						H[i][j] += (den1 * xi[i] * xi[j] - den  *
								yvector[i] * yvector[j] + sumY*dg[i]*dg[j] );
						H[j][i]=H[i][j];
					}      
				}       
			}

			// compute next serch direction 
			// s_k+1 = -B_k+1 * gradient_k+1

			for (i=0; i<n; i++) {
				xi[i]=0.0;
				for (j=0; j<n; j++) xi[i] -= H[i][j]*sdf[j];
			}
		}
		throw new ConvergenceException("too many iterations in minimize()");
	}
}
