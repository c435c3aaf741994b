package com.talriro.utility.nr.distributions;

import com.talriro.utility.nr.DomainException;
import com.talriro.utility.nr.EmpiricalStatistics;
import com.talriro.utility.nr.fit.IResidual;

/**
 * Abstract class for determining the residual function to be minimized in furtherance for finding optimal parameters.
 */
public abstract class DistributionModelResidual implements IResidual {
	/**
	 * Both fields are null after the no-argument constructor and must be set before any residual
	 * is computed.
	 */
	protected EmpiricalStatistics s;
	protected IDistributionModel m;

	/**
	 * Both flags default to false, so any observation outside the model's support raises
	 * DomainException.
	 */
	protected boolean allowInconsistentUpper = false;

	protected boolean allowInconsistentLower = false;

	protected DistributionModelResidual() {

	}

	/**
     * Create a new Residual object.
     * 
     * @param statistics
     * @param model
     */
	protected DistributionModelResidual(final EmpiricalStatistics statistics, final IDistributionModel model) {
		this.s = statistics;
		this.m = model;
	}

	/**
     * @see IResidual#getNumComponents
     */
	public int getNumComponents() {
		// One component per observation.
		return s.getNumValues();
	}

	/**
     * @see IResidual#setParams(double[])
     */
	public void setParams(final double[] params) throws DomainException {
		// Sets the parameters on the shared model, so a fit leaves them on the model the caller
		// holds.
		m.setParameters(params);
	}

	/**
     * Get the IDistModel value.
     * 
     * @return IDistributionModel value
     */
	public IDistributionModel getModel() {
		return m;
	}

	/**
     * Set the Model value.
     * 
     * @param model
     *            The new Model value
     */
	public void setModel(final IDistributionModel model) {
		this.m = model;
	}

	/**
     * Get the Statistics value.
     * 
     * @return the Statistics value
     */
	public EmpiricalStatistics getStatistics() {
		return s;
	}

	/**
     * Set the Statistics value.
     * 
     * @param statistics
     *            The new Statistics value
     */
	public void setStatistics(final EmpiricalStatistics statistics) {
		this.s = statistics;
	}

	protected double getAndCheckObservation(final int index) throws DomainException {

		// The index refers to the sorted values, so component i is the i-th smallest observation.
		final double x = s.getSortedValues()[index];
		final short cmp = m.isInconsistentWith(x);
		// A result of 1 means above the support and -1 below; 0 and any other value pass
		// unchecked.
		if (cmp == 1 && !allowInconsistentUpper) {
			throw new DomainException("x=" + x + " too large for " + m.toString());
		} else if (cmp == -1 && !allowInconsistentLower) {
			throw new DomainException("x=" + x + " too small for " + m.toString());
		}
		return x;

	}

	public boolean isAllowInconsistentUpper() {
		return this.allowInconsistentUpper;
	}

	public void setAllowInconsistentUpper(final boolean allowInconsistentUpper) {
		this.allowInconsistentUpper = allowInconsistentUpper;
	}

	public boolean isAllowInconsistentLower() {
		return this.allowInconsistentLower;
	}

	public void setAllowInconsistentLower(final boolean allowInconsistentLower) {
		this.allowInconsistentLower = allowInconsistentLower;
	}

}
