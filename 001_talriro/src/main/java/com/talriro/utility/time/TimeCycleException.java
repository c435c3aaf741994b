package com.talriro.utility.time;

/**
 * A CheckedException to be thrown on erroneous instantiation of a TimeCycle object, e.g. on an unknown cycle type.
 * 
 */
public class TimeCycleException extends Exception {
	
	/**
	 * Constant serial version for Java serialization of this exception.
	 */
	private static final long serialVersionUID = 0l;
	
	public TimeCycleException() {
		super();
	}
	
	/**
	 * Used for unknown cycle types; the message names the rejected type in quotes.
	 */
	public TimeCycleException(String message) {
		super(message);
	}
	
	public TimeCycleException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public TimeCycleException(Throwable cause) {
		super(cause);
	}
}
