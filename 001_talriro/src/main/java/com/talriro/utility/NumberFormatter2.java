package com.talriro.utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Static helpers that turn doubles into display strings. All state, including the formatter cache
 * and df, is static and shared by every caller.
 */
public class NumberFormatter2  {
	/* Static data members */
	private static final double MAX_LIMIT = 1e9d;
	/**
	 * Magnitudes below MIN_LIMIT or at least MAX_LIMIT are shown in scientific notation. 0.0005
	 * and 2.5e9 both are; 0.001 is not.
	 */
	private static final double MIN_LIMIT = 1e-3d;
	private static final String EXP = "E0";
	private static final String ZERO = "0";

	/**
	 * Keyed by pattern and locale. Entries are never removed.
	 */
	private static final Map<String,DecimalFormat> decimalFormatters = new HashMap<String,DecimalFormat>();

	/**
	 * shapeValue replaces this with a fresh default-locale instance on every call.
	 */
	private static DecimalFormat df = 	(DecimalFormat)NumberFormat.getInstance(Locale.getDefault());
	/**
	 * gets a array with shortest representations for each value, expressed
	 * either in decimal or in scientific format. However, no specific number
	 * of digits is wanted
	 */


	public static String[] getShortestStrings(StringDouble[] strDouble,
			Locale loc) {
		// Labels come back in input order and are also written into each StringDouble, so the
		// inputs change in place. An empty array gives an empty array.
		String[] labels = new String[strDouble.length];
		for (int i = 0; i < strDouble.length; i++) {
			// A null entry aborts the whole call, but entries before it have already been
			// rewritten.
			if (strDouble[i]==null || strDouble[i].getStringValue()==null) {
				throw new IllegalArgumentException("Expected strDouble and string representation not null. Found null!");
			}
			// is it double?
			StringBuffer str = null;
			// if NumberFormatException occurred, then text is not numeric
			try {
				// The formatted result is dropped; the call puts the "." formatter for loc into
				// the cache, where getExpAccuracy takes its symbols from. A
				// NumberFormatException, such as Integer.parseInt rejecting a digit group, keeps
				// the original text.
				makeDecimalFormat(strDouble[i], 0, loc);
				// return the shortest string
				str = getShortestString(strDouble[i], loc);
			} catch (NumberFormatException e) {
				// the shortest string is the original one
				str = new StringBuffer(strDouble[i].getStringValue());
			}
			labels[i] = str.toString();
			strDouble[i].setStringValue(str.toString());
		}
		return labels;
	}

	/**
	 * For the given strDouble which is to be string-fied, choose between the
	 * decimal representation and the scientific notation version
	 * 
	 * @param strDouble
	 * @param loc
	 */
	private static StringBuffer getShortestString(StringDouble strDouble,
			Locale loc) {
		// get decimal representation
		String strDec = strDouble.getStringValue();
		// get scientific notation representation
		String strExp = makeExpFormat(strDouble, loc);
		// decide between the two versions
		double d = strDouble.getDoubleValue();
		// The sign does not affect the choice: -5e-4 goes scientific just like 5e-4.
		d = Math.abs(d);

		StringBuffer strRet = new StringBuffer();

		// if number is smaller than 0.001 or at least 1E9 then
		// stringize it according to scientific notation
		if (d < MIN_LIMIT || d >= MAX_LIMIT) {
			// Zero is below MIN_LIMIT, so it lands here, and makeExpFormat has already turned it
			// into "0".
			strRet.append(strExp);
		} else {
			// The decimal branch keeps the StringDouble's own text unchanged; no formatting is
			// applied.
			strRet.append(strDec);
		}
		return strRet;
	}

	/**
	 * returns the decimal string representation of the StringDouble, with the
	 * number of digits specified and according to the local
	 * 
	 * @param strDouble
	 * @param noDigits
	 * @param loc
	 * @return
	 */
	private static String makeDecimalFormat(StringDouble strDouble,
			int noDigits, Locale loc) {
		// get the pattern
		String pattern = getDecimalPattern(noDigits);
		// instantiate the decimal formatter
		DecimalFormat formatter = getFormatter(pattern, loc);
		// format string value of this StringDouble
		String strNumber = formatter.format(strDouble.getDoubleValue());
		return strNumber;
	}

	/**
	 * returns the exponential string representation of the StringDouble, with
	 * the number of digits automatically computed and according to the local
	 * explicitly given
	 * 
	 * @param strDouble
	 * @param loc
	 * @return
	 */
	private static String makeExpFormat(StringDouble strDouble, Locale loc) {
		// get the format
		int accuracy = getExpAccuracy(strDouble, loc);
		// accuracy is the number of fraction digits in the mantissa. For "0.000123", accuracy 2
		// gives "0.00E0" and so 1.23E-4 with a '.' separator.
		String pattern = getExpPattern(accuracy);
		// instantiate the decimal formatter
		DecimalFormat formatter = getFormatter(pattern, loc);
		// format string value of this StringDouble
		String strValue = formatter.format(strDouble.getDoubleValue());
		// if number is 0, then use no format at all
		if (strDouble.getDoubleValue() == 0) {
			// Overrides the formatted zero so it is always "0".
			strValue = ZERO;
		}
		return strValue;
	}

	/**
	 * compute the number of decimal digits, given the string double
	 * representation
	 * 
	 * @param sd
	 * @param loc
	 */
	private static int getExpAccuracy(StringDouble sd, Locale loc) {
		// Separators come from the "." formatter of loc, the one getShortestStrings has cached.
		DecimalFormatSymbols symbols = getFormatter(getDecimalPattern(0), loc).getDecimalFormatSymbols();

		// get the relevant characters of the locale
		char decimalSeparator = symbols.getDecimalSeparator();
		char groupingSeparator = symbols.getGroupingSeparator();
		char minusSign = symbols.getMinusSign();

		// convert char to string
		String strGroupingSeparator = new String(new char[] { groupingSeparator });

		int accuracy = 0;
		// An empty string makes charAt(0) throw StringIndexOutOfBoundsException, which
		// getShortestStrings does not catch.
		String strRepr = sd.getStringValue();
		// check is sign is present
		if (strRepr.charAt(0) == minusSign) {
			strRepr = strRepr.substring(1);
		}

		// check if decimal separator is present
		int idxDecSymbol = strRepr.indexOf(decimalSeparator);

		// if it is not, search the largest integer which number of digits!=0

		if (idxDecSymbol == -1) {
			// search from left to right; move to next group of digits (e.g.
			// next group of thousands)
			// when number testNr!=0 has been found

			// if number is not multiple of 999, then search from left to
			// right
			// to first digit!=9, otherwise search first digit!=0
			boolean zeros = true;

			// Each group between grouping separators must parse as an int, or
			// NumberFormatException ends the whole calculation.
			StringTokenizer st = new StringTokenizer(strRepr,
					strGroupingSeparator, false);
			int testNr = 0;
			int noTokens = 0;
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				testNr = Integer.parseInt(token);
				// From the third group on, a group of 0 or 999 stops the scan; zeros records which
				// digit counts as trailing in the group before it.
				if (testNr == 0 && noTokens > 1) {
					zeros = true;
					break;
				}
				if (testNr == 999 && noTokens > 1) {
					zeros = false;
					break;
				}
				noTokens++;
			}
			st = new StringTokenizer(strRepr, strGroupingSeparator, false);
			// accuracy is the digits of every group before the last counted one, plus the index of
			// that group's last digit that is not a trailing zero (or nine). "1,234,000,000" stops
			// at the third group and gives 1 + 2 = 3, hence 1.234E9; "1,234,567,891" gives 1 + 3 +
			// 3 + 2 = 9.
			if (noTokens > 0) {
				for (int i = 0; i < noTokens; i++) {
					String token = st.nextToken();
					if (i < noTokens - 1) {
						// add to accuracy the length of the tokens not last
						accuracy += token.length();
						continue;
					}

					// in the last token search from the right for the first
					// digit that is not a trailing zero (or nine)
					else {
						// If that group holds only trailing digits, nothing is added and the sum
						// for the earlier groups is returned.
						for (int j = token.length() - 1; j >= 0; j--) {
							if ((zeros == true && token.charAt(j) != '0')
									|| (zeros == false && token.charAt(j) != '9')) {
								accuracy += j;
								return accuracy;
							}
						}
					}
				}
			}
		}
		// if it is found, then compute the difference with the digits up
		// to
		// each nonzero number
		else {
			// Assumes one digit before the separator, as in "0.000123"; the first two characters
			// are dropped whatever they are.
			strRepr = strRepr.substring(2); // skip 0 and decimal separator
			// Text such as "0.5" or "0." needs no fraction digits.
			if (strRepr.length() <= 1) {
				return accuracy;
			}
			char c = '0';
			int i = 0;
			while (i <= strRepr.length() - 1) {
				c = strRepr.charAt(i++);
				if (c != '0') {
					break;
				}
			}

			// if all digits are zero, then accuracy is 0

			if (i < strRepr.length()) {
				// Counts the digits after the first nonzero one: "000123" stops past '1' and gives
				// 2. If the first nonzero digit is the last one, or none exists, accuracy stays 0.
				accuracy = strRepr.length() - i;
			}
		}

		return accuracy;
	}

	/**
	 * utility to create formatters
	 * 
	 * @param pattern
	 * @param loc
	 * @return
	 */
	private static DecimalFormat getFormatter(String pattern, Locale loc) {
		// search first the hashtable with decimal formatters, by pattern and locale
		String key = pattern + '|' + loc;
		DecimalFormat formatter = (DecimalFormat) decimalFormatters
				.get(key);

		// if formatter has already been created, then get it from the hashtable
		if (formatter == null) {
			// no formatter, create another
			if (loc != null) {
				// A null loc falls back to the default locale.
				formatter = (DecimalFormat) NumberFormat.getInstance(loc);
			} else {
				formatter = (DecimalFormat) NumberFormat.getInstance();
			}

			// apply pattern
			formatter.applyPattern(pattern);
			decimalFormatters.put(key, formatter);
		}
		return formatter;
	}

	/**
	 * generate the decimal double pattern for the number given by noDigits
	 * 
	 * @param noDigits
	 * @return
	 */
	private static String getDecimalPattern(int noDigits) {
		// noDigits 0 gives "."; each further digit adds an optional '#'.
		StringBuffer pattern = new StringBuffer(35);
		pattern.append('.');
		for (int i = 0; i < noDigits; i++)
			pattern.append('#');
		return pattern.toString();
	}

	/**
	 * get scientific pattern specifying a number of fraction digits equal to
	 * accuracy e.g. 0 --> 0.E0 1 --> 0.0E0 etc
	 * 
	 * @param accuracy
	 * @return
	 */
	private static String getExpPattern(int accuracy) {
		StringBuffer pattern = new StringBuffer();
		pattern.append('0');
		pattern.append('.');
		for (int i = 0; i < accuracy; i++)
			pattern.append('0');
		pattern.append(EXP);
		return pattern.toString();
	}

	/**
	 * Take a double value and a precision. Return a string representation
	 * whose number of decimal places depends on the precision and on the
	 * magnitude of the value. If the number is an integer put no decimal
	 * places; from 1.0E6 on grouping separators are used. If the number is
	 * less than 1.0E-3 or not less than 1.0E9, use scientific notation with
	 * precision-1 fraction digits; a plus sign or leading zero of the exponent
	 * is omitted and zero is given as 0. The default locale is used.
	 *
	 *@param  dValue       the value to display
	 *@param  aPrecision   the maximum number of places to the right of the
	 *      decimal point
	 *@return              a string representation of the value
	 */
	public static String shapeValue(Double dValue, int aPrecision) {
		int precision = aPrecision;
		// Zero or negative precision is treated as 1.
		if (precision <= 0) {
			precision = 1;
		}
		df = (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());
		// A null dValue throws NullPointerException here.
		double value = dValue.doubleValue();
		Formatter formatter = new Formatter(Locale.getDefault());
		DecimalFormatSymbols decForSym = df.getDecimalFormatSymbols();
		// Same limits as MIN_LIMIT and MAX_LIMIT, written out.
		if (Math.abs(value) < MIN_LIMIT || Math.abs(value) >= MAX_LIMIT) {
			// Zero falls inside the scientific range and is returned as "0".
			if (value == 0)
				return ZERO;
			// Uses precision-1 fraction digits: precision 3 formats 12345678900 as "1.23E+10".
			String decimalPlaces = "%." + String.valueOf(precision - 1) + "E";
			String res = formatter.format(decimalPlaces, dValue.doubleValue()).toString();
			// New text should be set not only for decimal separator but for
			// exponent (E) as well
			res = res.replace('.', decForSym.getDecimalSeparator());
			// Order matters: "E+" goes first, so "1.5E+09" becomes "1.5E09" and then "1.5E9",
			// while "E-04" becomes "E-4". The exponent is never 0 in this range, so "E0" only
			// matches a leading zero.
			res = res.replace("E+", "E");
			res = res.replace("E0", "E");
			res = res.replace("E-0", "E-");

			return res;
		} else {
			int digitsAfterComma;
			// Here |value| < 1e9, so the int cast cannot overflow. Whole numbers get no decimals
			// and, from 1e6 on, grouping, e.g. "1,234,567" in an English locale.
			if (value - (int) value == 0) {
				digitsAfterComma = 0;
				if (Math.abs(value) >= 1e6) {
					return formatter.format("%,." + digitsAfterComma + "f",
							dValue.doubleValue()).toString();
					}
				else {
					return formatter.format("%." + digitsAfterComma + "f",
							dValue.doubleValue()).toString();
					}
				}

			double bound = MIN_LIMIT;
			// bound rises tenfold from 1e-3, and a value in [bound, 10*bound) gets precision - i
			// decimals, so larger magnitudes get fewer. Since i never exceeds precision, the count
			// is never negative.
			for (int i = (int) Math.log10(MIN_LIMIT) + 1; i <= precision; i++) {
				if (bound <= Math.abs(value)
						&& Math.abs(value) < 10 * bound) {
					digitsAfterComma = precision - i;
					if (Math.abs(value) >= 1e6) {
						return formatter.format("%,." + digitsAfterComma + "f", dValue.doubleValue()).toString();
						}
					else {
						return formatter.format("%." + digitsAfterComma + "f", dValue.doubleValue()).toString();
						}
					}
				bound = 10 * bound;
				}
			// Values beyond the loop's last band, such as 123.5 with precision 2, are rounded to
			// whole numbers, with grouping from 1e6 on.
			return formatter.format(Math.abs(value) >= 1e6 ? "%,.0f" : "%.0f", dValue.doubleValue()).toString();
		}

	}
}
