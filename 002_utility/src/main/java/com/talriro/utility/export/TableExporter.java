package com.talriro.utility.export;

import java.io.PrintWriter;

public abstract class TableExporter {

	protected ITableExportModel model;
	protected PrintWriter pw;

	public TableExporter(PrintWriter pw, ITableExportModel model) {
		this.pw = pw;
		this.model = model;
	}

	protected String[] getHeaderLines() {
		return model.getHeaderLines();
	}
	
	protected String[] getColumnHeaders() {
		return model.getColumnHeaders();
	}

	/**
	 * Prints every header line, then every column header, each on its own line; a null array
	 * throws, and pw is not flushed here.
	 */
	public void export() throws Exception {
		
		String[] headerLines = getHeaderLines();
		String[] columnHeaders = getColumnHeaders();
		int count = headerLines.length;
		
		for (int i = 0; i < count; i++) {
			pw.println(headerLines[i]);
		}
		
		count = columnHeaders.length;
		for (int i = 0; i < count; i++) {
			pw.println(columnHeaders[i]);
		}		
	}
}
