/*
 * Checks how ErrorCode turns exceptions and error codes into texts. Each test builds an ErrorCode,
 * registers ListResourceBundle classes under category names with addCategory, and asserts the text
 * that getText or a display method returns. Texts serves the W categories, and Matrix with Parts
 * joins two categories into one line. Each shown category bundle carries the keys concat_string,
 * matrix and default, and its entries are keyed by one code or by codes joined with a dot.
 * TextCatcher takes the place of the option pane's UI, so a shown message can be read without a
 * window.
 */
package com.talriro.errcod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.utility.ExceptionWrapper;
import com.talriro.utility.exceptions.ServerException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ListResourceBundle;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicOptionPaneUI;

import org.junit.Test;

/**
 * Exceptions and error codes to texts through the default bundle and a category bundle.
 */
public class ErrorCodeTests {

	/** A category bundle as an application registers it with addCategory. */
	public static class Texts extends ListResourceBundle {
		@Override
		protected Object[][] getContents() {
			// Key 5.7 is looked up below key 5, and the section sign in its text takes the level-5
			// text: errcod 5 with ORDERS gives "Table ORDERS", so 5.7 reads "Table ORDERS is
			// locked".
			return new Object[][] {
				{ "concat_string", "" }, { "matrix", "" }, { "default", "" },
				{ "5", "Table {0}" }, { "5.7", "\u00a7 is locked" }, { "6", "_" },
				{ "8", "Row %% of {0}" }, { "8.1", "\u00a7first" },
			};
		}
	}

	private static ErrorCode errorCode() {
		// The first argument true turns on the default texts; the bare ErrorCode further down
		// passes false and gets no text for a Java exception.
		ErrorCode errorCode = new ErrorCode(true, Locale.ENGLISH);
		errorCode.addCategory("W", "com.talriro.errcod.ErrorCodeTests$Texts");
		// The same bundle is also registered under W_S1, so a ServerException from server S1
		// resolves to the same texts whichever of the two names the lookup uses.
		errorCode.addCategory("W_S1", "com.talriro.errcod.ErrorCodeTests$Texts");
		return errorCode;
	}

	/**
	 * Fills errcod, aplerr and a one-element aptext directly, so (5, 7, "ORDERS") selects entries
	 * 5 and 5.7 with ORDERS as argument {0}.
	 */
	private static ApplicationException applicationException(int errcod, int aplerr, String text) {
		ApplicationException ex = new ApplicationException();
		ex.errcod = errcod;
		ex.aplerr = aplerr;
		ex.aptext = new String[] { text };
		return ex;
	}

	@Test
	public void javaExceptionGetsTheDefaultText() {
		ErrorCode errorCode = new ErrorCode(true, Locale.ENGLISH);
		// A plain Java exception has no code, so the default text is used and its message x.txt is
		// filled in.
		assertEquals("Error: x.txt", errorCode.getText(new FileNotFoundException("x.txt"), "exc", null));
	}

	@Test
	public void applicationExceptionResolvesItsCodeInTheCategory() {
		ErrorCode errorCode = errorCode();
		ApplicationException ex = applicationException(5, 7, "ORDERS");
		assertEquals("Table ORDERS is locked", errorCode.getText(ex, "W", null));
		assertEquals("Table ORDERS is locked",
				errorCode.getText(new ExceptionWrapper(new ServerException(ex, "S1")), "W", null));
	}

	/** A matrix category M of the categories A (parts) and B (states). */
	public static class Matrix extends ListResourceBundle {
		@Override
		protected Object[][] getContents() {
			return new Object[][] { { "concat_string", "\" / \"" }, { "matrix", "A.B" }, { "default", "" } };
		}
	}

	public static class Parts extends ListResourceBundle {
		@Override
		protected Object[][] getContents() {
			return new Object[][] { { "concat_string", "" }, { "matrix", "" }, { "default", "" },
				{ "1", "Disk" }, { "3", "Disk %%1" }, { "2", "full" } };
		}
	}

	@Test
	public void textsByCodeFollowLevelsAppendsMatrixAndDefault() {
		ErrorCode errorCode = errorCode();
		errorCode.addCategory("M", "com.talriro.errcod.ErrorCodeTests$Matrix");
		errorCode.addCategory("A", "com.talriro.errcod.ErrorCodeTests$Parts");
		errorCode.addCategory("B", "com.talriro.errcod.ErrorCodeTests$Parts");
		assertEquals("Table T", errorCode.getText("W", 5, new Object[] { "T" }));
		// The int overload with -5 and 7 gives the same text as 5 and 7, while -5 passed as a
		// single Object key below is reported as unknown.
		assertEquals("Table T is locked", errorCode.getText("W", -5, 7, new Object[] { "T" }));
		// Keys given as strings: the %% in the level-8 text is filled from entry 8.1, and {0}
		// takes "4", which gives "Row first of 4".
		assertEquals("Row first of 4", errorCode.getText("W", new Object[] { "8", "1" }, new Object[] { "4" }));
		// An entry whose text is an underscore resolves to the empty string.
		assertEquals("", errorCode.getText("W", 6, null));
		assertEquals("Unknown error W.9", errorCode.getText("W", 9, null));
		assertEquals("Unknown error W.-5", errorCode.getText("W", (Object) Integer.valueOf(-5), null));
		// Matrix names the categories A.B, so code 1 is looked up in A ("Disk") and code 2 in B
		// ("full"), joined by the concat_string " / ".
		assertEquals("Disk / full", errorCode.getText("M", 1, 2, null));
		// Entry 3 of A is "Disk %%1", so B's text for code 2 fills the %%1 slot with no separator:
		// "Disk full".
		assertEquals("Disk full", errorCode.getText("M", 3, 2, null));
		// a placeholder past the keys given resolves to nothing
		assertEquals("Disk ", errorCode.getText("M", 3, null));
	}

	/**
	 * The timeout makes a lookup that keeps looping fail the test instead of hanging it.
	 */
	@Test(timeout = 10000)
	public void aDefaultCategoryWithoutADefaultTextEndsTheLookup() {
		ErrorCode errorCode = errorCode();
		// The default category's own default text is empty, so the lookup for the unknown code 9
		// stops there with "".
		errorCode.addCategory("default", "com.talriro.errcod.ErrorCodeTests$Texts");
		assertEquals("", errorCode.getText("W", 9, null));
	}

	@Test
	public void displaysWithoutAWindowReturnTheirText() {
		ErrorCode errorCode = errorCode();
		// With no GUI, displayException only resolves and returns the text it would show.
		errorCode.setShowGUI(false);
		JLabel parent = new JLabel();
		ApplicationException ex = applicationException(5, 7, "ORDERS");
		assertEquals("Table ORDERS is locked", errorCode.displayException(ex, "W", null, "t", parent));
		assertEquals("", errorCode.displayException(new ExceptionWrapper(new EmptyTextException()), "W", null, "t", parent));
		// without defaults a Java exception has no text; the extra lines still make one
		ErrorCode bare = new ErrorCode(false, Locale.ENGLISH);
		assertEquals(0, bare.displayRecoveringException(new FileNotFoundException("x"), "W", new String[] { "retry" }, "t",
				null, null));
	}

	/** Takes the text of the next option pane, in place of its window. */
	public static class TextCatcher extends BasicOptionPaneUI {
		/**
		 * Static, so that the message survives the exception that installUI throws and can be read
		 * in the test's catch block.
		 */
		static Object text;

		public static ComponentUI createUI(JComponent c) {
			return new TextCatcher();
		}

		@Override
		public void installUI(JComponent c) {
			text = ((JOptionPane) c).getMessage();
			// Throwing here stops the option pane before any window is made; the test expects
			// exactly this exception.
			throw new IllegalStateException("no window in a test");
		}
	}

	@Test
	public void aRecoveringExceptionShowsEachExtraLineOnItsOwn() {
		Object ui = UIManager.get("OptionPaneUI");
		// UIManager maps the OptionPaneUI class ID to a class name, and that name to the class
		// whose static createUI builds the UI, so both entries are needed.
		UIManager.put("OptionPaneUI", TextCatcher.class.getName());
		UIManager.put(TextCatcher.class.getName(), TextCatcher.class);
		try {
			new ErrorCode(true, Locale.ENGLISH).displayRecoveringException(new IOException("disk"), "exc",
					new String[] { "Retry?", null, "Or cancel." }, "t", new JLabel(), null);
			fail();
		} catch (IllegalStateException e) {
			// The extra lines follow the resolved text, one per line, and the null entry leaves no
			// empty line.
			assertEquals("Error: disk\nRetry?\nOr cancel.", TextCatcher.text);
		} finally {
			// Restores the old UI in finally, so later option panes in the same JVM get their
			// usual UI.
			UIManager.put("OptionPaneUI", ui);
		}
	}
}
