/*
 * Feeds CamCSVParser a semicolon-separated text with blank lines and a quoted field spanning two
 * lines, and reads it with getLine, one String[] per record, until getLine returns null.
 */
package com.talriro.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.Test;

/**
 * Reading CSV lines.
 */
public class CamCSVParserTests {

	@Test
	public void readsQuotedFieldsAcrossLinesAndSkipsEmptyLines() throws Exception {
		CamCSVParser parser = new CamCSVParser(new BufferedReader(new StringReader(
				"\n\na;\"b;\"\"c\"\"\";;d\n\n1;\"two\nlines\";3\n")));
		String[] first = parser.getLine();
		// Quoted fields keep their surrounding and doubled quotes;
		// CamStringDecorator.eliminateEscapeAndQuote strips them afterwards.
		assertArrayEquals(new String[] { "a", "\"b;\"\"c\"\"\"", "", "d" }, first);
		assertEquals("b;\"c\"", CamStringDecorator.eliminateEscapeAndQuote(first[1]));
		assertArrayEquals(new String[] { "1", "\"two\nlines\"", "3" }, parser.getLine());
		assertNull(parser.getLine());
	}
}
