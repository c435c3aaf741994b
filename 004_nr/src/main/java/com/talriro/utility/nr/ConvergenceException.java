package com.talriro.utility.nr;

/**
 * The problem exists because of convergence difficulties.
 */
public class ConvergenceException extends NrException {
	private static final long serialVersionUID = 1;

	/**
	 * Creates a ConvergenceException with the specified detail message.
	 * A detail message is a string that describes this particular exception.
	 * @param s the detail message
	 */
	public ConvergenceException(String s) {
		// Checked exception, like every NrException type, so throwing methods must declare it.
		super(s);
	}
}
