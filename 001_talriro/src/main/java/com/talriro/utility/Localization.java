/*
 * Loads five resource bundles (menues, messages, labels, basic, keys) under com.talriro.<package>
 * and answers text lookups from them. Lookups return either the key itself or a caller default
 * when anything fails. Both constructors switch the JVM default Locale while loading, because
 * ResourceBundle.getBundle(String) resolves against the default locale, and then restore it.
 * Accelerator definitions from the keys bundle are split on ';' and rewritten by
 * adjustmentsForKeyStroke into the form KeyStroke.getKeyStroke accepts. For display they are also
 * translated through the utility package's basic bundle.
 */
package com.talriro.utility;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.KeyStroke;

/**
 * Access to the menu, message, label, basic and key resource bundles of a package.
 * 
 */

public final class Localization {

	/**
	 * Modifier names are searched in upper case and written back in lower case, because
	 * KeyStroke.getKeyStroke expects lowercase modifiers such as "control".
	 */
	private static String SHIFT="SHIFT";

	private static String CONTROL="CONTROL";

	private static String ALT="ALT";

	/**
	 * Key names that replace the symbols '-', '+', '*' and '/'; they match KeyEvent VK_ names
	 * without the prefix.
	 */
	private static String MINUS="SUBTRACT";

	private static String PLUS="ADD";

	private static String ASTERISK="MULTIPLY";

	private static String SLASH="DIVIDE";

	/**
	 * Set once by a constructor and never replaced; llocale records the locale actually used for
	 * loading.
	 */
	private ResourceBundle resourceBundleMenue;
	private ResourceBundle resourceBundleMessages;
	private ResourceBundle resourceBundleLabels;
	private ResourceBundle resourceBundleBasic;
	private ResourceBundle resourceBundleKeys;
	private Locale llocale;

    /**
     * Always loads English, whatever the current default; the previous default is saved in l and
     * put back at the end.
     */
    public Localization(String package_n) {
	    Locale l = Locale.getDefault();
	    llocale = Locale.ENGLISH;
	    Locale.setDefault(llocale);
		this.resourceBundleMenue=ResourceBundle.getBundle("com.talriro."+package_n+".menues");
		this.resourceBundleMessages=ResourceBundle.getBundle("com.talriro."+package_n+".messages");
		this.resourceBundleLabels=ResourceBundle.getBundle("com.talriro."+package_n+".labels");
		this.resourceBundleBasic=ResourceBundle.getBundle("com.talriro."+package_n+".basic");
		// there keys file may not exists, if not, keys are taken from com.talriro.utility
	    try {
	        // The keys bundle is optional per package; when absent, the shared
	        // com.talriro.utility.keys bundle is used instead.
	        this.resourceBundleKeys=ResourceBundle.getBundle("com.talriro."+package_n+".keys");
	    } catch (MissingResourceException e) {
	        this.resourceBundleKeys=ResourceBundle.getBundle("com.talriro.utility.keys");
	    }
	    Locale.setDefault(l);
	}

	/**
	 * A non-null Localizer.FORCE_LANGUAGE_LOCALE overrides the locale argument.
	 */
	public Localization(String package_n, Locale locale) {
	    if (Localizer.FORCE_LANGUAGE_LOCALE==null){
	        llocale=locale;
	    }else{
	        llocale=Localizer.FORCE_LANGUAGE_LOCALE;
	    }
		Locale l = Locale.getDefault();
		Locale.setDefault(llocale);
		this.resourceBundleMenue=ResourceBundle.getBundle("com.talriro."+package_n+".menues");
		this.resourceBundleMessages=ResourceBundle.getBundle("com.talriro."+package_n+".messages");
		this.resourceBundleLabels=ResourceBundle.getBundle("com.talriro."+package_n+".labels");
		this.resourceBundleBasic=ResourceBundle.getBundle("com.talriro."+package_n+".basic");
		// there keys file may not exists, if not, keys are taken from com.talriro.utility
		try {
		    this.resourceBundleKeys=ResourceBundle.getBundle("com.talriro."+package_n+".keys");
		} catch (MissingResourceException e) {
		    this.resourceBundleKeys=ResourceBundle.getBundle("com.talriro.utility.keys");
		}
		Locale.setDefault(l);
	}

	protected ResourceBundle getMenuBundle() {
		return resourceBundleMenue;
	}

	protected ResourceBundle getLabelsBundle() {
		return resourceBundleLabels;
	}

	protected ResourceBundle getBasicBundle() {
		return resourceBundleBasic;
	}

	protected ResourceBundle getMessagesBundle() {
		return resourceBundleMessages;
	}

	protected ResourceBundle getKeysBundle() {
		return resourceBundleKeys;
	}

	/**
	 * This may be the forced locale rather than the one passed in.
	 */
	public Locale getLocale() {
		return llocale;
	}

	/** to be used to
	 *  get key specific texts
	 * @param key
	 * @return translated content of the given key
	 */
	public String getBasicText( String key ) {
		// Any failure, such as a missing key, a null key or a non-string value, makes the key
		// itself the result, so callers always get some text.
		try {
			return getBasicBundle().getString( key );
		} catch ( Exception e ) {
			return key;
		}
	}

	public String getBasicText( String key, String strDefault ) {
		try {
			return getBasicBundle().getString( key );
		} catch ( Exception e ) {
			return strDefault;
		}
	}

	/**
	 * 	to be used to
	 *  get key specific texts
	 * @param key
	 * @return
	 */
	public String getLabel( String key ) {
		try {
			return getLabelsBundle().getString( key );
		} catch ( Exception e ) {
			return key;
		}
	}

	public String getLabel( String key, String strDefault ) {
		try {
			return getLabelsBundle().getString( key );
		} catch ( Exception e ) {
			return strDefault;
		}
	}

	/**
	 *  to be used to
	 *  get key specific texts
	 * @param key
	 * @return
	 */
	public String getMenuLabel( String key ) {
		// Menu entries are stored with suffixes: for key "file" this reads "file.label", getTip
		// reads "file.tip" and getMnemonic reads "file.mnemo".
		try {
			return getMenuBundle().getString( key + ".label" );
		} catch ( Exception e ) {
			return key;
		}
	}

	public String getMenuLabel( String key, String strDefault ) {
		try {
			return getMenuBundle().getString( key + ".label" );
		} catch ( Exception e ) {
			return strDefault;
		}
	}

	/**
	 *  to be used to
	 *  get key specific texts
	 * @param key
	 * @return
	 */
	public String getTip( String key ) {
		try {
			return getMenuBundle().getString( key + ".tip" );
		} catch ( Exception e ) {
			return key;
		}
	}

	public String getTip( String key, String strDefault ) {
		try {
			return getMenuBundle().getString( key + ".tip" );
		} catch ( Exception e ) {
			return strDefault;
		}
	}

	/**
	 * 	to be used to
	 *  get key specific texts
	 * @param key
	 * @return
	 */
	public char getMnemonic( String key ) {
		// Takes the first character of the stored value; an empty value also throws inside the try
		// and falls back to the key's first character, which itself throws if the key is empty.
		try {
			return getMenuBundle().getString( key + ".mnemo" ).charAt( 0 );
		} catch ( Exception e ) {
			return key.charAt( 0 );
		}
	}

	public char getMnemonic( String key, char cMne ) {
		try {
			return getMenuBundle().getString( key + ".mnemo" ).charAt( 0 );
		} catch ( Exception e ) {
			return cMne;
		}
	}

	/**
	 * 	to be used to
	 *  get key specific texts
	 * @param key
	 * @return
	 */
	public String getMessage( String key ) {
		try {
			return getMessagesBundle().getString( key );
		} catch ( Exception e ) {
			return key;
		}
	}

	public String getMessage( String key, String strDefault ) {
		try {
			return getMessagesBundle().getString( key );
		} catch ( Exception e ) {
			return strDefault;
		}
	}

	/**
	 * 	to be used to
	 *  get formatted messages
	 * @param key
	 * @return
	 */
	public String getFormattedMessage( String key, Object[] args ) {
		// The stored pattern is filled by MessageFormat: "Saved {0} files" with args {3} gives
		// "Saved 3 files"; a lookup or format error returns the key.
		try {
			String mesg = getMessagesBundle().getString( key );
			return MessageFormat.format( mesg, args );
		} catch ( Exception e ) {
			return key;
		}
	}

	public String getFormattedMessage( String key, Object[] args, String strDefault ) {
		try {
			String mesg = getMessagesBundle().getString( key );
			return MessageFormat.format( mesg, args );
		} catch ( Exception e ) {
			return strDefault;
		}
	}

	/**
	 * Package-private static so LocalizedMenuText can reuse it. Only the first occurrence of each
	 * name or symbol is replaced, and tokens are expected to be space-separated: "Control -"
	 * becomes "CONTROL -", then "control -", then "control SUBTRACT".
	 */
	static String adjustmentsForKeyStroke( String aString ) {
		String s = aString;
		StringBuffer buffer = null;

		s = s.toUpperCase();

		int idx = s.indexOf( SHIFT );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + SHIFT.length(), SHIFT.toLowerCase() );
			s = buffer.toString();
		}
		idx = s.indexOf( CONTROL );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + CONTROL.length(), CONTROL.toLowerCase() );
			s = buffer.toString();
		}
		idx = s.indexOf( ALT );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + ALT.length(), ALT.toLowerCase() );
			s = buffer.toString();
		}
		// Symbol replacements insert only letters, so a later symbol check never matches text
		// inserted by an earlier one.
		idx = s.indexOf( "+" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "+".length(), PLUS );
			s = buffer.toString();
		}
		idx = s.indexOf( "-" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "-".length(), MINUS );
			s = buffer.toString();
		}
		idx = s.indexOf( "*" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "*".length(), ASTERISK );
			s = buffer.toString();
		}
		idx = s.indexOf( "/" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "/".length(), SLASH );
			s = buffer.toString();
		}
		return s;
	}

	/**
	 * Receives tokens already passed through adjustmentsForKeyStroke, upper-cases them again and
	 * swaps modifier and special key names for display text. A name missing from the utility basic
	 * bundle throws MissingResourceException out to the caller.
	 */
	private String adjustmentsForKeyStringAccelerator( String aString ) {

		String s = aString;
		// Built on every call with the English constructor, so display names come from the utility
		// package's English basic bundle, not this instance's locale.
		Localization loc = new Localization( "utility" );
		int idx = 0;

		StringBuffer buffer = null;
		s = s.toUpperCase();
		idx = s.indexOf( CONTROL );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + CONTROL.length(), loc.getBasicBundle().getString( CONTROL ) );
			s = buffer.toString();
		}
		idx = s.indexOf( SHIFT );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + SHIFT.length(), loc.getBasicBundle().getString( SHIFT ) );
			s = buffer.toString();
		}
		idx = s.indexOf( ALT );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + ALT.length(), loc.getBasicBundle().getString( ALT ) );
			s = buffer.toString();
		}

		idx = s.indexOf( "DELETE" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "DELETE".length(), loc.getBasicBundle().getString( "DELETE" ) );
			s = buffer.toString();
		}
		idx = s.indexOf( "HOME" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "HOME".length(), loc.getBasicBundle().getString( "HOME" ) );
			s = buffer.toString();
		}
		idx = s.indexOf( "END" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "END".length(), loc.getBasicBundle().getString( "END" ) );
			s = buffer.toString();
		}
		idx = s.indexOf( "PAGE_UP" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "PAGE_UP".length(), loc.getBasicBundle().getString( "PAGE_UP" ) );
			s = buffer.toString();
		}
		idx = s.indexOf( "PAGE_DOWN" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "PAGE_DOWN".length(), loc.getBasicBundle().getString( "PAGE_DOWN" ) );
			s = buffer.toString();
		}
		idx = s.indexOf( "PRINTSCREEN" );
		if ( idx > -1 ) {
			buffer = new StringBuffer( s );
			buffer.replace( idx, idx + "PRINTSCREEN".length(), loc.getBasicBundle().getString( "PRINTSCREEN" ) );
			s = buffer.toString();
		}
		return s;
	}

	/**
	 * The key must exist in the keys bundle, or MissingResourceException propagates. For example,
	 * "control S; control -" yields two strokes. Tokens that KeyStroke.getKeyStroke cannot parse
	 * return null and are silently dropped, so the array may be empty.
	 */
	public KeyStroke[] getAccelerators( String key ) {
		String input = resourceBundleKeys.getString( key );
		String nextToken = null;
		Vector<KeyStroke> tokens = new Vector<>();
		StringTokenizer st = new StringTokenizer( input, ";" );
		KeyStroke ks = null;
		KeyStroke[] keyStrokes;
		while ( st.hasMoreTokens() ) {
			nextToken = st.nextToken();
			nextToken = nextToken.trim();
			nextToken = adjustmentsForKeyStroke( nextToken );
			ks = KeyStroke.getKeyStroke( nextToken );
			if ( ks != null ) {
				tokens.addElement( ks );
			}
		}
		keyStrokes = new KeyStroke[tokens.size()];
		tokens.toArray(keyStrokes);
		return keyStrokes;
	}

	/**
	 * Falls back to a one-element array holding ksDefault when the key is missing or no token
	 * parses; other exceptions, such as from a null key, still propagate.
	 */
	public KeyStroke[] getAccelerators( String key, KeyStroke ksDefault ) {
		KeyStroke[] keyStrokes = null;
		try {
			keyStrokes = getAccelerators( key );
			if ( keyStrokes.length == 0 ) {
				keyStrokes = new KeyStroke[]{ ksDefault };
			}
		} catch ( MissingResourceException e ) {
			keyStrokes = new KeyStroke[]{ ksDefault };
		}
		return keyStrokes;
	}

	/**
	 * Uses the same parse as getAccelerators only as a filter, so the returned texts correspond to
	 * the tokens getAccelerators would turn into strokes.
	 */
	public String[] getStringAccelerators( String key ) {
		String input = resourceBundleKeys.getString( key );
		String nextToken = null;
		Vector<String> tokens = new Vector<>();
		StringTokenizer st = new StringTokenizer( input, ";" );
		KeyStroke ks = null;
		String[] strAccelerators;
		while ( st.hasMoreTokens() ) {
			nextToken = st.nextToken();
			nextToken = nextToken.trim();
			nextToken = adjustmentsForKeyStroke( nextToken );
			ks = KeyStroke.getKeyStroke( nextToken );
			if ( ks != null ) {
				// Only tokens that parsed are translated for display, so unparseable entries never
				// reach the basic-bundle lookups.
				nextToken = adjustmentsForKeyStringAccelerator( nextToken );
				tokens.addElement( nextToken );
			}
		}
		strAccelerators = new String[tokens.size()];
		tokens.toArray(strAccelerators);
		return strAccelerators;
	}

	/**
	 * Also catches MissingResourceException thrown by the display translation, not just by a
	 * missing key, and returns the default in both cases.
	 */
	public String[] getStringAccelerators( String key, String strDefault ) {
		String[] strAccelerators = null;
		try {
			strAccelerators = getStringAccelerators( key );
			if ( strAccelerators.length == 0 ) {
				strAccelerators = new String[]{ strDefault };
			}
		} catch ( MissingResourceException e ) {
			strAccelerators = new String[]{ strDefault };
		}
		return strAccelerators;
	}

}
