package com.talriro.errcod;

/**
 * Instances of this class are thrown to exit from API function with no text displayed.
 */
public class EmptyTextException extends Exception
{
	// serialVersionUID guarantees that instance read from a persisten data 
	// storage / stream that are, or are not, a produced with the same class 
	// implementation. For detailed documentation pleace refer to the Java API
	private static final long serialVersionUID = 0L;
	
	/**
	 * Constructor of the class.<br>
	 * Constructs an <code>EmptyTextException</code> with an empty String.
	 */
	public EmptyTextException()
	{
		// The empty message matters little: displayException and displayRecoveringException return
		// at once for this type and show nothing.
		super("");
	}
}
