/*
 * Stand-in for the class of this name that is generated from the CAPS server's IDL, which cannot
 * be had: a CORBA user exception with the members the library reads.
 */
package com.talriro.caps.exceptions;

import org.omg.CORBA.UserException;

public final class InvalidParameterValueException extends UserException {

	private static final long serialVersionUID = 0L;

	/** Error code. */
	public int errcod;

	/** Application error number. */
	public int aplerr;

	/** Application texts. */
	public String[] aptext;

	public InvalidParameterValueException() {
	}
}
