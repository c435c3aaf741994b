/*
 * Runs CSVTableImporter over a small CSV text with a test model. The importer first hands the
 * reader to readHeaderLines and readColumnHeaders, then passes each data row to readRowValues as
 * an Object[] with the quotes removed.
 */
package com.talriro.utility.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Importing a CSV file into a model.
 */
public class CSVTableImporterTests {

	/** Takes one header line and one line of column headers, then the rows. */
	static class Model implements ITableImportModel {
		/**
		 * Collects the raw lines read by both header methods, the header line first and then the
		 * column line.
		 */
		final List<String> headers = new ArrayList<String>();
		final List<Object[]> rows = new ArrayList<Object[]>();

		/**
		 * Each header method reads exactly one line, and what it leaves in the reader is what the
		 * importer reads as rows.
		 */
		public void readHeaderLines(BufferedReader reader) {
			readLine(reader);
		}

		public void readColumnHeaders(BufferedReader reader) {
			readLine(reader);
		}

		private void readLine(BufferedReader reader) {
			try {
				headers.add(reader.readLine());
			} catch (IOException e) {
				// The methods here declare no checked exception, so a read error is passed on
				// unchecked.
				throw new IllegalStateException(e);
			}
		}

		public void readRowValues(Object[] row) {
			rows.add(row);
		}
	}

	@Test
	public void rowsReachTheModelUnquoted() {
		Model model = new Model();
		new CSVTableImporter(new BufferedReader(new StringReader(
				"Export of today\n\"Name\",\"Size\"\n\"disk, large\",12\n\"say \"\"hi\"\"\",3\n")), model).importFile();
		assertEquals("Export of today", model.headers.get(0));
		assertEquals(2, model.rows.size());
		// The quotes are gone, a comma inside quotes stays in its field, and a number stays the
		// String "12".
		assertArrayEquals(new Object[] { "disk, large", "12" }, model.rows.get(0));
		// Doubled quotes inside a quoted field become one quote.
		assertArrayEquals(new Object[] { "say \"hi\"", "3" }, model.rows.get(1));
	}
}
