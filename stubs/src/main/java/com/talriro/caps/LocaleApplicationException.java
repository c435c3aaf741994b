/*
 * Stand-in for the class of this name from the CAPS server's interface, which cannot be had: an
 * application exception carried with a localized message.
 */
package com.talriro.caps;

import com.talriro.caps.exceptions.ApplicationException;

public class LocaleApplicationException extends Exception {

	private static final long serialVersionUID = 0L;

	private final ApplicationException appex;

	/**
	 * @param theAppex the application exception carried
	 * @param localizedMessage its text in the user's language
	 */
	public LocaleApplicationException(ApplicationException theAppex, String localizedMessage) {
		super(localizedMessage);
		appex = theAppex;
	}

	/** @return the application exception carried */
	public ApplicationException getAppex() {
		return appex;
	}
}
