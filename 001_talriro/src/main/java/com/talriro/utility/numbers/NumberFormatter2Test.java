/*
 * Checks NumberFormatter2.shapeValue against fixed tables of expected strings at precisions 6, 3
 * and 1, under German and English default locales. It also checks getShortestStrings, which takes
 * its locale per call. Each table test hands parallel arrays of values and expected strings to
 * run. run sets the JVM default locale, formats each value and counts mismatches. The @After
 * method puts back the locale captured when the test instance was built, so the default changed by
 * one test does not carry into the next.
 */
package com.talriro.utility.numbers;

import com.talriro.utility.NumberFormatter2;
import com.talriro.utility.StringDouble;

import java.util.Locale;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class NumberFormatter2Test {
	private static Logger log4j = Logger.getLogger(NumberFormatter2Test.class);
	
	NumberFormatter2	nf2					= new NumberFormatter2();
	Double[]			valuesPrec6			= null;
	Double[]			valuesPrec3			= null;
	Double[]			valuesPrec1			= null;
	/**
	 * Read at construction, which JUnit does once per test method, so it holds the default from
	 * before that test changed it.
	 */
	Locale				defaultLocale		= Locale.getDefault();
	
	@Before
	public void initialize() {
		// Each array lists positive values, then their negatives in the same order, with a 0d in
		// each half. The expected tables mirror this with a leading minus, except that zero stays
		// "0" in both halves.
		valuesPrec6 = new Double[] { 1234.56d, 1e14, 2.13, 100001000000000d, .00012345678, 1e9, 99999999d,
				.001234567, 0.001, 0d, 12.3456, 123.456, 1234.56d, 1234.567d, 12345.64, 123456.7, .00099999999,
				.000999998, 6.543218e62, -1234.56d, -1e14, -2.13, -100001000000000d,
				-.00012345678, -1e9, -99999999d, -.001234567, -0.001, 0d, -12.3456, -123.456, -1234.56d, -1234.567d,
				-12345.64, -123456.7, -.00099999999, -.000999998, -6.543218e62 };
		valuesPrec3 = new Double[] { 1230d, 1e14, 2.13, 1.01e14, .00012378, 1e9, 99999999d, .001267, 0.001,
				0d, 12.6, 123.456, 1.56d, 1.567d, 12.64, 123.7, .00099999, .000998, 6.543218e62,
				-1230d, -1e14, -2.13, -1.01e14, -.00012378, -1e9, -99999999d, -.001267, -0.001, 0d, -12.6,
				-123.456, -1.56d, -1.567d, -12.64, -123.7, -.00099999, -.000998, -6.543218e62 };
		// This array has 20 entries against 38 in the others, so its expected tables must also
		// have 20. run bounds its loop by the expected array and indexes values with the same i.
		valuesPrec1 = new Double[] { 1670d, 1e14, 2.98, 1.01e14, 1e9, 99999999d, 0.001, 0d,
				.00099, 6.543218e62, -1670d, -1e14, -2.98, -1.01e14, -1e9, -99999999d,
				-0.001, 0d, -.00099, -6.543218e62 };
	}
	
	@Test
	public void testShortestStringsFollowTheLocaleOfEachCall() {
		// The decimal "0,000123" is 8 characters and the expected "1,23E-4" is 7, so the
		// scientific form wins as shortest.
		StringDouble[] german = { new StringDouble("0,000123", 0.000123) };
		StringDouble[] english = { new StringDouble("0.000123", 0.000123) };
		Assert.assertEquals("1,23E-4", NumberFormatter2.getShortestStrings(german, Locale.GERMAN)[0]);
		Assert.assertEquals("1.23E-4", NumberFormatter2.getShortestStrings(english, Locale.ENGLISH)[0]);
		// Country variants GERMANY and US follow the bare-language calls. The string values are
		// set back to their decimal forms before each of the two passes.
		for (int i = 0; i < 2; i++) {
			german[0].setStringValue("0,000123");
			english[0].setStringValue("0.000123");
			Assert.assertEquals("1,23E-4", NumberFormatter2.getShortestStrings(german, Locale.GERMANY)[0]);
			Assert.assertEquals("1.23E-4", NumberFormatter2.getShortestStrings(english, Locale.US)[0]);
		}
	}

	@Test
	public void testShapeValuePastTheLastBandGroupsFrom1E6On() {
		Locale.setDefault(Locale.ENGLISH);
		// With 3 digits, 1234.56 keeps all four integer digits with no separator. 1234567.5 is
		// rounded to a whole number and grouped as "1,234,568".
		Assert.assertEquals("1235", NumberFormatter2.shapeValue(1234.56, 3));
		Assert.assertEquals("1,234,568", NumberFormatter2.shapeValue(1234567.5, 3));
	}

	@Test
	public void testShapeValuePrec6German() {
		// Precision 6 pads to six significant digits: 2.13 gives "2,13000" and 0.001 gives
		// "0,00100000". 0.00099999999 would round to 0.001, yet it expects "1,00000E-3", so the
		// switch to scientific follows the unrounded value. 99999999 gives grouped "99.999.999",
		// while 1e9 gives "1,00000E9".
		String[] expectedStringsGerman6 = new String[] { new String("1234,56"), new String("1,00000E14"),
				new String("2,13000"), new String("1,00001E14"), new String("1,23457E-4"), new String("1,00000E9"),
				new String("99.999.999"), new String("0,00123457"), new String("0,00100000"), new String("0"),
				new String("12,3456"), new String("123,456"), new String("1234,56"), new String("1234,57"),
				new String("12345,6"), new String("123457"), new String("1,00000E-3"), new String("9,99998E-4"),
				new String("6,54322E62"), new String("-1234,56"), new String("-1,00000E14"), new String("-2,13000"),
				new String("-1,00001E14"), new String("-1,23457E-4"), new String("-1,00000E9"), new String("-99.999.999"),
				new String("-0,00123457"), new String("-0,00100000"), new String("0"), new String("-12,3456"),
				new String("-123,456"), new String("-1234,56"), new String("-1234,57"), new String("-12345,6"),
				new String("-123457"), new String("-1,00000E-3"), new String("-9,99998E-4"), new String("-6,54322E62") };
		run(valuesPrec6, expectedStringsGerman6, Locale.GERMAN, 6);
	}
	
	@Test
	public void testShapeValuePrec6English() {
		// Same values and rows as the German table; only the decimal and grouping marks swap,
		// comma for period.
		String[] expectedStringsEnglish6 = new String[] { new String("1234.56"), new String("1.00000E14"),
				new String("2.13000"), new String("1.00001E14"), new String("1.23457E-4"), new String("1.00000E9"),
				new String("99,999,999"), new String("0.00123457"), new String("0.00100000"), new String("0"),
				new String("12.3456"), new String("123.456"), new String("1234.56"), new String("1234.57"),
				new String("12345.6"), new String("123457"), new String("1.00000E-3"), new String("9.99998E-4"),
				new String("6.54322E62"), new String("-1234.56"), new String("-1.00000E14"), new String("-2.13000"),
				new String("-1.00001E14"), new String("-1.23457E-4"), new String("-1.00000E9"), new String("-99,999,999"),
				new String("-0.00123457"), new String("-0.00100000"), new String("0"), new String("-12.3456"),
				new String("-123.456"), new String("-1234.56"), new String("-1234.57"), new String("-12345.6"),
				new String("-123457"), new String("-1.00000E-3"), new String("-9.99998E-4"), new String("-6.54322E62") };
		run(valuesPrec6, expectedStringsEnglish6, Locale.ENGLISH, 6);
	}
	
	@Test
	public void testShapeValuePrec3German() {
		// At three digits, 123.456 gives "123" and 123.7 gives "124", dropping the fraction. 1.567
		// gives "1,57", and 1230 keeps its trailing zero as "1230".
		String[] expectedStringsGerman3 = new String[] { new String("1230"), new String("1,00E14"), new String("2,13"),
				new String("1,01E14"), new String("1,24E-4"), new String("1,00E9"), new String("99.999.999"),
				new String("0,00127"), new String("0,00100"), new String("0"), new String("12,6"), new String("123"),
				new String("1,56"), new String("1,57"), new String("12,6"), new String("124"), new String("1,00E-3"),
				new String("9,98E-4"), new String("6,54E62"), new String("-1230"), new String("-1,00E14"),
				new String("-2,13"), new String("-1,01E14"), new String("-1,24E-4"), new String("-1,00E9"),
				new String("-99.999.999"), new String("-0,00127"), new String("-0,00100"), new String("0"),
				new String("-12,6"), new String("-123"), new String("-1,56"), new String("-1,57"), new String("-12,6"),
				new String("-124"), new String("-1,00E-3"), new String("-9,98E-4"), new String("-6,54E62") };
		run(valuesPrec3, expectedStringsGerman3, Locale.GERMAN, 3);
	}
	
	@Test
	public void testShapeValuePrec3English() {
		String[] expectedStringsEnglish3 = new String[] { new String("1230"), new String("1.00E14"), new String("2.13"),
				new String("1.01E14"), new String("1.24E-4"), new String("1.00E9"), new String("99,999,999"),
				new String("0.00127"), new String("0.00100"), new String("0"), new String("12.6"), new String("123"),
				new String("1.56"), new String("1.57"), new String("12.6"), new String("124"), new String("1.00E-3"),
				new String("9.98E-4"), new String("6.54E62"), new String("-1230"), new String("-1.00E14"),
				new String("-2.13"), new String("-1.01E14"), new String("-1.24E-4"), new String("-1.00E9"),
				new String("-99,999,999"), new String("-0.00127"), new String("-0.00100"), new String("0"),
				new String("-12.6"), new String("-123"), new String("-1.56"), new String("-1.57"), new String("-12.6"),
				new String("-124"), new String("-1.00E-3"), new String("-9.98E-4"), new String("-6.54E62") };
		run(valuesPrec3, expectedStringsEnglish3, Locale.ENGLISH, 3);
	}
	
	@Test
	public void testShapeValuePrec1German() {
		// At one digit, 2.98 gives "3" and 6.543218e62 gives "7E62", rounded to one significant
		// digit. Yet 1670 stays "1670" and 99999999 stays grouped, and 0.00099 gives "1E-3" while
		// 0.001 stays "0,001".
		String[] expectedStringsGerman1 = new String[] { new String("1670"), new String("1E14"), new String("3"),
				new String("1E14"), new String("1E9"), new String("99.999.999"), new String("0,001"), new String("0"),
				new String("1E-3"), new String("7E62"), new String("-1670"), new String("-1E14"), new String("-3"),
				new String("-1E14"), new String("-1E9"), new String("-99.999.999"), new String("-0,001"), new String("0"),
				new String("-1E-3"), new String("-7E62") };
		run(valuesPrec1, expectedStringsGerman1, Locale.GERMAN, 1);
	}
	
	@Test
	public void testShapeValuePrec1English() {
		String[] expectedStringsEnglish1 = new String[] { new String("1670"), new String("1E14"), new String("3"),
				new String("1E14"), new String("1E9"), new String("99,999,999"), new String("0.001"), new String("0"),
				new String("1E-3"), new String("7E62"), new String("-1670"), new String("-1E14"), new String("-3"),
				new String("-1E14"), new String("-1E9"), new String("-99,999,999"), new String("-0.001"), new String("0"),
				new String("-1E-3"), new String("-7E62") };
		run(valuesPrec1, expectedStringsEnglish1, Locale.ENGLISH, 1);
	}
	
	/**
	 * Calls shapeValue twice per value, once for the log line and once for the comparison.
	 * Counting mismatches instead of failing on the first lets the log show every row before the
	 * single assert.
	 */
	private void run(Double[] values, String[] expectedStrings, Locale locale, int nbDigits) {
		int nbFalse = 0;
		// shapeValue takes no locale argument, so the default set here decides the separators in
		// every result.
		Locale.setDefault(locale);
		log4j.info("Locale: " + locale.toString() + "  digits=" + nbDigits);
		for (int i = 0; i < expectedStrings.length; i++) {
			log4j.info("[" + i + "]" + Double.toString(values[i]) + "\t" + expectedStrings[i] + "\t"
					+ NumberFormatter2.shapeValue(values[i], nbDigits) + "\n");
			if (!expectedStrings[i].equals(NumberFormatter2.shapeValue(values[i], nbDigits)))
				nbFalse++;
		}
		// nbFalse widens to long here, so assertEquals(long, long) is chosen against 0L.
		Assert.assertEquals(0L, nbFalse);
	}
	
	@After
	public void setDefaultLocale() {
		Locale.setDefault(defaultLocale);
	}
}
