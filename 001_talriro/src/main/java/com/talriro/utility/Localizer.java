package com.talriro.utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Utility class for the run-time localization of texts, key strokes and menus.
 *
 * <p>Texts are looked up in the resource bundles <code>&lt;package&gt;.texts</code>,
 * <code>&lt;package&gt;.keys</code> and <code>&lt;package&gt;.menues</code> of the
 * caller's package. If nothing is found there, the package of the superclass is
 * searched, as long as it lies below <code>com.talriro</code>. If no entry is
 * found at all, the given default value is used.</p>
 *
 * <p>Customer override texts may be supplied by a properties file named in the
 * system property <code>com.talriro.utility.Localizer.customerTextProperties</code>
 * or by {@link #applyCustomerOverrideTexts(Properties)}. Their keys consist of the
 * package name, the bundle suffix, the language and the key, separated by dots.</p>
 */
public class Localizer
{
	/**
	 * Name of the system property key for the default language option.
	 */
	public static final String DEFAULT_LANGUAGE_PROP = "user.language";

	/**
	 * Name of the system property key for the forced language option.
	 */
	public static final String FORCE_LANGUAGE_PROP = "force.language";

	/**
	 * Name of the system property key for the forced country option.
	 */
	public static final String FORCE_COUNTRY_PROP = "force.country";

	//
	// Forced language Locale
	public static Locale FORCE_LANGUAGE_LOCALE;

	//
	// Name of the system property holding the customer override texts file
	private static final String CUSTOMER_TEXT_PROPERTIES =
													"com.talriro.utility.Localizer.customerTextProperties";

	//
	// Logger of the Localization
	private static Logger logger;

	//
	// Only packages below this prefix are searched for resource bundles
	private static final String PREFIX_TALRIRO = "com.talriro";

	//
	// Define the suffixes being used for the different
	// types of properties files to be used. These are
	// added to the package name.
	private static final String SUFFIX_TEXTS = ".texts";
	private static final String SUFFIX_KEYS = ".keys";
	private static final String SUFFIX_MENUES = ".menues";

	//
	// Add this suffix to the name of the menu in the properties files
	// to set the caption of the menu.
	private static final String SUFFIX_LABEL = ".label";

	//
	// Add this suffix to the name of the menu in the properties files
	// to set the mnemonic of the menu.
	private static final String SUFFIX_MNEMONIC = ".mnemonic";

	//
	// Add this suffix to the name of the menu in the properties files
	// to set the tip of the menu.
	private static final String SUFFIX_TIP = ".tip";

	//
	// Add this suffix to the name of the menu in the properties files
	// to set the accelerator of the menu.
	private static final String SUFFIX_ACCELERATOR = ".key";

	//
	// Hashtable of all ResourceBundles
	private static Hashtable<String, ResourceBundle> resBundleSet;

	//
	// Flag indicating whether customer override texts may be used or not.
	private static boolean useCustomerOverrideTexts;

	//
	// Customer override texts, keyed by package, bundle suffix,
	// language and key.
	private static Properties customerOverrideTexts;

	//
	// The language used for the customer override texts
	private static String language;

	//
	// static part of the basic default locale settings.
	static {
		//
		// default language as java attribute
		String defaultLang = Locale.ENGLISH.getLanguage();
		String ja = Locale.JAPANESE.getLanguage();

		// Force the English language if Japanese is the default or the
		// forced language, unless the special system property below is set.
		String lang = System.getProperty(DEFAULT_LANGUAGE_PROP, defaultLang);
		String forceLang = System.getProperty(FORCE_LANGUAGE_PROP);
		// English is forced when the user language is Japanese and no language is forced, or when
		// Japanese itself is forced. For example, user.language=ja results in force.language=en.
		// Setting the system property checked on the next line keeps Japanese.
		if (((lang.equals(ja) && forceLang == null) || ja.equals(forceLang    )) &&
				System.getProperty("yamatake") == null)
				System.setProperty(FORCE_LANGUAGE_PROP, defaultLang);

		// Read again because the block above may just have set it.
		forceLang = System.getProperty(FORCE_LANGUAGE_PROP);
		if (forceLang!= null) {
			Locale foundLocale = Locale.ENGLISH;

			//
			// Search for possible candidates and get the correct locale.
			final Locale[] avLocale = Locale.getAvailableLocales();
			// An unset country becomes "", which only matches locales without a country. So
			// force.language=de alone selects Locale("de"), while de with a country that is not
			// available falls back to English, not German.
			String strCountry = System.getProperty(FORCE_COUNTRY_PROP, "");
			for (int i = 0; i < avLocale.length; i++) {
				if (forceLang.equalsIgnoreCase(avLocale[i].getLanguage())) {
					if (strCountry.equalsIgnoreCase(avLocale[i].getCountry())) {
						foundLocale = avLocale[i];
						break;
					}
				}
			}
			// Set only when a language is forced; getBundle then uses it in place of the default
			// locale.
			FORCE_LANGUAGE_LOCALE = foundLocale;
		}
		else {
			FORCE_LANGUAGE_LOCALE = null;
		}

		//
		// Init static members.
		logger = Logger.getLogger(Localizer.class);
		resBundleSet = new Hashtable<String, ResourceBundle>();
		useCustomerOverrideTexts = false;
		customerOverrideTexts = null;
	}

	/**
	 * Set the default Locale of the java core libs.
	 * If null is given, the English locale will be used.
	 *
	 * @param l the locale itself
	 */
	public static void setLocal(final Locale l) {
		// Bundles already cached by getBundle keep their locale, so this has to be called before
		// the first lookup to take effect on them.
		Locale.setDefault(l == null ?  Locale.ENGLISH : l);
	}

	/**
	 * Get the Locale
	 * @return the default locale of the java core libs.
	 */
	public static Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * Method for call by localize used as an unique low level entry
	 * for the localization on run-time.
	 * @param aCaller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param args the arguments needed for the MessageFormat
	 * @return the String object
	 */
	public static String localize(final Object aCaller, final String key, final String defaultValue,
			final Object[] args) {
		Object caller = aCaller;
		if (caller == null) {
			throw new IllegalArgumentException(
					"Expected caller not null. Found null!"
					);
		}
		if (key == null) {
			throw new IllegalArgumentException(
					"Expected key not null. Found null!"
					);
		}

		// A Class can be passed from static code; otherwise the package of the instance's class is
		// used.
		Package pack =
			caller instanceof Class ? ((Class)caller).getPackage() : caller.getClass().getPackage();
		// Classes in the default package have no package. The empty name never starts with the
		// prefix, so the bundle search is skipped and only overrides or the default apply.
		String packName = pack != null ? pack.getName() : "";

		//
		// Get the customer override properties if defined by system property.
		Properties pr = getCustomerOverrideTexts();

		//
		// Check whether the customer override is required.
		if (useCustomerOverrideTexts && pr != null) {
			// Example: package com.talriro.app, language de and key title read
			// com.talriro.app.texts.de.title.
			String newKey = packName+SUFFIX_TEXTS+"."+language+"."+key;
			String res = pr.getProperty(newKey);
			if (res != null) {
				// An override wins over every bundle and is formatted the same way.
				return MessageFormat.format(res, args);
			}
		}

		//
		// Return label from resource bundles if defined there or inherited.
		while (packName.startsWith(PREFIX_TALRIRO)) {
			// The search climbs only while the package stays below com.talriro; the first bundle
			// holding the key wins.
			ResourceBundle resourceBundleText = getBundle(packName+SUFFIX_TEXTS);
			if (resourceBundleText == null) {
				caller = (caller instanceof Class ? (Class<?>) caller : caller.getClass()).getSuperclass();
				packName = ((Class)caller).getPackage().getName();
				continue;
			}

			// Any exception ends the attempt for this bundle. A missing key and a pattern that
			// MessageFormat rejects both continue with the superclass.
			try {
				String res = resourceBundleText.getString(key);
				// MessageFormat treats single quotes as escapes even without arguments: "It''s
				// {0}" with 5 gives "It's 5", and "Don't" gives "Dont".
				return MessageFormat.format(res, args);
			}
			catch ( Exception e ) {
				//nothing to do here: it was not found in that bundle
				caller = (caller instanceof Class ? (Class<?>) caller : caller.getClass()).getSuperclass();
				packName = ((Class)caller).getPackage().getName();
			}
		}

		//
		// Neither defined by customer resource bundle nor inherited bundles.
		// So return default value.
		logger.warn("Default value used for "+key);
		// The default value is formatted as well, so it follows the same quoting rules.
		return MessageFormat.format(defaultValue, args);
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has no args instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue) {
		// An empty array still runs the pattern through MessageFormat, so quotes in it are
		// processed.
		return localize(caller, key, defaultValue, new Object[] {});
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has one argument to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg the long value argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final long arg) {
		// Numbers are formatted for the default locale: {0} with 1234 gives "1,234" under English.
		// Use {0,number,#} for plain digits.
		return localize(caller, key, defaultValue,
				new Object[] { new Long(arg) });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has one argument to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg the double value argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final double arg) {
		return localize(caller, key, defaultValue,
				new Object[] { new Double(arg) });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has one argument to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg the String value argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final String arg) {
		return localize(caller, key, defaultValue,
				new Object[] { arg });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has one argument to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg the Date value argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final Date arg) {
		return localize(caller, key, defaultValue,
				new Object[] { arg });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final long arg1, final long arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { new Long(arg1), new Long(arg2) });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final long arg1, final double arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { new Long(arg1), new Double(arg2) });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final long arg1, final String arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { new Long(arg1), arg2 });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final long arg1, final Date arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { new Long(arg1), arg2 });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final double arg1, final double arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { new Double(arg1), new Double(arg2) });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final double arg1, final String arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { new Double(arg1), arg2 });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final double arg1, final Date arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { new Double(arg1), arg2 });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final String arg1, final String arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { arg1, arg2 });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final String arg1, final Date arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { arg1, arg2 });
	}

	/**
	 * Method localize as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has two arguments instances to be formatted.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultValue the defaultValue
	 * @param arg1 the first argument
	 * @param arg2 the second argument
	 * @return the String object
	 */
	public static String localize(final Object caller, final String key,
			final String defaultValue, final Date arg1, final Date arg2) {
		return localize(caller, key, defaultValue,
				new Object[] { arg1, arg2 });
	}

	/**
	 * Method localizeKey as used by all classes as a unique low level entry
	 * for key stroke localization on run-time.
	 * The resource value may contain several key strokes separated by semicolons.
	 * @param aCaller the caller
	 * @param key the key id
	 * @param defaultKey the defaultKey
	 * @return the KeyStrokeArray object
	 */
	public static KeyStroke[] localizeKey(final Object aCaller, final String key, final String defaultKey) {
		Object caller = aCaller;
		if (caller == null) {
			throw new IllegalArgumentException(
					"Expected caller not null. Found null!"
			);
		}
		if (key == null) {
			throw new IllegalArgumentException(
					"Expected key not null. Found null!"
			);
		}

		Package pack =
			caller instanceof Class ? ((Class)caller).getPackage() : caller.getClass().getPackage();
		String packName = pack != null ? pack.getName() : "";

		KeyStroke keyStrokes [] = null;
		// The default is parsed first. KeyStroke.getKeyStroke returns null for text it cannot
		// parse, and that null can be the only element returned.
		KeyStroke ks = KeyStroke.getKeyStroke(Localization.adjustmentsForKeyStroke(defaultKey));
		Vector<KeyStroke> tokens = new Vector<KeyStroke>();

		//
		// Get the customer override properties if defined by system property.
		Properties pr = getCustomerOverrideTexts();

		//
		// Check whether the customer override is required.
		if (useCustomerOverrideTexts && pr != null) {
			String newKey = packName+SUFFIX_KEYS+"."+language+"."+key;
			String res = pr.getProperty(newKey);
			if (res != null) {
				// An override value is parsed as a single key stroke; it is not split at
				// semicolons.
				ks = KeyStroke.getKeyStroke(Localization.adjustmentsForKeyStroke(res));
				keyStrokes = new KeyStroke [] {ks};
				return keyStrokes;
			}
		}

		//
		// Return key stroke from resource bundles if defined there or inherited.
		while (packName.startsWith(PREFIX_TALRIRO)) {
			ResourceBundle resourceBundleKey = getBundle(packName+SUFFIX_KEYS);
			if (resourceBundleKey == null) {
				caller = (caller instanceof Class ? (Class<?>) caller : caller.getClass()).getSuperclass();
				packName = ((Class)caller).getPackage().getName();
				continue;
			}

			try {
				String input = resourceBundleKey.getString(key);
				// Example: "ctrl S; ctrl shift S" yields the tokens "ctrl S" and "ctrl shift S"
				// after trimming.
				StringTokenizer st = new StringTokenizer(input, ";");
				while (st.hasMoreTokens()) {
					String nextToken = st.nextToken();
					nextToken = nextToken.trim();
					nextToken = Localization.adjustmentsForKeyStroke(nextToken);
					ks = KeyStroke.getKeyStroke(nextToken);
					if (ks != null) {
					  tokens.addElement(ks);
					}
					else {
						// Tokens that do not parse are only logged at debug level and skipped.
						logger.debug("keyStroke null for "+nextToken);
					}
		
				}
				if (keyStrokes == null) {
					keyStrokes = tokens.isEmpty() ? new KeyStroke[] {ks} : tokens.toArray(new KeyStroke[tokens.size()]);
				}
				return keyStrokes;
			}
			catch (Exception e) {
				//nothing to do here: it was not found in that bundle
				caller = (caller instanceof Class ? (Class<?>) caller : caller.getClass()).getSuperclass();
				packName = ((Class)caller).getPackage().getName();
			}
		}	

		// Without a bundle entry the array holds the one default key stroke.
		keyStrokes = new KeyStroke[] {ks};

		//
		// Neither defined by customer resource bundle nor inherited bundles.
		// So return default value.
		logger.warn("Default value used for "+key);
		return keyStrokes;
	}

	/**
	 * Method localizeMenu as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has no icon passed over to be attached to the menu
	 * returned.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultLabel the defaultLabel
	 * @param defaultMnemonic the defaultMnemonic
	 * @param defaultTip the defaultTip
	 * @param defaultAccelerator the defaultAccelerator the string representation of the key stroke
	 * @param type the type of the LocalizedMenuText.
	 * @return the LocalizedMenuText object
	 */
	public static LocalizedMenuText localizeMenu(final Object caller, final String key,
			final String defaultLabel, final char defaultMnemonic,
			final String defaultTip, final String defaultAccelerator,
			final int type)
	{
		LocalizedMenuText lmt =
			localizeMenu(caller, key, defaultLabel, defaultMnemonic, defaultTip, defaultAccelerator,
					(ImageIcon) null, type);
		return lmt;
	}

	/**
	 * Method localizeMenu as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * This alternative has an image icon passed over to be attached to
	 * the menu returned.<br>
	 * @param aCaller the caller
	 * @param key the key id
	 * @param defaultLabel the defaultLabel
	 * @param defaultMnemonic the defaultMnemonic
	 * @param defaultTip the defaultTip
	 * @param defaultAccelerator the defaultAccelerator the string
	 * representation of the key stroke
	 * @param icon the ImageIcon used for a button
	 * @param type the type of the LocalizedMenuText.
	 * @return the LocalizedMenuText object
	 */
	public static LocalizedMenuText localizeMenu(final Object aCaller, final String key,
			final String defaultLabel, final char defaultMnemonic,
			final String defaultTip, final String defaultAccelerator,
			final ImageIcon icon, final int type)
	{
		Object caller = aCaller;
		if (caller == null) {
			throw new IllegalArgumentException(
					"Expected caller not null. Found null!"
					);
		}
		if (key == null) {
			throw new IllegalArgumentException(
					"Expected key not null. Found null!"
					);
		}

		Package pack =
			caller instanceof Class ? ((Class)caller).getPackage() : caller.getClass().getPackage();
		String packName = pack != null ? pack.getName() : "";

		String label = defaultLabel;
		char mnemonic = defaultMnemonic;
		String tip = defaultTip;
		// The default accelerator goes through the same adjustment as the resource values, so both
		// end up in one form.
		String accelerator = Localization.adjustmentsForKeyStroke(defaultAccelerator);
		boolean foundLabel = false;
		boolean foundMnemonic = false;
		boolean foundTip = false;
		boolean foundAccelerator = false;

		//
		// Get the customer override properties if defined by system property.
		Properties pr = getCustomerOverrideTexts();

		//
		// Check whether the customer override is required.
		if (useCustomerOverrideTexts && pr != null) {
			// Example: key file.open in package com.talriro.app with language de reads
			// com.talriro.app.menues.de.file.open plus .label, .mnemonic, .tip and .key.
			String prefix = packName+SUFFIX_MENUES+"."+language+"."+key;

			String res = pr.getProperty(prefix+SUFFIX_LABEL);
			if (res != null) {
				label = res;
				foundLabel = true;
			}
			res = pr.getProperty(prefix+SUFFIX_MNEMONIC);
			if (res != null) {
				// Only the first character of the mnemonic value is used.
				mnemonic = res.charAt(0);
				foundMnemonic = true;
			}
			res = pr.getProperty(prefix+SUFFIX_TIP);
			if (res != null) {
				tip = res;
				foundTip = true;
			}
			res = pr.getProperty(prefix+SUFFIX_ACCELERATOR);
			if (res != null) {
				accelerator = Localization.adjustmentsForKeyStroke(res);
				foundAccelerator = true;
			}
		}

		//
		// Return menu texts from resource bundles if defined there or inherited.
		while (packName.startsWith(PREFIX_TALRIRO)) {
			ResourceBundle resourceBundleMenues = getBundle(packName+SUFFIX_MENUES);
			if (resourceBundleMenues == null) {
				caller = (caller instanceof Class ? (Class<?>) caller : caller.getClass()).getSuperclass();
				packName = ((Class)caller).getPackage().getName();
				continue;
			}

			//
			// Check much as possible, but do not give up if one check failed
			// because maybe only single settings were adjusted.
			boolean supplied = false;
			if (!foundLabel) {
				try {
					label = resourceBundleMenues.getString(key+SUFFIX_LABEL);
					foundLabel = supplied = true;
				}
				catch (Exception e) {
					//ignore here, because the check may be successful later.
				}
			}
			if (!foundMnemonic) {
				try {
					mnemonic = resourceBundleMenues.getString(key+SUFFIX_MNEMONIC).charAt(0);
					foundMnemonic = supplied = true;
				}
				catch (Exception e) {
					//ignore here, because the check may be successful later.
				}
			}
			if (!foundTip) {
				try {
					tip = resourceBundleMenues.getString(key+SUFFIX_TIP);
					foundTip = supplied = true;
				}
				catch (Exception e) {
					//ignore here, because the check may be successful later.
				}
			}
			if (!foundAccelerator) {
				try {
					accelerator =
						Localization.adjustmentsForKeyStroke(resourceBundleMenues.getString(key+SUFFIX_ACCELERATOR));
					foundAccelerator = supplied = true;
				}
				catch (Exception e) {
					//ignore here, because the check may be successful later.
				}
			}
			// The first bundle that supplies any value ends the search. Fields it lacks keep their
			// override or default value and are not looked up further up. Overrides alone do not
			// end it.
			if (supplied) {
				return new LocalizedMenuText(label, mnemonic, tip, accelerator, icon, type);
			}

			// This bundle had none of the four values; continue with the superclass package.
			caller = (caller instanceof Class ? (Class<?>) caller : caller.getClass()).getSuperclass();
			packName = ((Class)caller).getPackage().getName();

		}

		//
		// Neither defined by customer resource bundle nor inherited bundles.
		// So return default value.
		logger.warn("Default value used for "+key);
		// Values taken from overrides above are kept here as well.
		return new LocalizedMenuText(label, mnemonic, tip, accelerator, icon, type);
	}

	/**
	 * Method localizeMenu as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultLocalizedMenu the LocalizedMenuText as default.
	 * @return the JMenuItem created from the localized values, if there
	 * exists a translation for one or many of these properties.<br>
	 * Otherwise the default values will be used.
	 */
	public static JMenuItem localizeMenu(final Object caller, final String key,
			final LocalizedMenuText defaultLocalizedMenu)
	{
		// defaultLocalizedMenu must not be null. Its values serve as defaults, and its icon and
		// type are passed through unchanged.
		LocalizedMenuText lmt =
			localizeMenu(caller, key, defaultLocalizedMenu.getLabel(), defaultLocalizedMenu.getMnemonic(),
					defaultLocalizedMenu.getToolTip(), defaultLocalizedMenu.getAccelerator(),
					defaultLocalizedMenu.getIcon(), defaultLocalizedMenu.getType());
		return lmt.createLocalizedMenu();
	}

	/**
	 * Method localizeButton as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultLocalizedMenu the LocalizedMenuText as default.
	 * @return the AbstractButton created from the localized values, if there
	 * exists a translation for one or many of these properties.<br>
	 * Otherwise the default values will be used.
	 */
	public static AbstractButton localizeButton(final Object caller, 
			final String key, final LocalizedMenuText defaultLocalizedMenu) {
		LocalizedMenuText lmt =
			localizeMenu(caller, key, defaultLocalizedMenu.getLabel(), defaultLocalizedMenu.getMnemonic(),
					defaultLocalizedMenu.getToolTip(), defaultLocalizedMenu.getAccelerator(),
					defaultLocalizedMenu.getIcon(), defaultLocalizedMenu.getType());
		return lmt.createLocalizedButton();
	}

	/**
	 * Method localizeButton as used by all classes as a unique low level entry
	 * for the localization on run-time.<br>
	 * 
	 * Beware: This method will change the settings of the AbstractButton.
	 *  
	 * @param caller the caller
	 * @param key the key id
	 * @param defaultLocalizedMenu the LocalizedMenuText as default.
	 * @param aButton the AbstractButton instance to be localized.
	 */
	public static void localizeButton(final Object caller, final String key,
			final LocalizedMenuText defaultLocalizedMenu, final AbstractButton aButton)
		{
		LocalizedMenuText lmt =
			localizeMenu(caller, key, defaultLocalizedMenu.getLabel(), defaultLocalizedMenu.getMnemonic(),
					defaultLocalizedMenu.getToolTip(), defaultLocalizedMenu.getAccelerator(),
					defaultLocalizedMenu.getIcon(), defaultLocalizedMenu.getType());
		// lmt is never null here. A null button makes this call a lookup without any effect.
		if (lmt != null && aButton != null) {
			// The accelerator is not applied, since AbstractButton has no accelerator property.
			aButton.setText(lmt.getLabel());
			aButton.setMnemonic(lmt.getMnemonic());
			aButton.setToolTipText(lmt.getToolTip());
			aButton.setIcon(lmt.getIcon());
		}
		return;
	}

	/**
	 * Apply the given customer override texts instead of
	 * getting that by system property.
	 * @param texts Properties to be applied for customer override.
	 */
	public static void applyCustomerOverrideTexts(final Properties texts) {

		//
		// Set the correct language.
		useCustomerOverrideTexts = true;
		// The language is fixed at this call, so a later change of the default locale does not
		// change which override keys are read.
		language = getLocale().getLanguage();
		
		//
		// Set the given custom override text.
		customerOverrideTexts = texts;
		
		// Passing null leaves nothing registered, so the next lookup tries the file named by the
		// system property again.
		return;
	}

	/**
	 * Get the properties instance used for customer override texts.
	 * If none is registered yet, it is loaded from the file named
	 * by the system property for customer texts, if that is set.
	 * @return the registered properties or null.
	 */
	private static Properties getCustomerOverrideTexts() {
		//
		// Load the customer override properties if defined by system property.
		if (customerOverrideTexts == null) {
			// The property value is used as a file name.
			String customerTextsUrl = System.getProperty(CUSTOMER_TEXT_PROPERTIES);
			// The language is refreshed on every call as long as no Properties instance is
			// registered.
			language = getLocale().getLanguage();
			if (customerTextsUrl != null) {
				// The instance is registered before loading. A failed load therefore leaves an
				// empty set in place with overrides switched off, and the file is not tried again.
				customerOverrideTexts = new Properties();
				try {
					FileInputStream in = new FileInputStream(customerTextsUrl);
					try {
						customerOverrideTexts.load(in);
					} finally {
						in.close();
					}
					useCustomerOverrideTexts = true;
				}
				catch (FileNotFoundException e) {
					useCustomerOverrideTexts = false;
				}
				catch (IOException e) {
					useCustomerOverrideTexts = false;
				}
			}
		}

		// Null when neither the system property nor applyCustomerOverrideTexts supplied texts.
		return customerOverrideTexts;
	}

	/**
	 * @param baseName the baseName
	 * @return the ResourceBundle for baseName in the current Locale
	 */
	private static ResourceBundle getBundle(final String baseName) {
		//
		// Check whether the baseName has already its ResourceBundle
		// defined, and just get this.
		ResourceBundle resourceBundle = resBundleSet.get(baseName);
		
		//
		// Fetch a new ResourceBundle looked up for languages
		// and regions.
		if (resourceBundle == null) {
			// Found bundles are cached below per base name and never dropped, so a later change of
			// the default locale does not affect base names already looked up. Missing bundles are
			// not cached and are searched for again on every call.
			Locale l = Locale.getDefault();
			try {
				// ResourceBundle.getBundle(String) resolves against the default locale, so the
				// forced locale is made the default only for this call. The finally block restores
				// the previous default even when no bundle exists.
				if (FORCE_LANGUAGE_LOCALE != null) {
					Locale.setDefault(FORCE_LANGUAGE_LOCALE);
				}
				resourceBundle = ResourceBundle.getBundle(baseName);
			}
			catch (MissingResourceException e) {
				//
				// Here there is no ResourceBundle at all
				// and nothing further to do for this.
				return null;
			}
			finally {
				if (FORCE_LANGUAGE_LOCALE != null) {
					Locale.setDefault(l);
				}
			}

			//
			// Stored for next usage
			resBundleSet.put(baseName, resourceBundle);
		}
		
		//
		// the correct instance of ResourceBundle found
		return resourceBundle;
	}
}
