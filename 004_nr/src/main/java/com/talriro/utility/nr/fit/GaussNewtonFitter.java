package com.talriro.utility.nr.fit;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.ConvergenceException;
import com.talriro.utility.nr.DomainException;

import jama.Matrix;
import jama.QRDecomposition;

/**
 * This class provides a fit method which tries to fit the parameters 
 * of the model function to the data. The fitter uses the classical 
 * Gauss-Newton algorithm. The fitter tries to find the minimum
 * of the the 2-norm of the residual vector, which is the weighted
 * sum of the squared residuals
 */
public final class GaussNewtonFitter extends AbstractFitter
{
	/** maximum number of step halvings */
	protected static final int K_MAX = 10;
	
	/** ratio of maximum to minimum diagonal element in R qr matrix */
	protected static final double ILL_CONDITION_LIMIT = 1.0E14;

	/**
	 * Find the vector position, where the residuals becomes minimal.
	 * The finding algorithm is the classical Gauss-Newton.
	 * 
	 * @param params parameter vector x; starting point for function to be minimized
	 * @param maxIterations maximum number of iterations
	 * @param tolerance a measure of the convergence speed. Convergence is 
	 * assumed if the relative change of the sum of squares is not larger than tolerance.
	 * @throws DomainException if the domain is left during the parameter fitting
	 * @throws ConvergenceException if a stable minimum is not reached within the given maximum
	 * number of iterations
	 * @return the number of iterations required to reach the convergence limit
	 */
	public int fit(
		IResidual residual, double[] params,
		int maxIterations, double tolerance) 
		throws
			DomainException, ConvergenceException, BadConditionException
	{
		int iterations = 0;
		int residualEvaluations = 0;
		int gradientEvaluations = 0;
		double ss;

		// components:
		int m = residual.getNumComponents();
		int n = params.length;

		// temporary vectors:
		double[] res = new double[m];
		double[] bestParams = new double[n];
		double[] testParams = new double[n];
		double[] step;
		// the jacobi matrix:
		// (p-th row = gradient of residual function in p-th component):
		Matrix jac = new Matrix(m, n);
		double[] residualVector = new double[m];

		logger.info("START");

		// The residuals are computed once here. Afterwards residualVector is only replaced by the
		// residuals of an accepted trial point, so it always matches params.
		computeResidual(residual, residualVector, params);

		for (iterations = 1;
			iterations <= maxIterations;
			iterations++)
		{
			logger.debug("iteration=" + iterations);
			logArray("params", params);

			int j, k;

			gradientEvaluations++;
			computeJacobi(residual, params, jac);
			
			// compute 2-norm: this is what we want to minimize:
			ss = computeSumSquares(residualVector);
			logger.debug("ss=" + ss);
			
			step = computeGaussNewtonDirection(jac, residualVector);

			double lambda = 1.0;
			double newSs;
			double minSs = ss;
			boolean lastOk = false;
			boolean enclosed = false;

			// bestParams starts at the current point, so if no trial improves the sum of squares,
			// params stay unchanged.
			System.arraycopy(params, 0, bestParams, 0, n);

			// Step halving: with K_MAX = 10, lambda runs 1, 0.5, ... down to 1/512. The loop stops
			// early once a decrease is followed by a non-decrease, which encloses the bottom.
			for (k = 0; k < K_MAX && !enclosed; k++, lambda /= 2.0)
			{
				logger.debug("k=" + k + " lambda=" + lambda);
				
				// compute candidate test parameter vector:
				for (j = 0; j < n; ++j)
					testParams[j] = params[j] + (lambda * step[j]);

				logArray("newParams", testParams); 

				// A trial that leaves the domain keeps infinity here and is treated as a
				// non-improving step instead of aborting the fit.
				newSs = Double.POSITIVE_INFINITY;
				
				try
				{
					computeResidual(residual, res, testParams);
					residualEvaluations++;

					newSs = computeSumSquares(res);
					logger.debug("minSS=" + minSs);
					logger.debug("newSS=" + newSs);
					logger.debug("stepDown=" + lastOk);
				}
				catch (DomainException e)
				{
					logger.warn("stepped out of domain");
				}
				
				// res may be partly filled after a DomainException, but newSs is then infinity, so
				// it is never copied.
				if (newSs < minSs) // step down 
				{
					System.arraycopy(testParams, 0, bestParams, 0, n); 
					minSs = newSs;
					System.arraycopy(res, 0, residualVector, 0, res.length);
					lastOk = true;
				}
				else if (lastOk) // bottom enclosed:
					enclosed = true;
			} // for k

			System.arraycopy(bestParams, 0, params, 0, n);

			// The fit also ends as converged when no halved step reduced the sum of squares.
			// Otherwise the relative change decides: ss = 100 and tolerance = 1e-6 stop once the
			// change is at most 1e-4.
			if ((!enclosed && !lastOk)
				|| (Math.abs(minSs - ss) <= tolerance * ss))
			{
				logger.info("converged after " + iterations + " iterations");
				logger.info("residual evaluations=" + residualEvaluations);
				logger.info("gradient evaluations=" + gradientEvaluations);
				logger.info("final sum squares=" + minSs);
				logger.debug("final parameters:");
				logArray("params", params);

				// The residual object was last set to a trial point, so it is reset to the
				// accepted parameters before returning.
				residual.setParams(params);

				logger.info("------------------ END ----------------");
				return iterations;
			}
		} 

		// As on convergence, the residual is set back to the accepted parameters.
		residual.setParams(params);
		throw new ConvergenceException("maximum number of iterations exceeded");
	}

	/**
	 * Solves the linear least squares problem jac * s = residualVector via QR decomposition.
	 * @param jac the Jacobi matrix.
	 * @param residualVector the negated residual vector.
	 * @return the Gauss-Newton direction s.
	 * @throws BadConditionException if the R matrix is ill-conditioned.
	 */
	protected double[] computeGaussNewtonDirection(Matrix jac, double[] residualVector)
		throws BadConditionException
	{
		long startTime = System.currentTimeMillis();

		QRDecomposition qr = new QRDecomposition(jac, false);

		Matrix rmat = qr.getR();

		double minDiag = Double.POSITIVE_INFINITY;
		double maxDiag = Double.NEGATIVE_INFINITY;

		// The ratio of the largest to the smallest |R(i,i)| serves as a condition estimate. For
		// example, 1e8 / 1e-7 = 1e15 exceeds the limit and throws.
		for (int i = 0; i < rmat.getColumnDimension(); ++i)
		{
			double d = Math.abs(rmat.get(i, i));

			if (d < minDiag) minDiag = d;
			if (d > maxDiag) maxDiag = d;
		}
		logger.debug("maxDiag=" + maxDiag + " minDiag=" + minDiag);

		if (maxDiag > minDiag*ILL_CONDITION_LIMIT)
		{
			throw new BadConditionException("minDiag=" + minDiag + " maxDiag=" + maxDiag);
		}

		// residualVector holds negated residuals, so the least squares solution is the step
		// itself, not its negative.
		double[] step = qr.solve(residualVector);

		logger.info("linalg elapsed ms:" + (System.currentTimeMillis() - startTime)); 

		logArray("Gauss-Newton direction s", step);
		return step;
	}

}
