/*
 * Line search that looks along direction from oldVector for a step meeting the sufficient decrease
 * and curvature conditions, writes that point into newVector and returns its function value.
 * search stores the point, direction and function in fields, and phi and phi_dot read them to
 * evaluate the function and its directional derivative along the ray, so the fields must be set
 * before either is called. search tries growing steps toward stpmax and, once a trial brackets an
 * acceptable step, hands the interval to zoom, which bisects it. checkWolfeConditions then
 * confirms the chosen step, while quadraticInterpolate reads none of this state.
 */
package com.talriro.utility.nr.minimization;

import com.talriro.utility.nr.DomainException;

import java.util.Date;

/**  Line search that looks for a step satisfying the Wolfe conditions.
 */
public class WolfeSearch extends AbstractLineSearch{

    /**
     * Length of the current point, set by each search call.
     */
    private int dim;
    
    private double phi_zero;
    private double phi_dot_zero;
    private double phi_alpha_i;
    private double phi_dot_alpha_i;
    
    /**
     * Previous and current trial steps of search's bracketing loop; current_alpha_0 starts each
     * search at 0.
     */
    private double current_alpha_0;
    private double current_alpha_1;
    /**
     * c1 scales the required decrease, and c2 bounds the derivative's magnitude relative to the
     * one at step 0.
     */
    private static final double c1 = 1.0E-4;
    private static final double c2 = 0.9;

    /**
     * Set by search and read by phi and phi_dot.
     */
    private double[] oldVector;
    private double[] direction;
    
    private IMinimizeFunction mf;
    


    /**
     * Reads phi_alpha_i and phi_dot_alpha_i, so both must already hold values for step s. Both
     * tests are the non-strict ones that search accepts by, and a failure throws
     * IllegalStateException.
     */
    private void checkWolfeConditions( double s ) {

        logger.debug( "Param: "+ phi_zero+" "+phi_dot_zero+" "+phi_alpha_i+" "+phi_dot_alpha_i+" "+s );

        if ( ! (phi_alpha_i<=phi_zero+s*phi_dot_zero*c1) ) {
          throw new IllegalStateException( "First Wolfe Condition not true" );
        }
        logger.debug( "First Wolfe condition true" );

        // Compares magnitudes, so a large positive derivative fails as well as a steep negative
        // one.
        if( !(Math.abs(phi_dot_alpha_i)<=Math.abs(phi_dot_zero*c2)) ) {
          throw new IllegalStateException( "Second Wolfe Condition not true" );
        }
        logger.debug( "Second Wolfe condition true" );
    }


    /**  Searches a step along the direction that satisfies the Wolfe conditions.
     *
     */
    public double search( double[] oldVector, double oldValue,
  														  double[] gradient, double[] direction,
  														  double[] newVector, double stpmax, IMinimizeFunction mf ) throws DomainException{

    	logger.debug( "enter in search ..." );

        logArray( "oldVector: ", oldVector );
        logger.debug( "oldValue"+oldValue );

        logArray( "grad: ", gradient );
        logArray( "direction: ", direction );

        // Counts trial steps; with the i < 50 bound, at most 49 trials run.
        int i = 1;

        this.oldVector = oldVector;
        this.mf = mf;
        this.direction = direction;
        this.current_alpha_0 = 0.0;
        this.dim = oldVector.length;
        // The fields above are set first because phi reads oldVector, direction and mf. The
        // gradient argument is only logged, and phi_dot recomputes the derivative through mf.dmf.
        this.phi_zero = phi(0.0);
        // the value at the start, returned when no trial step runs
        this.phi_alpha_i = this.phi_zero;
        this.phi_dot_zero = phi_dot(0.0);


        logger.debug( "phi_zero:" + phi_zero );
        logger.debug( "phi_dot_zero:" + phi_dot_zero );


        // A stpmax below 1 starts halfway to it, so the first trial stays below the bound, while a
        // stpmax of 2 starts at 1.
        if ( stpmax < 1 ) {
            this.current_alpha_1 = stpmax/2;
        } else {
            this.current_alpha_1 = 1.0;
        }

        logger.debug( "stpmax= "+stpmax );

        while ( i < 50 && this.current_alpha_1 < stpmax ) {

            logger.debug( "start loop i= "+i+" at "+new Date().getTime() );
            logger.debug( "alpha_i_1:" + this.current_alpha_0 );
            logger.debug( "alphai:" + this.current_alpha_1 );

            // A DomainException from either evaluation is not caught here and leaves search.
            this.phi_alpha_i = phi(this.current_alpha_1 );
            this.phi_dot_alpha_i = phi_dot( this.current_alpha_1 );

            logArray( "oldVector: ", this.oldVector );

            logger.debug( "phi_alpha_i:" + this.phi_alpha_i );
            logger.debug( "phi_dot_alpha_i:" + this.phi_dot_alpha_i );


            // Construction of x+(alpha_i*p)

            for ( int j = 0; j < dim; j++ ) {
                newVector[j]= this.oldVector[j] + this.current_alpha_1*this.direction[j];
                logger.debug( "calculation: " +newVector[j]+" <- "+ this.oldVector[j] + " + " + this.current_alpha_1 + " * " + this.direction[j] );
            }
            // Zoom if the sufficient decrease condition fails or the
            // value did not decrease compared to the previous step

            if( phi_alpha_i > ( phi_zero + this.c1 * this.current_alpha_1 * this.phi_dot_zero )) {
                // The acceptable step lies between the previous step and this one, with the
                // previous step as the low end; for example phi_zero 5, phi_dot_zero -2 and step 1
                // give the limit 4.9998.
                double alpha_j =  zoom( this.current_alpha_0, this.current_alpha_1 );

                phi_alpha_i=phi(alpha_j);
                phi_dot_alpha_i=phi_dot(alpha_j);

                for ( int j = 0; j < dim; j++ ){
                    newVector[j]=this.oldVector[j]+alpha_j*this.direction[j];

                    logger.debug( "calculation: "+newVector[j]+" <- "+this.oldVector[j]+" + "+(alpha_j*this.direction[j]) );
                }
                logArray( "newzzzzVector: ", newVector );
                logger.debug( "exit 1 step="+alpha_j );

                checkWolfeConditions( alpha_j );

                return this.phi_alpha_i;
            }

            // From the second trial on, a value no lower than the previous trial's also brackets a
            // minimum behind the current step; phi at current_alpha_0 is recomputed here rather
            // than reused.
            if ( phi_alpha_i >= phi( this.current_alpha_0 ) && i > 1 ){
                double alpha_j = zoom(this.current_alpha_0 , this.current_alpha_1 );

                phi_alpha_i=phi( alpha_j );
                phi_dot_alpha_i=phi_dot( alpha_j );

                for ( int j = 0; j < dim; j++ ){
                    newVector[j]=this.oldVector[j]+alpha_j*this.direction[j];

                    logger.debug( "calculation: " +newVector[j]+" <- "+ this.oldVector[j] + " + " + (alpha_j*this.direction[j]) );
                }
                logArray( "newzzzzVector: ", newVector );
                logger.debug( "exit 1 step="+alpha_j );

                checkWolfeConditions( alpha_j );

                return this.phi_alpha_i;

            }
            // Decrease already holds, so a derivative this small in magnitude accepts the current
            // step without zooming.
            if ( Math.abs(this.phi_dot_alpha_i) <= -this.c2 * this.phi_dot_zero )
            {

                double alpha_i = this.current_alpha_1;

                for ( int j = 0; j < dim; j++ )
                    newVector[j] = this.oldVector[j] + alpha_i*this.direction[j];
                logger.debug( "exit 2 step="+alpha_i );


                checkWolfeConditions( this.current_alpha_1 );

                return this.phi_alpha_i;
            }

            // A nonnegative derivative means the function rises past this step, so zoom gets the
            // current step as its low end and the previous one as its high end.
            if ( this.phi_dot_alpha_i >= 0.0 ) {


                double alpha_j = zoom( this.current_alpha_1 , this.current_alpha_0 );

                phi_alpha_i = phi( alpha_j );
                phi_dot_alpha_i = phi_dot( alpha_j );

                for ( int j = 0; j < dim; j++ )
                    newVector[j] = this.oldVector[j] + alpha_j*this.direction[j];
                logger.debug( "exit 3 step="+alpha_j );

                checkWolfeConditions( alpha_j );
                return this.phi_alpha_i;
            }

            // Choose alpha_i+1 in (alphai, stepmax)

            this.current_alpha_0 = this.current_alpha_1;

            // We choose alpha_i+1 = (alpha_i + stepmax) / 2
            this.current_alpha_1 = (this.current_alpha_1 + stpmax) / 2.0;
            // Example: with stpmax 4 the trials run 1, 2.5, 3.25 and onward, each step halving the
            // remaining gap to stpmax.
            i++;
        }
        // When the loop ends without acceptance, the point uses current_alpha_0. If no trial ran,
        // as with stpmax exactly 1, newVector equals oldVector and the value is phi_zero.
        for ( int j = 0; j < dim; j++ ){
            // After any trial, current_alpha_0 is the last step evaluated and phi_alpha_i holds
            // its value, so the point and the returned value match.
            newVector[j] = this.oldVector[j] + this.current_alpha_0 * this.direction[j];
        }
        logger.debug( "exit 4" );


        return this.phi_alpha_i;
    }

    /**
     * Bisects between alpha_low, the end with the lower phi, and alpha_high, and alpha_low may be
     * the larger of the two. A trial outside the domain counts as +infinity, so it becomes the
     * high end. After 10000 rounds it throws IllegalStateException.
     */
    private double zoom( double alpha_low, double alpha_high ) {
        logger.debug( "entering in zoom alphaLow= "+alpha_low+"  alphaHigh= "+alpha_high );

        double p0 = 0.0;
        double p1 = 0.0;
        int m = 10000;
        for( int i = 0; i < m; i++ ){
            logger.debug( "i= "+i+" alphaLow = "+alpha_low+" alphaHigh = "+alpha_high );
            // Takes the plain midpoint of the bracket with no interpolation; each round costs two
            // phi calls because phi(alpha_low) is recomputed.
            double bisection = (alpha_low+alpha_high)/2;
            logger.debug( "bisection: "+bisection );
            double alpha_j = bisection;
            logger.debug( "alpha_j: "+alpha_j );
            double phi_alpha_j = Double.POSITIVE_INFINITY;
            try {
                phi_alpha_j = phi( alpha_j );
            } catch ( DomainException ex ) {
                logger.debug( "alpha_j: "+alpha_j );
                ex.printStackTrace();
            }
            double phi_alpha_low = 0;
            try {
                // If this evaluation fails, phi_alpha_low stays 0 for the comparison below.
                phi_alpha_low = phi( alpha_low );
            } catch ( DomainException ex ) {
                logger.debug( "Exception caught in zoom - phi(alphaLow)" );
                ex.printStackTrace();
            }
            logger.debug( phi_alpha_j+" > "+ phi_zero +" + "+ c1+"*"+alpha_j+"*"+phi_dot_zero+" || "+ phi_alpha_j +" >= "+phi_alpha_low );

            // A trial that fails the decrease test or is no better than the low end becomes the
            // new high end, shrinking the bracket toward alpha_low.
            if( (phi_alpha_j > (phi_zero + c1 * alpha_j*phi_dot_zero)) || (phi_alpha_j >= phi_alpha_low) ){
                logger.debug( "if" );
                alpha_high = alpha_j;
            } else {
                logger.debug( "else" );
                double phi_dot_alpha_j = 0;
                try {
                    // If this fails, the derivative stays 0, which passes the test below whenever
                    // phi_dot_zero is not positive.
                    phi_dot_alpha_j = phi_dot( alpha_j );
                } catch ( DomainException ex ) {
                    logger.debug( "Exception caught in zoom - phi_dot(alpha_j)" );
                    ex.printStackTrace();
                }
                if ( Math.abs( phi_dot_alpha_j ) <= -c2*phi_dot_zero ) {
                    logger.debug( "zoom returns "+alpha_j );
                    return alpha_j;
                }
                // A derivative whose sign matches the direction from alpha_low to alpha_high means
                // the function rises toward alpha_high, so the old low end becomes the high end
                // before alpha_j replaces it.
                if ( phi_dot_alpha_j*(alpha_high-alpha_low) >= 0 ) {
                    alpha_high = alpha_low;
                }
                alpha_low = alpha_j;
            }
        }

        throw new IllegalStateException( "Zoom() did not terminate within "+m+" iterations" );
    }

    /**
     * Defines a restricted function \u03B1 \u2192 \u03C6(\u03B1) = function(x + \u03B1p).
     *
     * @param alphai The step \u03B1 along the direction
     * @return \u03C6(\u03B1) = function(Point + \u03B1*Direction)
     */

    private double phi(  double alphai ) throws DomainException {

        // A new array is built on each call, so the trial point never overwrites oldVector or
        // search's newVector.
        double[] z = new double[direction.length];

        for ( int j = 0; j < direction.length; j++ ){
            z[j]=oldVector[j]+alphai*direction[j];
        }
        double value = mf.mf( z );

        // Finite values and negative infinity pass; only positive infinity and NaN count as
        // outside the domain.
        if ( ( value == ( Double.POSITIVE_INFINITY ) ) || ( Double.isNaN( value ) ) ) {
            throw new DomainException( "at alpha_i="+alphai );
        }

        return value;
    }

    /**
     * Defines a restricted gradient function \u03B1 \u2192 \u03C6'(\u03B1) = <\u2207function(Point + \u03B1Direction), Direction>.
     * \u27E8Direction, \u2207function(Point + \u03B1Direction)\u27E9 represents the scalar
     * product of Direction and \u2207function(Point + \u03B1Direction). This function returns
     * \u03C6'(\u03B1).
     *
     * @param alphai The step \u03B1 along the direction
     * @return phi_dot \u03C6'(\u03B1) = <\u2207function(Point + \u03B1Direction), Direction>
     */
    private double phi_dot(  double alphai )
    throws DomainException {

        double[] z=new double[direction.length];
        for (int j=0;j<direction.length;j++){
            z[j]=oldVector[j]+alphai*direction[j];
        }
        // Example: gradient (2, -1) with direction (1, 3) gives 2 - 3 = -1.
        double[] grad=mf.dmf(z);
        double sum=0.0;

        for ( int j=0; j < grad.length; j++){
            if ( ( grad[j] == Double.POSITIVE_INFINITY  ) || ( Double.isNaN( grad[j] ) ) ){
                throw new DomainException( "value: "+grad[j] + " , " + j + "\n" );
            }
            sum = sum + grad[j] * direction[j];
        }
        return   sum;

    }

    /**
     * Fits q(t) = a t² + phi_dot_low t + phi_low through phi_high at t = step and returns its
     * minimizer -phi_dot_low/(2a) plus shift. The locals phi_zero and phi_dot_zero shadow the
     * fields, so no search state is read.
     */
    public double quadraticInterpolate( double phi_dot_low, double phi_low, double phi_high, double step, double shift ) {

        logger.debug( "step: "+step+"  shift: "+shift );
        logger.debug( "phi_dot_low: "+phi_dot_low+"  phi_low: "+phi_low+"  phi_high: "+phi_high );

        double phi_zero = phi_low;
        double phi_dot_zero = phi_dot_low;
        double a = (phi_high-phi_dot_zero*step-phi_zero)/(step*step);
        double check = a*step*step+phi_dot_zero*step+phi_zero;

        logger.debug( "a= "+a );
        logger.debug( "check value= "+check );
        logger.debug( "return= "+ ( -phi_dot_zero/(2*a) ) );

        // Example: phi_low 1, phi_dot_low -2, phi_high 1 and step 2 give a = 1 and a result of 1 +
        // shift; a = 0 makes the quotient infinite or NaN, and only shift is returned.
        if ( Double.isInfinite( -phi_dot_zero/(2*a) ) || Double.isNaN( -phi_dot_zero/(2*a) ) ) {
            return shift;
        } else {
            return -phi_dot_zero/(2*a) + shift;
        }
    }
}
