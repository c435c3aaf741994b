package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.BadConditionException;
import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.ModelMismatchException;
import com.talriro.utility.nr.NrException;
import com.talriro.utility.nr.NrLib;
import com.talriro.utility.nr.UnderdeterminedException;
import com.talriro.utility.nr.tests.IDistributionTest;

import java.util.Random;

/**
 * Gamma distribution with shape a and scale b: pdf x^(a-1)*exp(-x/b)/(b^a*Gamma(a)), mean a*b. The
 * defaults a=1, b=2 give an exponential with mean 2.
 */
public class GammaDistributionModel extends AbstractDistributionModel {
	private final static String []paramNames={"a", "b"};
	
	public final static int IDX_A=0;
	public final static int IDX_B=1;
	
	// parameters
	private double a=1.0;
    private double b=2.0;
    
    // cached normalisation factor of the pdf, NaN when it has to be recalculated
    private double pdfNorm=Double.NaN;
    
    public GammaDistributionModel() {		
	}
    
    public GammaDistributionModel(double a, double b) throws DomainException {
    	this.setA(a);
    	this.setB(b);
    }
    
    public void setA(double a) throws DomainException {
    	this.checkA(a);
    	// The cached norm is cleared only when the value really changes, so setting the same value
    	// keeps the cache.
    	if (this.a != a) {
    		this.a=a;
    		this.pdfNorm=Double.NaN;
    	}
    }
    
    private void checkA(double a) throws DomainException {
    	// NaN needs its own test because NaN<=0 is false.
    	if ((a <= 0) || Double.isNaN(a) || (a==Double.POSITIVE_INFINITY) || (a==Double.NEGATIVE_INFINITY))
    		throw new DomainException("a="+a+" must be real positive");
    }
    
    public void setB(double b) throws DomainException {
    	this.checkB(b);
    	if(this.b != b) {
    		this.b=b;
    		this.pdfNorm=Double.NaN;
    	}
    }
    
    private void checkB(double b) throws DomainException {
    	if ((b <= 0) || Double.isNaN(b) || (b==Double.POSITIVE_INFINITY) || (b==Double.NEGATIVE_INFINITY))
    		throw new DomainException("b="+b+" must be real positive");
    }
    
    private double getPdfNorm() {
    	if(Double.isNaN(this.pdfNorm))
    		this.pdfNorm=Math.pow(this.b, this.a) * Math.exp(NrLib.lnGamma(a));
    	
    	return this.pdfNorm;
    }
    
	public double pdf(double x) {
		return (Math.pow(x,a-1.0) * Math.exp(-x/this.b))/this.getPdfNorm();
	}
	
	public double cdf(double x) {
		if (x<=0)
			return 0.0;
		
		try {
			// regularised incomplete gamma function of x/b
			return NrLib.gammaIncomplete(this.a, x/this.b);
		} catch (NrException nrex) {
			logger.warn("Numerical over/underflow? a="+this.a+" b="+this.b+" x="+x, nrex);
			// Failures map to 0 instead of propagating, so callers always get a number.
			return 0.0;
		}
	}
    
	public void dcdf(double x, double []gradient) {
		if(x<=0.0) {//special case x=0.0 or x < 0.0
			gradient[0]=0.0;
			gradient[1]=0.0;
		} else {
			double []nrlegrads;
			
			try {
				// Non-finite components are turned into an NrException so they reach the same
				// zero-gradient fallback.
				nrlegrads=NrLib.digami(x/this.b, this.a); 
				
				// check result ...
				if (Double.isNaN(nrlegrads[0]) || Double.isInfinite(nrlegrads[0]) ||
					Double.isNaN(nrlegrads[1]) || Double.isInfinite(nrlegrads[1]))
						throw new NrException("Infinite or NaN gradient component");
				
			} catch (NrException nrae) {
				logger.warn("a="+this.a+" b="+this.b+" x="+x, nrae);
				gradient[0]=0.0;
				gradient[1]=0.0;
				return;
			}
			
			// partial derivative w.r.t. a
			gradient[0]=nrlegrads[1];
			// partial derivvative w.r.t. b
			gradient[1]=nrlegrads[0]*(-x/(this.b*this.b));
	        
		}
	}
	
	/**
	 * Create a random double value with the gamma distribution (a/b).<br>
	 * The fractional part of a is handled by a rejection algorithm, the
	 * integer part by a sum of exponential variates.
	 */
	@Override
	public double nextRandom(Random rnd) {
    	
    	double GD2;
    	double gamma;
    	double x=0.0;

    	// integer part and fractional part of a
    	double F=Math.floor(this.a);
    	// Example: a=2.5 gives one rejection draw for the 0.5 and two exponential variates for the
    	// 2.
    	double A2=this.a-F;
    	
    	if(A2 > 0) {
    		// Constants needed in rejection algorithm.
    		double cons=Math.E/(Math.E+A2);
    		// Loop until a success is achieved to be described below.
    		while(true) {
    			double R1=rnd.nextDouble();
    			double R2=rnd.nextDouble();

    			double T;

    			// The proposal is x=(R1/cons)^(1/A2) below 1 and 1-log(...) above 1. It is
    			// accepted when T lies under the target x^(A2-1)*exp(-x).
    			if (R1 <= cons) {
    				x=Math.pow(R1/cons, 1.0/A2);
    				T=R2*Math.pow(x, A2-1);
    			}
    			else {
    				x=1.0-Math.log((R1-cons)/(1.0-cons));
    				T=R2*Math.exp(-x);
    			}

    			if (T <= Math.pow(x, A2-1)*Math.exp(-x))
    				break;
    		}
    	} else {
    		    // For integer a the fractional part contributes nothing.
    		    x=0.0;
    	}
    	// add the integer part as a sum of exponential variates

    	int IA=(int)F;
    	GD2=0;
    	
    	for (int i=0; i<IA; i++) {
    		// -log(U) of a uniform U is a unit exponential variate; IA of them sum to a unit-scale
    		// gamma with shape IA.
    		GD2-=Math.log(rnd.nextDouble());
    	}
    		
    	// Scaling by b turns the unit-scale sum into scale b.
    	gamma=this.b*(x+GD2);

    	return gamma;
    }
    
    /**
     * Adds one to two random points within a sample<br>
     */
    private double []addRandomPoint(EmpiricalStatistics statsIn, int nToAdd) {
    	
    	if((nToAdd > 2) || (nToAdd < 1))
    		throw new IllegalArgumentException("nToAdd > 2 or < 1 in addRandomPoint(), nToAdd="+nToAdd);
    	
    	double []valueIn=statsIn.getValues();
    	double []valueOut=new double[valueIn.length+nToAdd];
    	
    	double xLow=0.0;
    	// New points are drawn at random percentiles of the sample itself, using Math.random,
    	// independent of any Random passed elsewhere.
    	double xHi=statsIn.getPercentile(Math.random());	
    	
    	if (nToAdd==2)
    		xLow=statsIn.getPercentile(Math.random());
    	
    	// copy values in valueIn to valueOut
    	for(int i=0; i<valueIn.length; i++)
    		valueOut[i]=valueIn[i];
    	
    	// add one value randomly within the current value set
    	valueOut[valueOut.length-1]=xHi;
    	// The added values go to the end of the array, after copies of all the originals.
    	if(nToAdd==2)
    		valueOut[valueOut.length-2]=xLow;
    	
    	return valueOut;
    }
    
    /**
     * randomly swaps the value on indx with a value that is not identical with
     * indx!
     * 
     * @param x vector with values
     * @param idx index where the values are changed
     * @return x the swapped vector, or null if it has less than three values
     */
    private double []randomSwap(double []x, int idx) {
    	// cannot randomly swap values ...
    	if (x.length < 3)
    		return null;
 
    	// x is changed in place and returned. The retry loop below can end only because x has at
    	// least three entries.
    	Random rnd=new Random();
    	int rndIdx=0;
    	
    	do {
    		rndIdx=rnd.nextInt(x.length);
    	} while (rndIdx == idx);
    	
    	double tmpX=x[rndIdx];
    	x[rndIdx]=x[idx];
    	x[idx]=tmpX;
    	
    	return x;
    }
    
    /**
     * Estimates the scale parameter for the given shape parameter, leaving out
     * the nOutliers largest values.
     * 
     * @param statsIn statistics object
     * @param alphaIn shape parameter
     * @param nOutliers number of largest values to leave out
     * @throws NrException
     */
    private double estimateB(EmpiricalStatistics statsIn, double alphaIn, int nOutliers) throws NrException {
    	double sumValues=0.0;
    	double sumProbs=0.0;
    	
    	// fraction of 'bad' values ... i.e. values representing 'control 
    	// punishments'
    	double p=(double)nOutliers/statsIn.getNumValues();
    	
    	// 'Empty' gamma distribution needed to determine
    	// X_max from the percentile
    	GammaDistributionModel gdModel=new GammaDistributionModel();
    	
    	// A unit-scale model with shape alphaIn locates xMax at the (1-p) quantile, p being the
    	// fraction of values left out.
    	gdModel.setA(alphaIn);
    	gdModel.setB(1.0); // unit
    	
    	double inverseScale=1.0;
    	
    	// get the position X_max in the distribution
    	if(p==0.0) // no outliers at all -> use unit distance
    		inverseScale=1.0; 
    	else {
			// cdf^(-1) of ( 1 - p) -> start from the back
    		double xMax=gdModel.inverseCdf((1.0-p));
        	// inverse of the scale is 1-p-(xMax^a*e^-xmax)/Gamma(a+1)
    		inverseScale=1.0-p-(Math.pow(xMax, alphaIn)*Math.exp(-xMax-NrLib.lnGamma(alphaIn+1)));	
    	}

    	double []valuesIn=statsIn.getSortedValues();
		
		// calculate sum over x[i]
		for(int i=0; i<(statsIn.getNumValues()-nOutliers); i++) {
			sumValues+=valuesIn[i];
		}
		
    	// The trimmed sum is divided by the full count, with inverseScale compensating for the
    	// cut. Example: p=0, alpha=2, mean 6 gives b=3.
    	sumValues/=alphaIn*inverseScale*statsIn.getNumValues();
		
    	return sumValues;
    }
    
    /**
     * Estimates the shape parameter from groups of three values, leaving out
     * the nOutliers largest values.
     * 
     * @param statsIn statistics object
     * @param nOutliers number of largest values to leave out
     * @return the estimated shape parameter
     * @throws NrException
     */
    public double estimateA(EmpiricalStatistics statsIn, int nOutliers) throws NrException {
    	// Example: 7 values leave remainder 1, so two points are added to make three triples.
    	// After padding the length is a multiple of three, so randomSwap never returns null here.
    	// An empty sample skips the swap loop.
    	double []valuesIn=null;
    	
		// pad to a multiple of three: 0 % 3 => extend by 0 points,
		// 1 % 3 => extend by two points,
		// 2 % 3 => extend by one point
    	if ((statsIn.getNumValues() % 3) == 1) //add two random points
    		valuesIn=this.addRandomPoint(statsIn, 2);
    	else if((statsIn.getNumValues() % 3) == 2) // add one random point
    		valuesIn=this.addRandomPoint(statsIn, 1);
    	else // no change necessary
    		valuesIn=statsIn.getValues();
    	
    	// randomly swap each value of the first half with another position
    	for(int idx=0; idx<(valuesIn.length/2); idx++)
    		valuesIn=this.randomSwap(valuesIn, idx);
    	
    	// split the values into sets of three representing
    	// Y=log[(X_1+X_2+X_3)/3]-Sum_i[Log(X_i)]/3
    	double []y=new double[valuesIn.length/3];
		
		// logging ...
		double meanLog=0.0;
    	
    	for (int i=0; i<y.length; i++) {
    		int off=3*i; // offset
    		// Log of the arithmetic mean minus the mean of the logs: at least 0, and 0 only for
    		// three equal values. Values must be positive, since log(0) is -infinity.
    		y[i]=Math.log((valuesIn[off+0]+valuesIn[off+1]+valuesIn[off+2])/3.0)-
    			(Math.log(valuesIn[off+0])+Math.log(valuesIn[off+1])+Math.log(valuesIn[off+2]))/3.0;
    		meanLog+=y[i];
    	}
    	
    	logger.debug("mean Y="+(meanLog/y.length));
  
    	EmpiricalStatistics logStats=new EmpiricalStatistics(y);
    	
    	// correcftion function 'h'
    	double h=1.0;
    	// The correction h applies only when values are left out. Example: x0=0.3 gives h of about
    	// 0.61.
    	double x0=(3.0*nOutliers)/statsIn.getNumValues();

    	if(x0 != 0.0)
    		h=Math.pow((1.0-x0+x0*Math.log(x0)), 2)/(1+2.0*x0*Math.log(x0)-x0*x0);
    	
    	logger.debug("h="+h);
    	// With shape 1 the scale estimate is the trimmed mean of the Y values, used as T.
    	double t=this.estimateB(logStats, 1.0, nOutliers);

    	logger.debug("T="+t);

    	// now determine A using the corresponding formula
    	double val=8*t*(h*valuesIn.length-3.0)/(h*valuesIn.length);
    	val=Math.sqrt((3+val));
    	// Closed form in T and the effective count h*length. T=0 gives an infinite a, which the
    	// caller rejects.
    	double a=(h*valuesIn.length)*(Math.sqrt(3.0)*val+3.0)/(18.0*t*(h*valuesIn.length-3.0));

    	// correction for small values of a
    	a=a-0.9*a*Math.exp(-6.25*a);
    	
    	logger.debug("A="+a);
    	
    	return a;
    }
    
	public double[] getInitialParameterEstimate(EmpiricalStatistics stats)
			throws BadConditionException {
		
		if(stats.getRange()==0.0) {
			// special case all values equal?
			throw new UnderdeterminedException("all values equal!");
		}
		
		if(stats.getMin()<0.0)
			throw new ModelMismatchException("negative values inconsisten with Gamma distribution!");

		EmpiricalStatistics statsIn=this.filterOutZeros(stats);
		
		double minRes=Double.POSITIVE_INFINITY;
		// Fractions of the largest values treated as outliers, with nOutliers=round(beta*n).
		// Example: n=200 and beta=0.025 leave out 5.
		double betaArray[]={0.0, 0.001, 0.005, 0.01, 0.025,
				0.05, 0.075, 0.1, 0.125, 0.15
		};
		
		GammaDistributionModel model=new GammaDistributionModel();
		// testModel is reused for every candidate; model keeps only the best one, copied via
		// setParameters.
		GammaDistributionModel testModel=new GammaDistributionModel();
		
		boolean paramsFound=false;
		
		for (int i=0; i<betaArray.length; i++) {
			double theBeta=betaArray[i];
			
			if (logger.isDebugEnabled())
				logger.debug("current beta="+theBeta);

			double a=0.0;
			
			try {
				a=this.estimateA(statsIn, (int)Math.round(theBeta*statsIn.getNumValues()));
				
				logger.debug("estimated a="+a);
				
				if(Double.isInfinite(a) || Double.isNaN(a)) {
					logger.info("invalid a="+this.a+", but continuing");
					continue;
				}
			} catch (NrException nrex) {
				// catch the nr exception an continue boldly with the
				// fit
				logger.info("Could not estimate a, but continuing", nrex);
				continue;
			}
			
			double b=0.0;
			try {
				b=this.estimateB(statsIn, a, (int)Math.round(theBeta*statsIn.getNumValues()));
				logger.debug("estimated b="+b);
				if(Double.isInfinite(b) || Double.isNaN(b)) {
					logger.info("invalid b="+this.b+", but continuing");
					continue;
				}
			}catch (NrException nrex) {
				// catch the nr exception an continue boldly with the
				// fit
				logger.info("Could not estimate b, but continuing", nrex);
				continue;
			}
			
			try {
				testModel.setA(a);
				testModel.setB(b);
			} catch (DomainException dex) {
				logger.warn("Unexpected excpetion, but continuing", dex);
				continue;
			}
			
			// calculate the residual
			CramerVanMisesResidual residual=new CramerVanMisesResidual(statsIn, testModel);
			
			// current test residual
			double testRes=0.0;
			
			// sum of the squared Cramer-von Mises residuals
			for (int i1=0; i1<statsIn.getNumValues() ; i1++ ) {
				// A failing point is logged and contributes 0 to the sum.
				try {
				double tv=residual.getResidual(i1);
					testRes+=tv*tv;
				} catch (DomainException dex) {
					logger.warn("Unexpected excpetion, but continuing", dex);
				}
			}
			
			logger.debug("testRes="+testRes+" minRes="+minRes);
			
			// The strict < keeps the earlier, smaller beta on ties.
			if (testRes < minRes) {
				try {
					model.setParameters(testModel.getParameters());
				
					minRes=testRes;
					paramsFound=true;
				} catch (DomainException dex) {
					logger.warn("Unexpected excpetion, but continuing", dex);
				}
				
			}
		}
		
		if (!paramsFound) {
			String message="could not estimate initial parameters";
			
			logger.info(message);
			
			throw new BadConditionException(message);
		} else
			logger.info("best initial guess:"+model.toString());	
		
		return model.getParameters();
	}

	@Override
	public double [] getMLParameterEstimate(EmpiricalStatistics stats) throws BadConditionException {
		double []values=stats.getValues();
		
		double sumLog=0.0;
		double sum=0.0;
		int validValues=0;
		for(int i=0; i<values.length; i++) {
			double x=values[i];
			// Only strictly positive values enter the logs and the sum.
			if (x>0) {
				sumLog+=Math.log(x);
				sum+=x;
				validValues++;
			}
		}
		
		if(validValues==0)
			throw new BadConditionException("none of the values are strictly positive");
		
		// Log of mean - mean of logs
		double logM_Elogs=Math.log(sum/validValues)-(1.0/validValues)*sumLog;
		
		// initial estimate of alpha
		double sloppyAlpha=(3-logM_Elogs+Math.sqrt((logM_Elogs-3)*(logM_Elogs-3)+24*logM_Elogs))/(12*logM_Elogs);

		double tolerance=1.0e-6;
		
		// correct estimate of alpha by Newton iterations
		double xnew=0.0;
        // Starts from the closed-form approximation above. Example: logM_Elogs=0.1 gives about
        // 5.16.
        double xold=sloppyAlpha;
        while (true) {
        	xnew=NrLib.digamma(xold);
        	// Newton step for ln(a)-digamma(a)=logM_Elogs, whose derivative is 1/a-trigamma(a).
        	xnew=xold-(Math.log(xold)-xnew-logM_Elogs)/((1/xold)-NrLib.trigamma(xold));
            // The negated test also exits when the step is NaN, since NaN>tolerance is false.
            if (!(Math.abs(xold-xnew) > tolerance)) // fictive zero?
                break;
            
            xold=xnew;
        }
        
        double alpha=xnew;
        
        // determine beta
        double beta=(1.0/alpha)*(sum/validValues);
        
        return new double []{alpha, beta};
	}
	
	public String getName() {
		return "GD";
	}

	public String[] getParameterNames() {
		return paramNames;
	}

	public double[] getParameters() {
		return new double []{this.a, this.b};
	}

	public IDistributionTest[] getTests() {
		return null;
	}

	public double inverseCdf(double p) throws NrException {
		// p=0 short-cuts to the lower end of the support.
		if(p==0.0)
			return 0.0;
		
		// corresponds to a Chi^2 distribution with 2*a degrees of freedom
		// and scale factor b/2
		return this.b/2.0*NrLib.chi2inv(p, this.a*2.0);
	}

	public short isInconsistentWith(double x) {
		// negative values are never OK for this distribution
		if (x>=0)
			return 0;
		else
			return -1;
	}

	public boolean needsInitialParametersRefined() {
		return true;
	}

	/**
	 * Both values are checked before any change, so a DomainException leaves a and b unchanged;
	 * the cache is cleared only when one of them differs.
	 */
	public void setParameters(double[] params) throws DomainException {
		this.checkA(params[IDX_A]);
		this.checkB(params[IDX_B]);
		
		if ((this.a != params[IDX_A]) || (this.b!=params[IDX_B])) {
			this.a=params[IDX_A];
		    this.b=params[IDX_B];
		    this.pdfNorm=Double.NaN;
		}
	}
}
