/*
 * Backtracking line search from the point pj along the direction p, which writes the accepted
 * point into x and returns the function value there. It first caps the length of p at stpmax,
 * changing p in place, and requires a negative slope. It then tries the full step and accepts the
 * first step that passes the sufficient decrease test. A rejected step shrinks by a quadratic fit
 * and later by cubic fits, while a DomainException or a NaN step halves it instead.
 */
package com.talriro.utility.nr.minimization;

import com.talriro.utility.nr.DomainException;

/** Class that implements an approximate line search algorithm
 *
 */
public class NrLnSearch extends AbstractLineSearch {
	
	public double  search( double[] pj, double fret,
			                                         double[] grad, double[] p,
			                                         double[] x, double stpmax,
			                                         IMinimizeFunction mf )
    throws DomainException {
			
			logger.debug("------search-------");
	int             j,n;
	double          a,alam=0,b,disc,f,fold=0,rhs1,rhs2,slope,sum,temp,test,tmplam;
    int             first  = 1;

		n=pj.length;
		
		if (logger.isDebugEnabled())
			logArray("direction",p);
		
		if (logger.isDebugEnabled())
			logArray("gradient",grad);
		
		for (sum=0.0,j=0;j<n;j++) sum += p[j]*p[j];
			
		// scale the step down if it is longer than stpmax
		sum=Math.sqrt(sum);
		// Example: a length of 5 with stpmax 2 multiplies each component by 0.4, giving length 2.
		if (sum > stpmax)
		    for (j=0;j<n;j++) p[j] *= stpmax/sum;
		
				
		for (slope=0.0,j=0;j<n;j++)
			slope += grad[j]*p[j];
			
		if (logger.isDebugEnabled()) logger.debug("slope:"+slope); 
		
		// A negative slope needs some nonzero p[j], so test below is positive and lambdaMin is
		// finite.
		if  (slope >=  0.0){
			throw new IllegalArgumentException("p is not a descend direction slope="+slope);
		}
			
		test=0.0;
		for (j=0;j<n;j++) {
			// Each component's step is measured relative to the size of its coordinate, with 1 as
			// the floor for coordinates near zero.
			temp=Math.abs(p[j])/Math.max(Math.abs(pj[j]),1.0);
			if (temp > test) test=temp;
		}
					

			
		double  lambdaMin = TOLX/test;
			
		if (logger.isDebugEnabled()) logger.debug("lambdaMin:"+lambdaMin);

		double              lambda  = 1.;
		
		while (true)  {
			if (logger.isDebugEnabled())
			logger.debug("lambda:"+lambda); 
			
			for (j=0;j<n;j++) {
				x[j]=pj[j]+lambda*p[j];
			}

			if (logger.isDebugEnabled())
			   logArray("new point",x); 
 
                try {
                    logger.debug("+++++++++++++++++"+lambda);
                    if (Double.isNaN(lambda)){
                    	logger.debug("------------------");
                        throw new DomainException("lambda == NaN");
                    }
                    f = mf.mf(x);
                
                    if (Double.isInfinite(f)){
                        throw new DomainException("f = Infinity");
                    }
                    if (logger.isDebugEnabled()) logger.debug("f:"+f);

                	if (logger.isDebugEnabled()) logger.debug("limit:"+(fret+ALF*lambda*slope));
                    // f must fall below the linear prediction by the fraction ALF; for example
                    // fret 10, slope -2 and lambda 1 give the limit 9.9998.
                    if ( f <= (fret+ALF*lambda*slope) ){
                        return f;
                    }
                    else {
                		// Once the step is below lambdaMin, x is reset to pj, and the value there
                		// is returned.
                		if ( lambda < lambdaMin )  {
                			for ( int i=0;i<x.length;i++ ){
                				x[i]=pj[i];
                			}
                			return fret;

                		}
                		
                		// backtrack: quadratic fit on the first step, cubic fit afterwards
                		if (first == 1) {					
                			// Example: fret 10, slope -2, lambda 1 and f 12 give a quadratic step
                			// of 2/(2*4) = 0.25.
                			first  = 0;
                			// Minimizer of the quadratic matching fret, slope and f at the current
                			// step, which a domain exception may have halved from 1.
                			tmplam=-slope*lambda*lambda/(2.0*(f-fret-slope*lambda));
                		}
                		else	{	

                			/* cubic fit */
                			rhs1=f-fret-lambda*slope;
                			// alam and fold hold the previous completed trial, so the cubic passes
                			// through fret, slope and the last two trial points.
                			rhs2=fold-fret-alam*slope;
                			a=(rhs1/(lambda*lambda)-rhs2/(alam*alam))/(lambda-alam);
                			b=(-alam*rhs1/(lambda*lambda)+lambda*rhs2/(alam*alam))/(lambda-alam);
                			if (a == 0.0) tmplam = -slope/(2.0*b);
                			else {
                				disc=b*b-3.0*a*slope;
                				if (disc < 0.0) 
                					tmplam=0.5*lambda;
                				else if (b <= 0.0) 
                					tmplam=(-b+Math.sqrt(disc))/(3.0*a);
                				else tmplam=-slope/(b+Math.sqrt(disc));
                			}
                			// With the tenth floor below, each cubic backtrack shrinks the step by
                			// a factor between 0.1 and 0.5.
                			if (tmplam>0.5*lambda)
                				tmplam=0.5*lambda;
                		}
                	}
                		alam=lambda;
                		fold=f;
                		lambda = Math.max(tmplam,0.1*lambda); 	
                		if (Double.isNaN(lambda)){
                			logger.debug("/////////////// "+tmplam+" "+0.1*alam);
                            throw new DomainException("lambda == NaN");
                           }

                       }       
                catch (DomainException ex) {

                    logger.debug("Domain exception caught.");

                    // A failed evaluation leaves first, alam and fold untouched, so the next fit
                    // still uses the last completed trial.
                    lambda = 0.5 * lambda;

                        if (Double.isNaN(lambda)){


                            lambda = 2 * alam;
                            logger.debug("2*lambda2\n");

                         }

                        // This exception is thrown from the handler, so it leaves the method
                        // instead of being caught again.
                        if ( lambda <= 1.265e-321 ){

                        	throw new DomainException( "Starting point too close to domain boundary" );
                        }

                 }

            }
			
	}

	/**
	 * Fraction of the predicted linear decrease that a step must achieve to be accepted.
	 */
	private static final double ALF   = 1.0e-4;
	/**
	 * Relative step tolerance; dividing it by test gives lambdaMin.
	 */
	private static final double TOLX  = 1.0e-7;
	
	

}
