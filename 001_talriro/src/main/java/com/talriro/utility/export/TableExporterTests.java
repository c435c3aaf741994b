package com.talriro.utility.export;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import junitx.framework.FileAssert;

import org.apache.log4j.Logger;
import org.junit.Assert;
import org.junit.Test;

public final class TableExporterTests
{
	private static Logger log4j = Logger.getLogger (TableExporterTests.class);
	private static final String PATH = "tests/com/talriro/utility/export/";
	
	private CSVTableExporter tableExporter;
	
	@Test
	public void testExportedFile()
	{
		File expectedFile = new File (PATH + "expected.csv");
		File exportedFile = prepareExportedFile();
		
		// Compare the two files
		FileAssert.assertEquals("Format of the exported file not as expected", 
								expectedFile, exportedFile);
	}
	
	/**
	 * Export a bunch of Java data types to a file
	 * 
	 * @return a file containing the exported data in CSV format
	 */
	private File prepareExportedFile()
	{
		// Force the locale to en-US to make the test independent of the local
		// default locale settings
		Locale enUsLocale = Locale.US;
		// This changes the default locale for the whole JVM, including any tests that run later in
		// the same process.
		Locale.setDefault(enUsLocale);
		
		// The path is relative to the working directory, so the test must run from the project
		// root.
		File exportedFile = new File (PATH + "exported.csv");  
		PrintWriter pw = null;
		try
		{
			// Create a print writer writing to a file
			pw = new PrintWriter (exportedFile);
			// Create a table data model with which we can test the exporter
			ITableExportModel model = new TableExportModelTester ();
			// Create a table exporter of type CSV with the model above. Write
			// the table to the file
			tableExporter = new CSVTableExporter (pw, model);
			// The output is compared byte for byte with expected.csv, so any change to the test
			// data or to the encoding means regenerating that file.
			tableExporter.export();
		}
		catch (FileNotFoundException e)
		{
			String message = "Unable to create printWriter";
			log4j.warn(message, e);
			Assert.fail (message + e.toString());
		}
		catch (Exception e)
		{
			String message = "RuntimeException thrown by tableExporter";
			log4j.warn(message, e);
			Assert.fail (message + e.toString());			
		}
		finally
		{
			// The writer must be closed before the comparison, or unflushed output would be
			// missing from the file.
			if (pw != null)
			{
				pw.close();
			}
		}
		
		return exportedFile;
	}
		
	/**
	 * A simple table model implementation to test the table exporter
	 */
	private static class TableExportModelTester implements ITableExportModel
	{
		// An arbitrary date that is used as test date
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy,MMMMM,dd hh:mm:ss");
		Date date = new Date (314159600);
		/**
		 * This pattern contains commas, so the formatted string is quoted in the output.
		 */
		String formatedDateStr = sdf.format(date);
		
		Color color = Color.red;
		String string = "German umlauts are ÖÄÜß§öüä";
		
		Double pi = 3.141592653589793;
		Double huge = Double.MAX_VALUE;
		Double tiny = Double.MIN_VALUE;
		Double grouped = 123456.78;
		Float piF = 3.14159265358979f;
		
		Float hugeF = Float.MAX_VALUE;
		Float tinyF = Float.MIN_VALUE;
		Integer integer = 12345;
		
		Object[][] objectsToTest = 
		{
			// Single row of mixed data type			
			{date, null, color, piF, pi, integer, "", "\"hello, world\""},
				
			{date, formatedDateStr, string, tinyF, tiny, integer, "\"", "hello, world"},
		
			{null, formatedDateStr, null, hugeF, huge, integer, "'", "hello \n world"},
 			
			{null, null, null, null, grouped, null, "'quoted'", "hello world"},
		};
				
		int numberOfRows = 0;
		
		/* (non-Javadoc)
		 * @see com.talriro.utility.ITableExportModel#getColumnHeaders()
		 * Adapted for testing
		 */
		public String[] getColumnHeaders() 
		{
			// One entry spanning two lines because of the embedded \n. It is printed as is, not
			// re-encoded.
			String [] strs = {"\"Date\",\"Formatted\",\"Objects\",\"Float\",\"Double\"," +
						"\"Integer\",\"Ugly (\"\",')\n Stuff\""};
			return strs;
		}
	
		/* (non-Javadoc)
		 * @see com.talriro.utility.ITableExportModel#getHeaderLines()
		 * Adapted for testing
		 */
		public String[] getHeaderLines() 
		{
			String [] strs = {"Header Line 1", "Header Line 2 with ugly \" stuff"};
			return strs;
		}

		/* (non-Javadoc)
		 * @see com.talriro.utility.ITableExportModel#getRowValues()
		 */
		public Object[] getRowValues() throws Exception 
		{
			// Returns null after the four rows, which ends the exporter's loop.
			if (numberOfRows == objectsToTest.length)
			{
				return null;
			}
			
			return objectsToTest[numberOfRows++];
		}
	}
}
