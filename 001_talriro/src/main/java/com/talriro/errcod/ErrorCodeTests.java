package com.talriro.errcod;

import static org.junit.Assert.assertEquals;

import com.talriro.caps.exceptions.ApplicationException;
import com.talriro.utility.ExceptionWrapper;
import com.talriro.utility.exceptions.ServerException;

import java.io.FileNotFoundException;
import java.util.ListResourceBundle;
import java.util.Locale;

import org.junit.Test;

/**
 * Exceptions and error codes to texts through the default bundle and a category bundle.
 */
public class ErrorCodeTests {

	/** A category bundle as an application registers it with addCategory. */
	public static class Texts extends ListResourceBundle {
		@Override
		protected Object[][] getContents() {
			return new Object[][] {
				{ "concat_string", "" }, { "matrix", "" }, { "default", "" },
				{ "5", "Table {0}" }, { "5.7", "\u00a7 is locked" },
			};
		}
	}

	private static ErrorCode errorCode() {
		ErrorCode errorCode = new ErrorCode(true, Locale.ENGLISH);
		errorCode.addCategory("W", "com.talriro.errcod.ErrorCodeTests$Texts");
		errorCode.addCategory("W_S1", "com.talriro.errcod.ErrorCodeTests$Texts");
		return errorCode;
	}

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
}
