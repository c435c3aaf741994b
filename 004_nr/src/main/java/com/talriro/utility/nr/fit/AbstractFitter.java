package com.talriro.utility.nr.fit;

import com.talriro.utility.nr.DomainException;

import jama.Matrix;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Abstract model fitter for all model fitting algorithms.
 */
public abstract class AbstractFitter implements IModelFitter
{
	protected static Logger logger = 
		Logger.getLogger(AbstractFitter.class);

	/**
	 * The message is built only when debug logging is enabled, so callers may pass large arrays on
	 * every iteration without paying for the string.
	 */
	protected void logArray(String message, double[] array)
	{
		if (logger.isDebugEnabled())
		{
			StringBuffer buf = new StringBuffer(message);
			buf.append("=");
			for (int j = 0; j < array.length; ++j)
				buf.append(" " + array[j]);
			logger.debug(buf);
		}
	}
	
	protected void logMatrix(Matrix matrix, String message)
	{
		if (logger.isDebugEnabled())
		{
			StringWriter writer = new StringWriter();
			writer.write(message);
			matrix.print(new PrintWriter(writer), 10, 7);
			logger.debug(writer);
			
		}
	}
	
	/**
	 * The vector receives the negated residuals. Solving J*s = -r then gives the Gauss-Newton step
	 * directly. If a DomainException is thrown, entries past the failing index keep their old
	 * values.
	 */
	protected void computeResidual(
		IResidual residuals, double[] residualVector
			, double[] params)
		throws DomainException
	{
		long startTime = System.currentTimeMillis();

		// Parameters must be set before any getResidual call, because residuals are read at the
		// most recently set parameters.
		residuals.setParams(params);

		for (int i = 0; i < residualVector.length; i++)
			residualVector[i] = -residuals.getResidual(i);
		
		logger.debug("elapsed ms:" + (System.currentTimeMillis() - startTime)); 
	}
	
	protected double computeSumSquares(double[] residualVector)
	{
		double ss = 0, res;
		for (int i = 0; i < residualVector.length; i++)
		{
			res = residualVector[i];
			ss += res * res;
		}
		return ss;
	}
	
	/**
	 * The method computes the Jacobi matrix for the given residual function at the specified parameter.
	 * @param residual the residual function object.
	 * @param param the position for which the Jacobi matrix should be computed.
	 * @param jac will contain the result of the computation on output.
	 * @throws DomainException
	 */
	protected void computeJacobi(IResidual residual, double[] param, Matrix jac)
		throws DomainException
	{
		int m = residual.getNumComponents();

		Date before = new Date();

		residual.setParams(param);

		// Gradients are written in place into the rows of jac, so jac needs at least m rows, each
		// with one entry per parameter.
		for (int i = 0; i < m; ++i)
		{
			residual.getGradient(i, jac.getArray()[i]);
		} 
		
		logger.info("elapsed ms:" + (new Date().getTime() - before.getTime()));
	}
}
