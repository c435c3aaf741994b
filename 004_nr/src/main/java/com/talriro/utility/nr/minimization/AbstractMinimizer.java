package com.talriro.utility.nr.minimization;

import org.apache.log4j.Logger;

/**
 * Abstract base class for minimizers of multivariate functions
 */
public abstract class AbstractMinimizer implements IMinimizer
{

	/** used for function minimization in one dimension */
	protected ILineSearch lineSearch = new NrLnSearch();
	
	protected static Logger logger = Logger.getLogger(AbstractMinimizer.class);

	protected void logArray(String message, double[] array)
	{
		if (logger.isDebugEnabled())
		{
			StringBuffer buf = new StringBuffer(message);
			buf.append("=");
			for (int j = 0; j < array.length; ++j)
			{
				buf.append(" " + array[j]);
			}
			logger.debug(buf);
		}
	}

	/**
	 * Replaces the default NrLnSearch for later minimize calls of minimizers that use this field.
	 */
	public void setLineSearch(ILineSearch lineSearch)
	{
		this.lineSearch = lineSearch;
	}

}
