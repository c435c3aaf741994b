package com.talriro.utility.nr;

/**
 * The root NrException from which all NR exceptions derive.
 * Subclasses say from where the NrException arises.
 */
public class NrException extends Exception {
	private static final long serialVersionUID = 1;

	/**
	 * Creates a NrException with the specified detail message.
	 * A detail message is a string that describes this particular exception.
	 * @param s the detail message
	 */
	public NrException(String s) {
		// Extends Exception, not RuntimeException, so every NR exception is checked and must be
		// declared or caught.
		super(s);
	}
}
