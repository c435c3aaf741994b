/*
 * Converts strings to and from CSV field form. encodeCSV doubles embedded quotes and a leading
 * apostrophe, then adds surrounding quotes either always or only when needed.
 * eliminateEscapeAndQuote undoes the quoting of a field read back from CSV.
 */
package com.talriro.utility;

public class CamStringDecorator {
	public static final int QUOTE_ALWAYS = 0; 
	public static final int QUOTE_IF_REQUIRED = 1;
	
	public CamStringDecorator() {
	}

	/**
	 * Strips the first and last characters of a quoted token and collapses each doubled quote; for
	 * example "a""b" gives a"b. The next search starts one past the quote that was kept, so """"
	 * gives a single quote.
	 */
	public static String eliminateEscapeAndQuote(String token) {
		if (token.length() == 0) {
			return token;
		}

		if (token.charAt(0) != '"') {
			return token;
		}

		if (token.length() == 1) {
			return "";
		}

		String tmpToken = token.substring(1, token.length() -  1);
		int index = -1;
		while (-1 != (index=tmpToken.indexOf("\"\"", index + 1)) ) {
			tmpToken = tmpToken.substring(0, index) + tmpToken.substring(index +  1);
		}

		return tmpToken;
	}

	public static String encodeCSV(String str, int quotingType, char separator) {
		if (str == null) {
			return "";
		}
		
		String adjustedStr = adjustExportedString(str);
		String quotedStr = quote(quotingType, adjustedStr, separator, false);

		return quotedStr;
	}

	private static  String adjustExportedString(String inputStr) {
		if (inputStr.isEmpty()) {
			return inputStr;
		}

		String outputStr1 = inputStr.replace("\"", "\"\"");

		char firstChar = inputStr.charAt(0);
		// replaceFirst doubles only the first apostrophe, which here is the leading one, so 'x
		// becomes ''x.
		String outputStr2 = (firstChar == '\'') ? outputStr1.replaceFirst("'", "''") : outputStr1;
		return outputStr2;
	}

	private static String quote(int quotingType, String inputStr, char separator, boolean useHTML) {
		String outputStr = inputStr;

		switch (quotingType) {
			case QUOTE_ALWAYS:
				outputStr = quoteString(inputStr);
				if (useHTML) {
					outputStr = outputStr.replace("\n", "<br>");
				}
				break;

			case QUOTE_IF_REQUIRED:

				if (useHTML) {
					if (inputStr.length() == 0) {
						outputStr = null;
					} else {
						outputStr = inputStr.replace("\n", "<br>");
					}
				} else {
					if (isToBeQuoted(inputStr, separator)) {
						outputStr = quoteString(inputStr);
					}
				}

				break;
				
			// Any other quotingType returns the adjusted string without quotes.
			default : break;
		}
		return outputStr;
  	}

	private static boolean isToBeQuoted(String str, char separator) {
		return str.indexOf(separator) > -1 || str.indexOf('\n') > -1 || str.indexOf('"') > -1
				|| str.indexOf('\r') > -1;
  	}

	private static String quoteString(String str) {
		return "\"" + str + "\"";
  	}
}
