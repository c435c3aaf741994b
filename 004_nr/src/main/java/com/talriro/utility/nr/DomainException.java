package com.talriro.utility.nr;

/**
 * The problem exists because of domain problems.
 */
public class DomainException extends NrException {
	private static final long serialVersionUID = 1;

	/**
	 * Creates a DomainException with the specified detail message.
	 * A detail message is a string that describes this particular exception.
	 * @param s the detail message
	 */
	public DomainException(String s) {
		// Declared by IMultivariate.mf and IDifferentiableMultivariate.dmf for points they cannot
		// evaluate.
		super(s);
	}
}
