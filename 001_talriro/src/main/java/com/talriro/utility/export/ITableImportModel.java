package com.talriro.utility.export;

import java.io.BufferedReader;

/**
 * Defines an interface for building (populating) tables
 * to match data that was exported by, e.g., the TableExporter
 * class. Methods for various parts of the data must be 
 * implemented by subclasses.
 *
 */
public interface ITableImportModel {
	/**
	 * Implemented methods read the header lines from the file.
	 * @param bufferedReader
	 */
	public abstract void readHeaderLines(BufferedReader bufferedReader);
	
	/**
	 * Implemented methods read the column headers.
	 * @param bufferedReader
	 */
	public abstract void readColumnHeaders(BufferedReader bufferedReader);
	
	/**
	 * Implemented methods read a row of data into the table.
	 * @param row
	 */
	public abstract void readRowValues(Object[] row);
}
