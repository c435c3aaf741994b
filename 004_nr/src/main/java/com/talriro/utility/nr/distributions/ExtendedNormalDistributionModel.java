package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.tests.IDistributionTest;

import java.util.Arrays;
import java.util.Random;

/**
 * Normal density split at mu with a flat section of width delta inserted between lowerCut and
 * upperCut. The tails keep the normal shape, and normFactor rescales the total mass to one.
 */
public class ExtendedNormalDistributionModel extends AbstractDistributionModel {
	private static final double SQRT2PI=Math.sqrt(2.0*Math.PI);
	
	private double mu=0.0;
	private double sigma=1.0;
	private double delta=0.0;
	private double normFactor=1.0;
	private double deltaBySigmaSqrt2PI=0.0;
	/**
	 * These defaults equal what updateNormFactor yields for mu=0, sigma=1, delta=0, so the
	 * no-argument instance is a standard normal without calling it.
	 */
	private double normFactorBySigmaSqrt2PI=1.0/SQRT2PI;
	private double upperCut=0.0;
	private double lowerCut=0.0;
	private double upperCutCdf=0.5;
	private double lowerCutCdf=0.5;
	private double flatProbability=0.0;
	
	private final static String []paramNames={"mu", "sigma", "delta"};

	public final static int IDX_MU=0;
	public final static int IDX_SIGMA=1;
	public final static int IDX_DELTA=2;
	
	public ExtendedNormalDistributionModel() {}
	
	public ExtendedNormalDistributionModel(double mu, double sigma, double delta) throws DomainException {
		checkDelta(delta);
		checkSigma(sigma);
		
		this.mu=mu;
		this.sigma=sigma;
		this.delta=delta;
		updateNormFactor();
	}
	
	@Override
	public double nextRandom(Random rnd) {
		// The flat part is chosen with probability flatProbability. Otherwise each sign of the
		// Gaussian draw feeds its own tail, and each tail carries half the remaining mass.
		if (rnd.nextDouble() <= this.flatProbability) {
			return this.lowerCut + this.delta*rnd.nextDouble();
		} else {
			double gaussianValue=rnd.nextGaussian();
			if (gaussianValue < 0.0) // left half of the gaussian
				return this.lowerCut + gaussianValue*this.sigma;
			else // right half of the gaussian
				return this.upperCut + gaussianValue*this.sigma;
		}
	}
	
	public double cdf(double x) {
		
		// The branches meet at the cuts. At x=upperCut the flat branch gives
		// normFactor*(delta/(sigma*SQRT2PI)+0.5), which is the flat mass on top of the lower half.
		if (x < this.lowerCut)
			// use the lower gaussian ... no flat distribution anymore
			return this.normFactor*NrLib.phi((x-this.lowerCut)/this.sigma);
		else if (x > this.upperCut)
			// use the upper gaussian
			return this.normFactor*(this.delta/(this.sigma*SQRT2PI)+
					NrLib.phi((x-this.upperCut)/this.sigma));
		else
			// use the flat distribution
			return this.normFactor*((x-this.lowerCut)/(this.sigma*SQRT2PI)+0.5);
	}
	
	/**
	 * gradient needs at least three slots, filled in the IDX_MU, IDX_SIGMA, IDX_DELTA order.
	 * Upper-tail points are replaced by their mirror image, so pdf and cdf below see the mirrored
	 * x.
	 */
	public void dcdf(double x, double[] gradient) {
		boolean leftTail=false;
		
		if (x > this.upperCut) {
			// mirror the upper tail onto the lower one at mu
			x=2.0*this.mu-x;
			leftTail=true;
		}
		
		double gaussian=pdf(x);
		double cdf=cdf(x);
		double back=(x-this.lowerCut)/this.sigma;
		
		// derivative w.r.t. mu
		gradient[IDX_MU]=-gaussian;
		// derivative w.r.t sigma
		gradient[IDX_SIGMA]=cdf*this.normFactorBySigmaSqrt2PI*this.delta/this.sigma-gaussian*back;
		// derivative w.r.t. delta
		gradient[IDX_DELTA]=gaussian/2.0-cdf*this.normFactorBySigmaSqrt2PI;
		
		if(leftTail) {// flip gradient signs
			gradient[IDX_SIGMA] = -gradient[IDX_SIGMA];
			gradient[IDX_DELTA] = -gradient[IDX_DELTA];
		}
	}
	
	/**
	 * Grid search: mu is fixed at the median, and for each fraction p of values in the flat part
	 * delta and sigma are derived; the fit with the lowest residual sum of squares is kept.
	 * Example: p=0.5 puts the cuts at the 25th and 75th percentiles, so delta is the interquartile
	 * range.
	 */
	public double[] getInitialParameterEstimate(EmpiricalStatistics stats) throws BadConditionException {

		double []pArray=new double[] {
				0.0, 0.01, 0.05, 0.1, 0.15, 0.2, 0.25, 0.3,
				0.35, 0.4, 0.45, 0.5, 0.55, 0.6, 0.65, 0.7,
				0.75, 0.8, 0.85, 0.9, 0.95, 0.99
		};

		// sum of squares for the best set of parameters
		double ss=Double.POSITIVE_INFINITY;
		
		// new model
		ExtendedNormalDistributionModel model=new ExtendedNormalDistributionModel();
		// new residual
		CramerVanMisesResidual residual=new CramerVanMisesResidual(stats, model);
		
		// best parameter estimate (result stored here)
		double []bestEstimate=new double[this.getParameterNames().length];
		
		// parameter estimate
		double []paramsEstimate=new double[this.getParameterNames().length];
		paramsEstimate[IDX_MU]=stats.getMedian();
		
		double []x=stats.getSortedValues();
		
		for (int idx=0; idx<pArray.length; idx++) {
			
			// fraction of the values inside the flat part
			double p=pArray[idx];
			
			logger.debug("p="+p);
			// determine the upperCut and lowerCut such they enclose the
			// central 'p' fraction of the values
			double xUpperCut=stats.getPercentile(0.5+p/2.0); // upper cut off position
			double xLowerCut=stats.getPercentile(0.5-p/2.0); // lower cut off position
			
			logger.debug("xLowerCut="+xLowerCut+" xUpperCut="+xUpperCut);
			
			// width of the flat part
			paramsEstimate[IDX_DELTA]=xUpperCut-xLowerCut;
			
			// When the cut is not found, this is the insertion point, the first value above the
			// cut. When it is found, the index moves past all equal values, so values equal to a
			// cut count as flat.
			int upperStartIdx=Arrays.binarySearch(x, xUpperCut);
			if (upperStartIdx < 0) // the point was not found
				upperStartIdx=-upperStartIdx-1;// start at this position
			else
				// if there are duplicates at that start position, continue up
				while(upperStartIdx < (x.length) && (x[upperStartIdx] == xUpperCut))
					upperStartIdx++;
				
			int lowerEndIdx=Arrays.binarySearch(x, xLowerCut);
			// Mirror of the upper search: it ends on the last value below the cut, or on -1 when
			// there is none, which gives nLower=0.
			if (lowerEndIdx < 0) // the point was not found
				lowerEndIdx=-lowerEndIdx-2;
			else
				while((lowerEndIdx >= 0) && (x[lowerEndIdx] == xLowerCut))
					lowerEndIdx--;
			
			int nLower=lowerEndIdx+1; // number of lower values
			int nUpper=x.length-upperStartIdx;// number of upper values
			int nOutliers=nLower+nUpper;
			
			// too few values in the tails
			if(nOutliers < 5) {
				continue;
			}
			
			// distances of the lower tail values to the lower cut
			double []xLowerDist=new double[nLower];
			// calculate the absolute distance to the positions
			
			for (int i=0; i<nLower; i++) {
				// Stored in reverse so the distances ascend, like xUpperDist; the merge below
				// needs both arrays ascending.
				xLowerDist[nLower-i-1]=xLowerCut-x[i];
				// check bounds => should be outside
				if((x[i] <= xUpperCut) && (x[i] >= xLowerCut)) {
					throw new IllegalStateException("x["+i+"]="+x[i]+" is between "+xLowerCut+" and "+xUpperCut+"\n idx="+lowerEndIdx);
				}
			}
			
			// distances of the upper tail values to the upper cut
			double []xUpperDist=new double[nUpper];
			for (int i=upperStartIdx; i<x.length; i++) {
				xUpperDist[i-upperStartIdx]=x[i]-xUpperCut;
				// check bounds => should be outside
				if((x[i] <= xUpperCut) && (x[i] >= xLowerCut)) {
					throw new IllegalStateException("x["+i+"]="+x[i]+" is between "+xLowerCut+" and "+xUpperCut+"\n idx="+upperStartIdx);
				}
			}
			
			
			// values of the merged arrays
			double []merged=new double[nOutliers];
			
			int lowIdx=0;
			int highIdx=0;
			double prevValue=Double.NEGATIVE_INFINITY;
			for (int i=0; i<merged.length; i++) {
				if (lowIdx >= (xLowerDist.length))
					// no intervals left in the lower destance array
					merged[i]=xUpperDist[highIdx++];
				else if ((highIdx < xUpperDist.length) && (xUpperDist[highIdx] < xLowerDist[lowIdx]))
					// high index is valid and values is smaller than the lower
					merged[i]=xUpperDist[highIdx++];
				else
					merged[i]=xLowerDist[lowIdx++];
				
				if (merged[i] < prevValue)
					throw new IllegalStateException("merged values not sorted anymore !");
			}

			if ((lowIdx != xLowerDist.length) || (highIdx != xUpperDist.length))
				throw new IllegalArgumentException("not all values merged!"+
						" lowIdx="+lowIdx+"<> length="+xLowerDist.length+
						" highIdx="+highIdx+"<> length="+xUpperDist.length);
			// sigma from the median of the tail distances (MAD scaling)
			paramsEstimate[IDX_SIGMA]=NrLib.quartile(2, merged)*1.4826;
			
			String paramsInfo="mu="+paramsEstimate[IDX_MU]+
								" sigma="+paramsEstimate[IDX_SIGMA]+
								" delta="+paramsEstimate[IDX_DELTA];
			
			try {
				// current sum of squares
				double paramSS=this.getResidualSS(residual, paramsEstimate);
				
				logger.debug("ss="+paramSS+" "+paramsInfo);

				if (paramSS < ss) { // take only the best fit
					ss=paramSS;
					// Copied because paramsEstimate is overwritten in the next pass. The strict <
					// keeps the smaller p on ties.
					System.arraycopy(paramsEstimate, 0, bestEstimate, 0, bestEstimate.length);
					logger.debug("minSS="+ss+" params "+paramsInfo);
				}
				
			} catch(DomainException de) {
				logger.error("invalid parameters "+paramsInfo, de);
			}
		}
		
		// Still infinite when every p was skipped for too few tail values or failed with a
		// DomainException.
		if (Double.isInfinite(ss)) // no correct estimate found
			throw new BadConditionException("cannot estimate initial parameters");
		
		return bestEstimate;
	}
	
	public String getName() {
		return "EN";
	}
	
	public String[] getParameterNames() {
		// Returns the shared static array; writes to it affect every instance.
		return paramNames;
	}
	
	public double []getParameters() {
		double [] parameters=new double[3];
		parameters[IDX_MU]=mu;
		parameters[IDX_SIGMA]=sigma;
		parameters[IDX_DELTA]=delta;
		return parameters;
	}
	
	public IDistributionTest[] getTests() {
		return null;
	}
	
	public double inverseCdf(double p) throws NrException {
		if(p < this.lowerCutCdf) {
			// lower tail -> inverse of normal (offset and scale)
			double z=NrLib.z(p/(1.0-this.flatProbability));
			// 1-flatProbability equals normFactor, since flatProbability=d/(1+d) and
			// normFactor=1/(1+d) with d=delta/(sigma*SQRT2PI). Example: d=1 gives 0.5 for both.
			return (this.lowerCut+z*this.sigma);
		}
		else if(p > this.upperCutCdf) {
			// upper tail
			double z=NrLib.z((p-this.flatProbability)/(1.0-this.flatProbability));
			return (this.upperCut+z*this.sigma);
		} else {
			// flat part in the middle
			return ((p/this.normFactor-0.5)*this.sigma*SQRT2PI+this.lowerCut);
		}
	}
	
	public short isInconsistentWith(double x) {
		return 0; // no checks available here
	}
	
	public boolean needsInitialParametersRefined() {
		return true;
	}
	
	public double pdf(double x) {
		// The flat height 1/(delta+SQRT2PI*sigma) equals the peak of each tail, so the density is
		// continuous at both cuts.
		if ((x>=this.lowerCut) && (x<=this.upperCut))
			// flat part
			return this.normFactorBySigmaSqrt2PI;
		else {
			// in the tails
			double exponent;

			if (x <  this.lowerCut)
				exponent=(x-this.lowerCut)/this.sigma;
			else
				exponent=(x-this.upperCut)/this.sigma;
			
			return this.normFactorBySigmaSqrt2PI*Math.exp(-exponent*exponent/2.0);
		}
	}
	
	/**
	 * Both values are checked before any field changes, so a DomainException leaves the model as
	 * it was.
	 */
	public void setParameters(double params[]) throws DomainException {
		checkDelta(params[IDX_DELTA]);
		checkSigma(params[IDX_SIGMA]);
		
		this.mu=params[IDX_MU];
		this.sigma=params[IDX_SIGMA];
		this.delta=params[IDX_DELTA];
		updateNormFactor();
	}
	
	public double getDelta() {
		return delta;
	}
	
	public void setDelta(double delta) throws DomainException {
		checkDelta(delta);
		this.delta = delta;
		updateNormFactor();
	}
	
	private void checkDelta(double delta) throws DomainException {
		// delta=0 is allowed and reduces the model to a plain normal.
		if(delta < 0)
			throw new DomainException("delta must be >=0, but is "+delta);
	}

	private void updateNormFactor() {
		this.deltaBySigmaSqrt2PI=delta/(this.sigma*SQRT2PI);
		this.normFactor=1.0/(1.0+deltaBySigmaSqrt2PI);
		this.normFactorBySigmaSqrt2PI=1.0/(this.delta+SQRT2PI*this.sigma);
		this.flatProbability=this.normFactor*this.deltaBySigmaSqrt2PI;
		
		// update the tails
		this.lowerCut=this.mu-this.delta/2.0;
		this.upperCut=this.mu+this.delta/2.0;
		this.upperCutCdf=this.cdf(this.upperCut);
		this.lowerCutCdf=this.cdf(this.lowerCut);
	}
	
	public double getMu() {
		return mu;
	}
	
	public void setMu(double mu) {
		this.mu = mu;
		this.updateNormFactor();
	}
	
	public double getSigma() {
		return sigma;
	}
	
	public void setSigma(double sigma) throws DomainException {
		checkSigma(sigma);
		this.sigma = sigma;
		this.updateNormFactor();
	}
	
	private void checkSigma(double sigma) throws DomainException {
		if (sigma<=0)
			throw new DomainException("sigma="+sigma+" must be >0");
	}
}
