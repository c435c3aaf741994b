package com.talriro.utility.export;

import com.talriro.utility.CamStringDecorator;

import java.io.PrintWriter;

/**
 * Tab-separated variant of the CSV exporter, reusing its row encoding with a tab as separator.
 */
public class ASCIITableExporter extends CSVTableExporter  {

	public ASCIITableExporter(PrintWriter aPw,
			ITableExportModel aModel) {
		super(aPw, aModel);
	}
	
	protected char getSeparator () {
		return '\t';
	}
	/**
	 * Encode the given string to make it compatible with CSV, i.e. escape
	 * all internal double quotes with another double quote and possibly put the
	 * string inside double quotes if it doesn't conform to the standard
	 * definition of a CSV string.
	 * 
	 * Moreover, \n(s) are replaced by spaces
	 * @param aString the input string
	 */
	protected String escapeAndQuoteString(String aString)
	{
		// Do the standard CSV conversion first
		String csvString = CamStringDecorator.encodeCSV(aString, CamStringDecorator.QUOTE_ALWAYS, getSeparator());
		// Replace undesired line breaks with spaces
		csvString = csvString.replace('\n', ' ');
		
		return csvString;
	}

	/**
	 * Header lines and column headers are expected in comma form and are converted here before
	 * they are written.
	 */
	protected String[] getHeaderLines() {
		String[] headerLines = changeSeparator(model.getHeaderLines());
		return headerLines;
	}

	protected String[] getColumnHeaders() {
		String[] columnHeaders = changeSeparator(model.getColumnHeaders());
		return columnHeaders;
	}

	/**
	 * Changes the separator from a comma to a preconfigured character.
	 * @param strings String array in CSV format.
	 * @return String array in the new format.
	 */
	protected String[] changeSeparator(String[] strings) {
        for (int i = 0; i < strings.length; i++) {
            boolean inString = false;
            StringBuffer buf = new StringBuffer(strings[i]);
            for (int j = 0; j < buf.length(); j++) {
                char c = buf.charAt(j);
                // Each quote flips the in-string state. A doubled quote "" flips it twice, so the
                // state after it is as before.
                if (c == '"') {
                    inString = !inString;
                } else if (c == ',' && !inString) {
                    buf.setCharAt(j, getSeparator());
                }
            }
            strings[i] = new String(buf);
        }
        return strings;
    }
}
