package com.talriro.utility;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * This class can be used to wrap any given Exception (checked and unchecked)
 * into a RuntimeException.
 * The original exception can be rethrown calling 
 * throwWrappedException later (in some other catch block).
 * 
 */
public class ExceptionWrapper extends RuntimeException {

	private static final long serialVersionUID = 0L;

	private Exception exception;
	
	/**
	 * The wrapped exception is kept only in this field and every printStackTrace overload forwards
	 * to it, so printed traces show where it was first thrown.
	 */
	public ExceptionWrapper( final Exception e) {
		exception = e;
	}
	
	public void throwWrappedException() throws Exception {
		// Rethrows the stored instance itself, so callers can catch it by its own type.
		throw exception;
	}

	public void printStackTrace() {
		exception.printStackTrace();
	}

	public void printStackTrace(final PrintStream ps) {
		exception.printStackTrace( ps);
	}

	public void printStackTrace(final PrintWriter pw) {
		exception.printStackTrace( pw);
	}

	public Exception getWrappedException() {
		return exception;
	}

}
