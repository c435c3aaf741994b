package com.talriro.utility.nr;

/**
 * The problem exists because of a bad condition.
 */
public class BadConditionException extends NrException {
	/**
	 * Fixed serial version; keep it unchanged while serialized instances must stay readable.
	 */
	private static final long serialVersionUID = 1;
	
	/**
	 * Creates a BadConditionException with the specified detail message.
	 * A detail message is a string that describes this particular exception.
	 * @param s the detail message
	 */
	public BadConditionException(String s) {
		// Catching BadConditionException also catches ModelMismatchException and
		// UnderdeterminedException.
		super(s);
	}
}
