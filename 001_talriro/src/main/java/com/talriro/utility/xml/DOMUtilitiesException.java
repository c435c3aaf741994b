package com.talriro.utility.xml;

/**
 * Thrown when an XML document or node does not match what its reader expects.
 */
public class DOMUtilitiesException extends RuntimeException {

	private static final long serialVersionUID = 0L;

	public DOMUtilitiesException(String message) {
		super(message);
	}

	public DOMUtilitiesException(String message, Throwable cause) {
		super(message, cause);
	}
}
