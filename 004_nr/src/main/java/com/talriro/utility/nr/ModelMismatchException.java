package com.talriro.utility.nr;

/**
 * The problem exists because of a model mismatch.
 */
public class ModelMismatchException extends BadConditionException {
	private static final long serialVersionUID = 1;

	/**
	 * Creates a ModelMismatchException with the specified detail message.
	 * A detail message is a string that describes this particular exception.
	 * @param s the detail message
	 */
	public ModelMismatchException(String s) {
		// A BadConditionException subtype, so handlers for that type or NrException also receive
		// it.
		super(s);
	}
}
