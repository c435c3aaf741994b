package com.talriro.utility.export;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provide the base class for EXCEL-style export of data
 */
public abstract class TableExporter {

	protected ITableExportModel model;
	
	protected PrintWriter pw;
	
	/**
	 * Not read by the shown exporters.
	 */
	protected int doublePrecision = 6;
	
	protected static SimpleDateFormat sdf;
			
	/**
	 * Tries the locale bundles in order. Where none of them can be had (Java 9 and later), the
	 * fixed pattern is used.
	 */
	static
	{
		// Create default date formater
		// Read the default date format from the platform
		ResourceBundle r = null; 
		try 
    	{ 
    		r = ResourceBundle.getBundle("java.text.resources.LocaleElements");
    		// Success
    	}
    	catch (MissingResourceException e)
    	{	//use default 
    		try
    		{
    			r = ResourceBundle.getBundle("sun.text.resources.LocaleElements");
				// Success	
    		} 
    		catch (MissingResourceException ex) 
    		{
    			try
    			{
    				r = ResourceBundle.getBundle("sun.text.resources.FormatData");  
    				// Success				
    			}
    			catch (MissingResourceException exc)
    			{
    				// none of them: r stays null
    			}
    		}
    	}
    	
    	// The fixed pattern is used when no bundle was found or it has no DateTimePatterns entry.
    	try
    	{
			String[] dateTimePatterns = r.getStringArray("DateTimePatterns");
			String fmt = dateTimePatterns[7] + " " + dateTimePatterns[3];
		
			sdf = new SimpleDateFormat(fmt);
    	}
    	catch (MissingResourceException | NullPointerException mre)
    	{
    		// Use default
    		sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    	}
	}

	/**
	 * Constructor TableExporter
	 * @param aPw
	 * @param aModel
	 */
	public TableExporter(PrintWriter aPw, ITableExportModel aModel)
	{
		pw = aPw;
		model = aModel;
	}

	/**
	 * Subclasses override these to convert the model's lines before they are written.
	 */
	protected String[] getHeaderLines() {
		return model.getHeaderLines();
	}

	protected String[] getColumnHeaders() {
		return model.getColumnHeaders();
	}
		
	/**
	 * Method export
	 * 
	 * Write the header lines and column headers
	 * @throws Exception 
	 */
	public void export() throws Exception 
	{
		// Get the header lines and columns, column header
		String[] headerLines = getHeaderLines();
		String[] columnHeaders = getColumnHeaders();
		
		// Write the info lines
		for (int i = 0; i < headerLines.length; i++) 
		{
			pw.println(headerLines[i]);
		}
		
		// Write the column headers
		for (int i = 0; i < columnHeaders.length; i++) 
		{
			pw.println(columnHeaders[i]);
		}
	}
	
	public void setDoublePrecision(int aPrecision) 
	{
		doublePrecision = aPrecision;
	}

	/**
	 * Returns the static dateformat
	 * 
	 * @return sdf
	 */
	public static SimpleDateFormat getDateFormat() 
	{
		return sdf;
	}


}
