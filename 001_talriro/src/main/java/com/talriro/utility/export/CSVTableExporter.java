package com.talriro.utility.export;

import com.talriro.utility.CamStringDecorator;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

/**
 * Writes header lines, then one line per row. Strings are always quoted, and other values are
 * quoted only when needed.
 */
public class CSVTableExporter extends TableExporter
{
	public CSVTableExporter (PrintWriter aPw, ITableExportModel aModel)
	{
		super(aPw, aModel);
	}
	
	/**
	 * Method export
	 * 
	 * Dump a table in CSV format
	 * @throws Exception 
	 */
	public void export() throws Exception 
	{
		super.export();

		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, 
														DateFormat.MEDIUM);
		
		Object[] row;
		// The model signals the end of the data by returning null. Each row is written as it is
		// fetched.
		while (null != (row = model.getRowValues())) 
		{
			for (int i = 0; i < row.length; i++) 
			{
				Object rowValue = row[i];		
				// A null value leaves the field empty, but its separator is still written, so
				// columns stay aligned.
				if (rowValue != null) 
				{
					// Values that were Strings in the row are always quoted (escapeAndQuoteString), other
					// values, dates included, only when required: mode 1. This matches the QuotingType
					// ordinals used in the tests.
					int quoteMode = CamStringDecorator.QUOTE_IF_REQUIRED;
					
					// the current value will be written in this block
					if (rowValue instanceof Date)
					{
						// The date uses the default locale, with a SHORT date and a MEDIUM time.
						rowValue = df.format((Date)rowValue);		
					}
					// End special cases
					
					// Encode string as required for the CSV format
					// All double quotes in the string are doubled and the string
					// gets surrounded with double quotes according to the quote mode
					String encodedString = row[i] instanceof String ? escapeAndQuoteString((String)rowValue)
							: CamStringDecorator.encodeCSV(rowValue.toString(), 
																	quoteMode, 
																	getSeparator());
					// Write it
					pw.print(encodedString);
				}
				// Print a separator
				if (i != row.length - 1) 
				{
					pw.print(getSeparator());
				}
			}
			pw.println();
		}
	}
	
	protected char getSeparator () {
		return ',';
	}

	/**
	 * Encodes a String value: internal double quotes doubled, the whole inside double quotes
	 * (mode 0).
	 * @param aString the input string
	 */
	protected String escapeAndQuoteString(String aString)
	{
		return CamStringDecorator.encodeCSV(aString, CamStringDecorator.QUOTE_ALWAYS, getSeparator());
	}
}
