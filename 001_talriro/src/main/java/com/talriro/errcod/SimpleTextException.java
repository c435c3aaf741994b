package com.talriro.errcod;

/**
 * This is the Exception class used to store a single text description.
 */
public class SimpleTextException extends Exception
{
	// serialVersionUID guarantees that instance read from a persisten data 
	// storage / stream that are, or are not, a produced with the same class 
	// implementation. For detailed documentation pleace refer to the Java API
	private static final long serialVersionUID = 0L;

	/**
	 * Constructor of the class.<br>
	 * Constructs a <code>SimpleTextException</code> with the given text.
	 * @param text message of the exception
	 */
	public SimpleTextException(String text)
	{
		// getText passes this text as the only argument {0} when the caller gives no arguments.
		super(text);
	}
}
