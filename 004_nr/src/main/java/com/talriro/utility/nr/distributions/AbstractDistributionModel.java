/*
 * Base for distribution models that builds sampling, outlier limits, normal-score transforms and a
 * printable form from the subclass's cdf, inverseCdf, getName and getParameters. Failures inside
 * inverseCdf are logged and become NaN or an infinite limit instead of being thrown. It also
 * offers helpers to sum squared residuals for parameter fitting and to keep only positive sample
 * values.
 */
package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.fit.IResidual;
import com.talriro.utility.nr.minimization.IMinimizeFunction;

import java.util.Random;

import org.apache.log4j.Logger;

public abstract class AbstractDistributionModel implements IDistributionModel {

	public double nextRandom(Random rnd) {
		double nextRandom = Double.NaN;
		try {
			// Inverse-transform sampling: a uniform u in [0,1) is mapped to the x whose cdf equals
			// u.
			nextRandom = inverseCdf(rnd.nextDouble());
		}
		catch (NrException e) {
			logger.error("exception in inverseCdf(), returing NaN",e);
		}
		return nextRandom;
	}

	
	/**
	 * @param lowerOutlierAlpha probability mass below the lower limit, must be >=0 and <1
	 * @param upperOutlierAlpha probability mass above the upper limit, must be >=0 and <1
	 * @return {lower limit, upper limit}, infinite where no limit applies
	 */
	public double[] getOutlierLimits(double lowerOutlierAlpha, double upperOutlierAlpha, EmpiricalStatistics noProblem) {
		// Both alphas must stay below 1, so each quantile requested below lies strictly inside
		// (0,1) when its alpha is positive.
		if (lowerOutlierAlpha < 0||lowerOutlierAlpha>=1) {
			// check that its positive and < 1
			throw new IllegalArgumentException("lowerOutlierAlpha="+lowerOutlierAlpha+" must be >=0 and <1");
		}
		if (upperOutlierAlpha < 0||upperOutlierAlpha>=1) {
			// check that its positive and < 1
			throw new IllegalArgumentException("upperOutlierAlpha="+upperOutlierAlpha+" must be >=0 and < 1");
		}
		// -----------------------------------------------------------
		double[] outlierLimits = new double[] {Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY};
		// work out upper and lower limits
		if (lowerOutlierAlpha > 0) {
			try {
				// For example, 0.05 gives the 5% quantile; on failure the limit stays negative
				// infinity, so nothing is cut below.
				outlierLimits[0] = inverseCdf(lowerOutlierAlpha);
			}
			catch (NrException e) {
				logger.error("no lower outlier limit due to",e);
			}
		}
		if (upperOutlierAlpha > 0d) {
			try {
				// For example, an upper alpha of 0.01 asks for the 0.99 quantile.
				outlierLimits[1] = inverseCdf(1d-upperOutlierAlpha);
			}
			catch (NrException e) {
				logger.error("no upper outlier limit due to",e);
			}
		}
		return outlierLimits;
	}

	// dummy to stop lots of excpetions
	public double[] getMLParameterEstimate(EmpiricalStatistics stats) throws BadConditionException {
		return null;
	}

	// dummy to stop lots of excpetions
	public IMinimizeFunction getLogLikelihoodFunction(EmpiricalStatistics stats) throws BadConditionException {
		return null;
	}


	public double x(double z) throws NrException {
		// Maps a normal score to the value with the same probability, going through NrLib.phi and
		// then inverseCdf, so z=0 lands on the median.
		return inverseCdf(NrLib.phi(z));
	}


	public double z(double x) throws NrException {
		// Inverse of x(z): the cdf value is turned back into a normal score by NrLib.z.
		return NrLib.z(cdf(x));
	}


	// Log the parameters
	protected void logParams(double []params) {
		if (logger.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("logging parameters for:");
			sb.append(getName());
			sb.append('\n');
			String paramNames[] = getParameterNames();
			// Names are indexed by the params index, so params must not be longer than
			// getParameterNames().
			for (int i=0;i<params.length;i++) {
				sb.append('\t');
				sb.append(paramNames[i]);
				sb.append('=');
				sb.append(params[i]);
				sb.append('\n');
			}
			logger.debug(sb.toString());
		}
	}


	public String toString() {
		StringBuffer sb = new StringBuffer(100);
		double [] params = getParameters();
		sb.append(getName());
		sb.append("(");
		// Produces name(p0,p1,...), with commas only between values.
		for (int i=0;i<params.length;i++) {
			sb.append(params[i]);
			if (i<params.length-1) {
				sb.append(",");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	static double getResidualSS(IResidual resid,double [] params) throws DomainException{
		int n = resid.getNumComponents();
		double SS = 0;
		double resi = 0;
		// Parameters are set once before the loop so every residual uses them; a DomainException
		// from any component aborts the whole sum.
		resid.setParams(params);
		for (int i=0;i<n;i++) {
			// may throw exception
			resi = resid.getResidual(i);
			SS += resi*resi;  // sum of squares
		}
		return SS;
	}	
	
	protected EmpiricalStatistics filterOutZeros (EmpiricalStatistics stats){
		double[] vs = stats.getValues();
		// Despite its name, this counts the positive values; zeros and negatives are dropped, and
		// if none are dropped the original stats object is returned.
		int nzeros = 0;
		for (int i = 0; i < vs.length; i++) {
			if (vs[i] > 0D) {
				nzeros++;
			}
		}
		if (nzeros < vs.length) {
			double results[] = new double[nzeros];
			int nres = 0;
			for (int i = 0; i < vs.length; i++) {
				if (vs[i] > 0D) {
					results[nres++]=vs[i];
				}
			}
			stats = new EmpiricalStatistics(results);
		}
		return stats;
	}

	// returns null if cloning is not supported
	public Object clone() {
		try {
			// Object.clone makes a shallow field copy and needs Cloneable somewhere in the
			// hierarchy; without it null is returned.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			logger.fatal("Should support standard clone, return null and let it crash",e);
		}
		return null;
	}
	
	
	/**
	 * One logger shared by every model, registered under the IDistributionModel name.
	 */
	protected static Logger logger = Logger.getLogger(IDistributionModel.class);
}
