package com.talriro.utility.nr;

/**
 * The problem exists because of data shortage.
 */
public class UnderdeterminedException extends BadConditionException {
	private static final long serialVersionUID = 1;

	/**
	 * Creates a UnderdeterminedException with the specified detail message.
	 * A detail message is a string that describes this particular exception.
	 * @param s the detail message
	 */
	public UnderdeterminedException(String s) {
		// A BadConditionException subtype; handlers for that type or NrException receive it too.
		super(s);
	}
}
