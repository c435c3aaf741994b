package com.talriro.utility;

import java.util.Locale;

/**
 * Provides the current Localization used in the utility package.
 */
public class UtLocalization {

	/**
	 * The current Localization.
	 */
	private static Localization localization = new Localization("utility", Locale.getDefault());


	/**
	 * Set the Locale to use.
	 * Sets a Localization instance using the passed Locale. The new localization is used as a new baseline (e.g. already existing languages are disregarded).
	 * @param locale the Locale to use.
	 */
	public static void setLocale(Locale locale) {
		// Replaces the shared instance; a Localization obtained earlier from getLocalization keeps
		// its old locale.
		localization = new Localization("utility", locale);
	}


	/**
	 * Get the Localization instance for the utility package.
	 * @return the localization
	 */
	public static Localization getLocalization() {
		// Until setLocale is called, this uses the default locale read when the class was loaded.
		return localization;
	}


}
