package com.talriro.utility;

import com.talriro.errcod.ErrorCode;

import java.util.Hashtable;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 *
 * TalriRo Class Loader
 *
 */

public class TalriRoClassLoader {
	private static Logger log4j = Logger.getLogger(TalriRoClassLoader.class);

    /*******************************************************************************************
     * Various class variables
     *******************************************************************************************/

    /** true if error presentation is desired. */
    private static boolean useErrorDisplay = false;

    /** Error dispay members */
    private static boolean displayError = false;
    /**
     * Resolved once when the class loads, in the locale active at that time.
     */
    private static final String ERRORHEADER =
        UtLocalization.getLocalization().getMessage("error_classloader");

    /**
     * One instance per class name, shared by all callers until clearInstanceCache. Failed loads
     * are not cached and are retried on every call.
     */
    private static Hashtable<String, Object> instanceCache = new Hashtable<String, Object>();

	/**
	 * Constructor for TalriRoClassLoader.
	 */
    private TalriRoClassLoader() {
    }

    /**
     *  Return an object instance for a specified class name
     *
     *  @param  aClassName Name of the class
     *  @return The class instance or <code>null</code> if the class was not loaded
     */
    public static Object  getInstanceFor (String aClassName) {
		if (log4j.isDebugEnabled()) {
			log4j.debug("Try to load and create instance 4 class: " +
			"<"+aClassName+">...\n");
		}

        try {
			// Try to extract class instance from cache
			Object instance;
			if(!instanceCache.containsKey(aClassName)) {
				// Needs an accessible no-argument constructor. The instance is created only on the
				// first request for this name.
				instance = Class.forName(aClassName).newInstance();
				instanceCache.put(aClassName, instance);
				if (log4j.isDebugEnabled()) {
					log4j.debug("instanceCache PUT " +
					"<"+aClassName+">...\n");
				}
				return instance;
			}
			// Instance was found in cache... It is OK and we return it...
			if (log4j.isDebugEnabled()) {
				log4j.debug("instanceCache HIT for " +
				"<"+aClassName+">...\n");
			}
			instance = instanceCache.get(aClassName);
			return instance;
        } catch (ClassNotFoundException e) {
            // The two flags act independently: useErrorDisplay shows the exception through errcod,
            // and displayError logs it. With both off, a failure only returns null.
            if (useErrorDisplay) {
                errcod.displayException (e, "", null, ERRORHEADER, null);
            }

            if (displayError) {
            	log4j.fatal("ERROR: talriRoClassLoader - Class "+
				             aClassName+" not found !");
            }

        } catch (IllegalAccessException iae) {
            if (useErrorDisplay) {
                errcod.displayException (iae, "", null, ERRORHEADER, null);
            }

            if (displayError) {
            	log4j.fatal("ERROR: talriRoClassLoader - Illegal Access "+
            					"loading <"+aClassName+"> !!!");
			}

        } catch (InstantiationException ie) {
            if (useErrorDisplay) {
                errcod.displayException (ie, "", null, ERRORHEADER, null);
            }

            if (displayError) {
            	log4j.fatal("ERROR: talriRoClassLoader - Cannot "+
            				"create instance for <"+aClassName+"> !!!");
            }

        }

        return null;
    }

    /**
     * Clears the instance cache.
     */
    public static void clearInstanceCache() {
    	// Later calls create new instances. Objects already handed out are unaffected.
    	instanceCache.clear();
    }

    /**
     *  Return a class for a specified class name
     *
     *  @param  aClassName Name of the class
     *  @return The class object or <code>null</code> if the class was not loaded
     */
    public static Class<?> getClassFor(String aClassName) {
		if (log4j.isDebugEnabled()) {
			log4j.debug("Try to load class: <"+aClassName+">...\n");
		}

        try {
            // Returns only the class; no instance is created or cached here.
            return Class.forName(aClassName);
        } catch (ClassNotFoundException e) {
            if (useErrorDisplay) {
                errcod.displayException(e, "", null, ERRORHEADER, null);
            }

            if (displayError) {
            	log4j.fatal("ERROR: talriRoClassLoader - Class "+
				               aClassName+" not found !");
			}
        }

        return null;
    }

    /*******************************************************************************************
     * Accessors
     *******************************************************************************************/

	/**
	 * Returns the useErrorDisplay.
	 * @return boolean
	 */
	public static boolean isUseErrorDisplay() {
		return useErrorDisplay;
	}

	/**
	 * Sets the useErrorDisplay.
	 * @param newUseErrorDisplay The useErrorDisplay to set
	 */
	public static void setUseErrorDisplay(boolean newUseErrorDisplay) {
		useErrorDisplay = newUseErrorDisplay;
	}

    /**
     * Sets whether load errors are logged.
     * @param newDisplayError The displayError to set
     */
    public static void setDisplayError(boolean newDisplayError) {
    	displayError = newDisplayError;
    }

    /**
     * @return true if load errors are logged
     */
    public static boolean isDisplayError() {
    	return displayError;
    }

    /*******************************************************************************************
     * Error codes and localization
     *******************************************************************************************/
    private static Locale loc = Locale.getDefault();
    /**
     * Static fields initialize in source order, so loc must stay declared above this line.
     */
    protected static ErrorCode errcod = new ErrorCode(true, loc);
    /**
     * @return errcod
     */
    public static ErrorCode getErrorCode() {
        return errcod;
    }
}
