package com.talriro.utility.nr.fit;

import com.talriro.utility.nr.DomainException;

/**
 * A multicomponent residual function. The object provides the parameter vector, 
 * a method for computing the individual residuals for an amount of data points, 
 * and one for the gradient vector for each component. 
 */
public interface IResidual
{

	/**
	 * @return num the number of data points (each contributing with a residual).
	 */
	public int getNumComponents();

	/**
	 * Set the current parameters of the residual function.
	 * @param param
	 * @throws DomainException if the parameter vector leaves the domain of the function.
	 */
	public void setParams(double[] param) throws DomainException;
	
	/**
	 * Compute the weighted residual for the given data'th point in the previously
	 * derived free model function.
	 * @param data the index of the data point (starting with 0).
	 * @return the residual.
	 * @throws DomainException if the parameter vector leaves the
	 * domain of the function during evaluation.
	 */
	public double getResidual(int data) throws DomainException;

	/**
	 * Compute the gradient vector of the residuals for the given data'th point.
	 * @param data the index of the data point (starting with 0).
	 * @param gradVector on output will contain the gradient of the residual of the data'th data point.
	 * @throws DomainException if the parameter vector leaves the
	 * domain of the function during evaluation.
	 */
	public void getGradient(int data, double[] gradVector) throws DomainException;
}
