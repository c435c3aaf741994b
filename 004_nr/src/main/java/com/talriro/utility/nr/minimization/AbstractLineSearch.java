/*
 * Gives line search subclasses one shared log4j logger and a helper that logs a labelled array,
 * formatting it only when debug logging is enabled.
 */
package com.talriro.utility.nr.minimization;

import org.apache.log4j.Logger;

/**
 * Abstract base class for line search algorithms.
 */
public abstract class AbstractLineSearch implements ILineSearch
{
	
	protected static Logger logger = Logger.getLogger(AbstractLineSearch.class);

	protected void logArray(String message, double[] array)
	{
		// Skipping the loop when debug is off avoids building the string at all.
		if (logger.isDebugEnabled())
		{
			// For message "x" and {1.0, 2.5}, this produces "x= 1.0 2.5".
			StringBuffer buf = new StringBuffer(message);
			buf.append("=");
			for (int j = 0; j < array.length; ++j)
			{
				buf.append(" " + array[j]);
			}
			logger.debug(buf);
		}
	}

}
