package com.talriro.utility.export;

/**
 * Source of the data written by a TableExporter.
 */
public interface ITableExportModel 
{
	public abstract String[] getHeaderLines();
	
	public abstract String[] getColumnHeaders();
	
	/**
	 * Return the values of the next row. The row is made up
	 * of an array of Java objects. The row is null when there is no
	 * more data.
	 * @return the row
	 */
	public abstract Object[] getRowValues() throws Exception;
}
