package com.talriro.utility.export;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * Exporting a table as tab-separated text.
 */
public class ASCIITableExporterTests {

	@Test
	public void headersAndRowsAreTabSeparated() throws Exception {
		final Object[][] rows = { { "x, y", 2 }, { "two\nlines", 3 }, { new Date(0L), 4 } };
		StringWriter text = new StringWriter();
		PrintWriter pw = new PrintWriter(text);
		new ASCIITableExporter(pw, new ITableExportModel() {
			int row;

			public String[] getHeaderLines() {
				return new String[] { "Sizes, all" };
			}

			public String[] getColumnHeaders() {
				return new String[] { "\"Name, long\",\"Size\"" };
			}

			public Object[] getRowValues() {
				return row < rows.length ? rows[row++] : null;
			}
		}).export();
		pw.flush();
		String n = System.lineSeparator();
		// a date is quoted only when its text needs it, as any value that is not a String
		String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(0L));
		assertEquals("Sizes\t all" + n + "\"Name, long\"\t\"Size\"" + n + "\"x, y\"\t2" + n + "\"two lines\"\t3" + n
				+ date + "\t4" + n, text.toString());
	}
}
