package com.talriro.errcod;

import com.talriro.caps.LocaleApplicationException;
import com.talriro.caps.exceptions.AlreadyExistsException;
import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.caps.exceptions.ApplicationWarningException;
import com.talriro.caps.exceptions.ChildExistsException;
import com.talriro.caps.exceptions.DefaultException;
import com.talriro.caps.exceptions.DoesNotExistException;
import com.talriro.caps.exceptions.InvalidParameterValueException;
import com.talriro.caps.exceptions.ParentNotFoundException;
import com.talriro.utility.ExceptionWrapper;
import com.talriro.utility.Localization;
import com.talriro.utility.TextUtilities;
import com.talriro.utility.exceptions.ServerException;

import java.awt.Component;
import java.awt.Cursor;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.TRANSIENT;

/**
 * Converts any Exception into a readable text message or displays this text
 * in a GUI message box.<br>
 * This class holds information about all categories of Exceptions/errors
 * defined in the application, together with the ResourceBundles defining the
 * texts.<br>
 * The main public function is {@link #displayException}. It gathers the
 * information of why the error occurred and shows a readable text message
 * to the user.
 */
public final class ErrorCode
{
	private static Logger log4j= Logger.getLogger(ErrorCode.class);
	/**
	 * Represents an error flag.
	 */
	public final static int ERROR          = 1;
	/**
	 * Represents a warning flag.
	 */
	public final static int WARNING        = 2;
	/**
	 * Represents a fatal exception flag.
	 */
	public final static int FATAL          = 3;


	//  used to cache ErrorRessourceBundle instances all together
	private Hashtable<String, ErrorRessourceBundle> hash = new Hashtable<String, ErrorRessourceBundle>();

	// the default error description ResourceBundle
	private ErrorRessourceBundle defaulterb;

	// locale used to load the bundles when no localization object is set
	private Locale defaultLocale;

	// control GUI display of messages
	private boolean showGUI= true;


	// hold the localization object
	private Localization localization;


	/**
	 * Most central class of the errorcode mechanism. Uses the JVM default locale.
	 * @param   loadDefaults   if true - the default errorcodes will automatically be loaded as a category.
	 */
	public ErrorCode(boolean loadDefaults)
	{
		// The JVM default locale is read once here, so later changes to it do not affect bundles
		// this instance loads.
		this(loadDefaults, Locale.getDefault());
	}

	/**
	 * Most central class of the errorcode mechanism.
	 *
	 * @param   loadDefaults    if true - the default error codes will automatically be loaded as a category.
	 * @param   defLocale       the locale used to load the bundles when no localization object is set.
	 */
	public ErrorCode(boolean loadDefaults, Locale defLocale)
	{
		defaultLocale = defLocale;

		// Without defaults, defaulterb stays null, so unresolved keys get no fallback text, and
		// displayErrorExitResume cannot read its button texts.
		if (loadDefaults)
			defaulterb = addCategory("default", "com.talriro.errcod.default");
	}

	/**
	 * Internal function. Used to store instances of ErrorRessourceBundles
	 */
	ErrorRessourceBundle getHash(String key)
	{
		return hash.get(key);
	}


	/**
	 * This sets the localization object to be used with the ErrorCode mechanism.
	 */
	public void setLocalization(Localization loc)
	{
		this.localization= loc;
	}


	/**
	 * This returns the currently used localization object that is used with the ErrorCode mechanism.
	 */
	public Localization getLocalization()
	{
		return this.localization;
	}


	/**
	 * Controls whether {@link #displayException} and {@link #displayRecoveringException}
	 * show a dialog when a parent component is given.
	 */
	public void setShowGUI(boolean show)
	{
		showGUI = show;
	}


	/**
	 * adds a category of error codes to the ErrorCode class.
	 * The error codes belonging to the given category are stored in the
	 * ResourceBundle with the given name.
	 */
	public ErrorRessourceBundle addCategory(String category, String resourceName)
	{
		// Store the current locale
		Locale oldLocale = Locale.getDefault();
		// set the locale of the JVM to the defined locale retrievable from the localization class
		Locale.setDefault((localization != null ? localization.getLocale() : defaultLocale ));
		// The JVM default locale is swapped around getBundle so the bundle is loaded for the
		// localization's locale, or defaultLocale if none is set. Set the localization before
		// adding categories; bundles already added keep their locale.
		ResourceBundle rb = ResourceBundle.getBundle(resourceName);
		// reset the locale
		Locale.setDefault(oldLocale);
		ErrorRessourceBundle erb = new ErrorRessourceBundle(category, rb, this);
		// A second category with the same name replaces the earlier bundle.
		hash.put(category, erb );
		return erb;
	}

	/**
	 * Called to resolve an error key with Objects, to a Stringvalue.
	 * Example: => "W", 1, 1 => xerror.1.1
	 * Unresolved keys are looked up in the default category with the category name as first key;
	 * unresolved keys of the default category itself stay unresolved.
	 * @param   category
	 * @param   keys
	 * @return  the resolved text or an empty String
	 */
	String resolve(String category, Object[] keys)
	{
		ErrorRessourceBundle rb = getHash(category);
		String result = "";
		if (rb != null)
			result= rb.resolve(keys);
		// A text of exactly "_" marks a deliberately empty entry and prevents the fallback to the
		// default category.
		if (result.equals("_"))
			result= "";
		else
			if (result.length() == 0 && defaulterb != null && !category.equals("default"))
			{
				// The category becomes the first key, e.g. "W" with keys "1","1" is looked up in
				// "default" as W.1.1.
				Object[] xkeys = new Object[keys.length + 1];
				xkeys[0]= category;
				for (int i = 1; i < xkeys.length; i++)
				{
					xkeys[i]= keys[i-1];
				}
				result = resolve("default", xkeys);
			}
		return result;
	}


	/**
	 * Called to generate error text from an error key with Objects,
	 * and fill up the gaps (MessageFormat placeholders like {0}) with the arguments.
	 *
	 * @param  category  String with the Category ("W" for a command) defining the whole code together with the keys
	 * @param  keys      Objects each defining a level/branch in the code tree. Example:  => "W", 1, 1 => xerror.1.1
	 * @param  arguments arguments to fill up the gap in the error text
	 * @return the error text or an empty String
	 */
	public String getText(String category, Object[] keys, Object[] arguments)
	{
		String result = resolve(category, keys);
		// Formatting is skipped for an empty text or null arguments, so quotes and braces then
		// come back unchanged.
		if (result.length() != 0 && arguments != null)
			result = MessageFormat.format(result, arguments);
		return result;
	}

	/**
	 * Called to generate an error text from a Java Exception or Server Exception object.
	 * @param   anException                  The exception caught
	 * @param   an_errcod_aplerr_cat		   optional error category - the server name is appended for server exceptions.
	 * @param   theArguments                 optional arguments used to fill up the gaps (if available) of the error text
	 * @return  The error text that could've been resolved, or null for an unresolved Java exception
	 */
	public String getText(Exception anException, String an_errcod_aplerr_cat, Object[] theArguments)
	{
		// All wrapper levels are unwrapped below, so nested ExceptionWrappers resolve to the
		// innermost exception.
		Object anEx = anException;
		// default category - before potentially modifying it
		String errcod_aplerr_cat = an_errcod_aplerr_cat;
		// default arguments
		Object[] arguments = theArguments;

		// unwrap the exception
		while (anEx instanceof ExceptionWrapper)
			anEx = ((ExceptionWrapper)anEx).getWrappedException();

		// A server exception changes the category, e.g. "W" from server "S1" becomes "W_S1", and
		// is replaced by the application exception it carries.
		if (anEx instanceof ServerException)
		{
			// if the exception is sent by a server then modify the category taking server name
			errcod_aplerr_cat = errcod_aplerr_cat + '_' + ((ServerException)anEx).getServerName();

			// unwrapped exception
			anEx = ((ServerException)anEx).getApplicationException();
		}

		String name = anEx.getClass().getName();
		// Only classes from the caps exceptions package or LocaleApplicationException are treated
		// as application errors. Everything else is looked up in category "exc" by its class name.
		if (!name.startsWith("com.talriro.caps.exceptions")
			 && !name.startsWith("com.talriro.caps.LocaleApplicationException"))
		{
			// It was no ApplicationException thrown by a server,
			// so it must be a Java Exception:
			String exclass = anEx.getClass().toString().substring(6);
			// Without arguments the exception message, or "" if null, becomes the only argument
			// {0}.
			if (arguments == null)
			{
				String mesg = ((Exception)anEx).getMessage();
				if (mesg == null)
					mesg = "";
				arguments= new Object[]{ mesg };
			}
			log4j.warn(((Exception)anEx).toString() +"\n"+((Exception)anEx).getMessage());
			// exclass is Class.toString() without its "class " prefix, e.g. "class
			// java.io.IOException" gives "java.io.IOException".
			String result = getText("exc", new Object[]{exclass}, arguments);
			if (result.length() != 0)
				return result;
			else
				return null;
		}

		// If no branch below matches, the lookup uses codes 0 and 0 with an empty text.
		String apltext= "";
		int errcod= 0;
		int aplerr= 0;

		// The first matching instanceof wins, so a class tested earlier takes precedence over any
		// superclass tested later.
		if (anEx instanceof DefaultException)
		{
			DefaultException ex = (DefaultException)anEx;
			// Only the first element of aptext is used.
			apltext = ex.aptext[0];
			errcod  = ex.errcod;
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof AlreadyExistsException)
		{
			AlreadyExistsException ex = (AlreadyExistsException)anEx;
			errcod  = ex.errcod;
			// This type always gets this fixed English text instead of its own.
			apltext = "This entry wasn't added or updated in the table";
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof ParentNotFoundException)
		{
			ParentNotFoundException ex = (ParentNotFoundException)anEx;
			apltext = ex.aptext[0];
			errcod  = ex.errcod;
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof ApplicationException)
		{
			ApplicationException ex = (ApplicationException)anEx;
			apltext = ex.aptext[0] ;
			errcod  = ex.errcod;
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof ApplicationWarningException)
		{
			ApplicationWarningException ex = (ApplicationWarningException)anEx;
			apltext = ex.aptext[0] ;
			errcod  = ex.errcod;
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof ChildExistsException)
		{
			ChildExistsException ex = (ChildExistsException)anEx;
			apltext = ex.aptext[0] ;
			errcod  = ex.errcod;
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof DoesNotExistException)
		{
			DoesNotExistException ex = (DoesNotExistException)anEx;
			apltext = ex.aptext[0] ;
			errcod  = ex.errcod;
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof InvalidParameterValueException)
		{
			InvalidParameterValueException ex = (InvalidParameterValueException)anEx;
			apltext = ex.aptext[0] ;
			errcod  = ex.errcod;
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof ParentNotFoundException)
		{
			ParentNotFoundException ex = (ParentNotFoundException)anEx;
			apltext = ex.aptext[0] ;
			errcod  = ex.errcod;
			aplerr  = ex.aplerr;
		}
		else if (anEx instanceof LocaleApplicationException)
		{
			LocaleApplicationException ex = (LocaleApplicationException)anEx;
			// The text comes from the localized message, but the codes come from the wrapped
			// application exception.
			apltext = ex.getLocalizedMessage();
			errcod  = ex.getAppex().errcod;
			aplerr  = ex.getAppex().aplerr;
		}
		// Explicit arguments take precedence; only without them is the exception text split into
		// arguments.
		if (arguments == null)
		{
			// if the apltext process came out null then try using an ampty string
			if (apltext == null) apltext= "";
			arguments = parseApltext(apltext);
		}
		log4j.warn(((Exception)anEx).toString()+"\n" +
				"Category: " + errcod_aplerr_cat + " ErrorCode: "+ errcod + " Apl.Err: "+ aplerr +" AplText: "+ apltext);
		// The key is category.errcod.aplerr with signs dropped, e.g. errcod -3 and aplerr 12 give
		// keys "3" and "12".
		return getText(errcod_aplerr_cat, errcod, aplerr, arguments);
	} // getText()



	/**
	 * Called when you want the description to be build by taking one
	 * integer as the descriptive key. Negative keys are used as positive.
	 * @param category    String with the Category ("W" for a command)
	 *                    defining the whole code together with the key
	 * @param lev_0          first descriptive key
	 * @param arguments   optional arguments use to gap-fill the description
	 *                    (if available).
	 * @return            the description or empty String if key/category wasn't found
	 *
	 */
	public String getText(String category, int lev_0, Object[] arguments)
	{
		// -5 and 5 give the same key "5". Integer.MIN_VALUE cannot be negated and stays
		// "-2147483648".
		lev_0 = (lev_0 < 0 ? -lev_0 : lev_0 );
		return getText(category, new Object[]{""+lev_0}, arguments);
	}


	/**
	 * Called when you want the description to be build by taking two
	 * integers as the descriptive keys. The keys search the hierarchical
	 * definition to the full depth and thus return the most fitting error
	 * description.
	 * @param category
	 * @param lev_0
	 * @param lev_1
	 * @param arguments   optional arguments use to gap-fill the description
	 *                    (if available).
	 * @return            the description or empty, if key/category word
	 *                    wasn't found
	 *
	 *
	 */
	public String getText(String category, int lev_0, int lev_1, Object[] arguments)
	{
		lev_0 = (lev_0 < 0 ? -lev_0 : lev_0 );
		lev_1 = (lev_1 < 0 ? -lev_1 : lev_1 );
		return getText(category, new Object[]{""+lev_0, ""+lev_1}, arguments);
	}


	/**
	 * Called when you want the description to be build by taking three
	 * integers as the descriptive keys. The keys search the hierarchical
	 * definition to the full depth and thus return the most fitting error
	 * description.
	 * @param category
	 * @param lev_0
	 * @param lev_1
	 * @param lev_2
	 * @param arguments   optional arguments use to gap-fill the description
	 *                    (if available).
	 * @return            the description or empty, if key/category word
	 *                    wasn't found
	 *
	 *
	 */
	public String getText(String category, int lev_0, int lev_1, int lev_2, Object[] arguments)
	{
		lev_0 = (lev_0 < 0 ? -lev_0 : lev_0 );
		lev_1 = (lev_1 < 0 ? -lev_1 : lev_1 );
		lev_2 = (lev_2 < 0 ? -lev_2 : lev_2 );
		return getText(category, new Object[]{Integer.toString(lev_0), Integer.toString(lev_1), Integer.toString(lev_2)}, arguments);
	}


	/**
	 * Displays an error text in a GUI dialog.
	 * @param  title    The title to be displayed
	 * @param  text     the text to be displayed as the error type text
	 * @param  parent   the parent Component (or null if no GUI)
	 */
   public void displayError(String title, String text, Component parent)
   {
   	JOptionPane.showMessageDialog(parent, text, title,  JOptionPane.ERROR_MESSAGE);
   }

   /**
	 * Displays an error text in a GUI dialog with user definable buttons.
	 * @param  title    The title to be displayed
	 * @param  text     the text to be displayed as the error type text
	 * @param  parent   the parent Component (or null if no GUI)
	 * @param  options  the choice list of the buttons, which may include any values, including{@link Component}s
	 *
	 * @return the return value is the button number pressed (first button has number 0, second button has number 1, etc... - <br>
	 * It will be JOptionPane.CLOSED_OPTION if the dialog window is closed without any of the options ( {@link JOptionPane#showOptionDialog})
	 */
   public int displayError(String title, String text, Component parent, Object[] options)
   {
		// Returns the index into options, or JOptionPane.CLOSED_OPTION (-1) if the dialog is
		// closed.
		int answer = JOptionPane.showOptionDialog(parent, text, title,
					JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
					null, options, null);
		return answer;
   }

	/**
	 * Displays a Resume/Exit confirm box - used for "dead connection" exceptions.
	 * Choosing Exit terminates the application.
	 * @param  title    The title to be displayed
	 * @param  text     the text to be displayed as the error type text
	 * @param  parent   the parent Component
	 */
   public void displayErrorExitResume(final String title, final String text, final Component parent)
   {
   	// Show the default cursor while the dialog is open
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		// Requires the default category to be loaded, and parent must not be null because of the
		// cursor calls.
		String strResume   = this.defaulterb.getString("button.resume");
		String strExit = this.defaulterb.getString("button.exit");

		// Change the button texts to Resume / Exit
		String strYes= (String)UIManager.get("OptionPane.yesButtonText");
		// UIManager is global, so every option pane shown meanwhile also gets these labels until
		// they are restored below.
		UIManager.put("OptionPane.yesButtonText", strResume);
		String strNo = (String)UIManager.get("OptionPane.noButtonText");
		UIManager.put("OptionPane.noButtonText",  strExit);

		// Display the box
		int nRet = JOptionPane.showConfirmDialog(parent, text, title,
					JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

		// Restore the old button texts
		UIManager.put("OptionPane.yesButtonText", strYes);
		UIManager.put("OptionPane.noButtonText",  strNo);

		// Exit if the user chose Exit
		if (nRet == JOptionPane.NO_OPTION)
			System.exit(0);

		// This is reached only on Resume, because Exit (NO_OPTION) has already ended the JVM with
		// status 0. The wait cursor is set whatever cursor was shown before.
		parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
   }

   /**
	 * Same as <CODE>getText</CODE>, but writes the Exception stack trace to stderr
	 * and shows a GUI message dialog (if parent was given).
	 * The title is translated if a localization object is set.
	 */
	public String displayException(Exception e, String errcod_aplerr_cat, Object[] arguments, String aTitle, Component parent)
   {
   	// Empty text exception do not display any text
		if (e instanceof EmptyTextException) return "";

		// Check if is wrapped
		if (e instanceof ExceptionWrapper)
		{
			// Only one wrapper level is checked for EmptyTextException here, while getText unwraps
			// all levels.
			Exception e1= ((ExceptionWrapper)e).getWrappedException();

			// Empty text exception do not display any text
			if (e1 instanceof EmptyTextException) return "";

			// The wrapped exception's stack trace is printed, not the wrapper's.
			e1.printStackTrace();
		}
		else
			e.printStackTrace();

		// The text is null for an unresolved Java exception and is returned and shown as such.
		// COMM_FAILURE and TRANSIENT are tested on e itself, so a wrapped one gets the plain error
		// box.
		String text= getText(e, errcod_aplerr_cat, arguments);

		// Translate the title
		String title= aTitle;
		// The title is used as a key for the localization object.
		if (localization!=null)
			title= localization.getBasicText(title);

		// If a component is given or not selected in parameter show the message
		if (parent != null && showGUI)
			if ((e instanceof COMM_FAILURE) || (e instanceof TRANSIENT))
				this.displayErrorExitResume(title, text, parent);
			else
				this.displayError(title, text, parent);

		return text;
   } // displayException


	/**
	 * Same as <CODE>getText</CODE>, but additional text can be added to the exception text.<br>
	 * The Exception stack trace is written to stderr.
	 * @param e
	 * @param errcod_aplerr_cat
	 * @param arguments  additional lines appended to the exception text
	 * @param aTitle
	 * @param parent
	 * @param options
	 * @return the button number pressed, or 0 if no dialog was shown
	 */
	public int displayRecoveringException(Exception e, String errcod_aplerr_cat, String[] arguments, String aTitle, Component parent, Object options[])
	{
		int answer= 0;

		// Empty text exception do not display any text
		if (e instanceof EmptyTextException) return answer;

		// Check if is wrapped
		if (e instanceof ExceptionWrapper)
		{
			Exception e1= ((ExceptionWrapper)e).getWrappedException();

			// Empty text exception do not display any text
			if (e1 instanceof EmptyTextException) return answer;

			e1.printStackTrace();
		}
		else
			e.printStackTrace();

		// The arguments are not used to format the text; they are appended as extra lines below.
		String text= getText(e, errcod_aplerr_cat, null);

		// Build the final text
		StringBuffer sb= new StringBuffer(text == null ? "" : text);
		// Each non-null line goes on a line of its own below the text; null entries are skipped.
		if (arguments != null)
			for (int i= 0; i<arguments.length; i++)
				if (arguments[i] != null)
				{
					if (sb.length() > 0)
						sb.append("\n");
					sb.append(arguments[i]);
				}

		// Translate the title
		String title= aTitle;
		if (localization != null)
			title= localization.getBasicText(title);

		// If a component is given or not selected in parameter show the message
		if (parent != null && showGUI)
			if (e instanceof COMM_FAILURE)
				this.displayErrorExitResume(title, sb.toString(), parent);
			else
				answer= this.displayError(title, sb.toString(), parent, options);

		// answer stays 0 when no dialog is shown or when the Resume/Exit box was used. Only
		// COMM_FAILURE selects that box here, not TRANSIENT.
		return answer;
	} // displayRecoveringException

	/**
	 * Same as <CODE>displayException</CODE>, but the title is taken from the given level.
	 */
	public String displayException(Exception e, String errcod_aplerr_cat, Object[] arguments, int level, Component parent)
   {
   	// Level 1 (ERROR) gives xerror and 2 (WARNING) gives xwarn; FATAL and any other value give
   	// xfatal.
   	String s_level= "xfatal";
		switch (level)
		{
			case ERROR : s_level= "xerror"; break;
			case WARNING : s_level= "xwarn";  break;
   	}

		// The title comes from the default category and is empty if the defaults were not loaded.
		String title = getText("default", new Object[]{s_level}, null);
		return displayException(e, errcod_aplerr_cat, arguments, title, parent);
   }

	/**
	 * Resolves the text for a code given by one key.
	 */
	public String getText(String category, Object o1, Object[] arguments)
	{
		// An Integer key selects this overload rather than the int one, so its sign is kept, e.g.
		// -5 gives key "-5".
		return getText(category, new Object[]{o1}, arguments);
	}

	/**
	 * Resolves the text for a code given by two keys.
	 */
	public String getText(String category, Object o1, Object o2, Object[] arguments)
	{
		return getText(category, new Object[]{o1,o2}, arguments);
	}


	/**
	 * Resolves the text for a code given by three keys.
	 */
	public String getText(String category, Object o1, Object o2, Object o3, Object[] arguments)
	{
		return getText(category, new Object[]{o1,o2,o3}, arguments);
	}

	/**
    * The arguments will be deduced from the aplText String...
    * Texts separated by '\u00f5' or '&' are split into several arguments,
    * otherwise the text is wrapped and shortened into a single argument.
    */
   protected Object[] parseApltext(String anAplText)
   {
   	// check if the message was already split
   	String apltext = anAplText;
		if ((-1 == apltext.indexOf('\u00f5')) && (-1 == apltext.indexOf('&')) )
		{
			// force the linebreaks on every 100 characters
			apltext = TextUtilities.wrapString2(apltext, 100);
			// The length is measured after wrapping, so inserted line breaks count. Texts up to
			// 403 characters are kept; longer ones become 400 plus "...", e.g. 404 becomes 403.
			if (apltext.length() > 403)
				apltext= apltext.substring(0,400) + "...";
			return new Object[]{ apltext };
		}
		else
		{
			// the appltext was already split
			StringTokenizer tok = new StringTokenizer(apltext,"\u00f5&");
			// StringTokenizer drops empty tokens, so "a&&b" gives two arguments, and later texts
			// shift to lower placeholders.
			int cnt = tok.countTokens();
			Object[] result = new Object[cnt];
			for (int i = 0; i < cnt; i++)
				result[i] = tok.nextToken();
			return result;
		}
	} // parseApltext

}  // End class ErrorCode
