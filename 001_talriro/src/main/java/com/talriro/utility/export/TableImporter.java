package com.talriro.utility.export;

import java.io.BufferedReader;

/**
 * Define a base class for importing data such as comma 
 * separated files.
 *
 */
public class TableImporter {
	protected BufferedReader bufferedReader = null;
    protected ITableImportModel importModel = null;
	
	/**
	 * Construct a table importer factory class.
	 * @param br The buffered reader to use for reading the file.
	 * @param im The import model responsible for building the table.
	 */
	public TableImporter(BufferedReader br, ITableImportModel im) throws IllegalArgumentException {
		// Both arguments are checked up front, so importFile never meets a null reader or model.
		if (br == null) {
			throw new IllegalArgumentException("The reader is null");
		}
		
		if (im == null) {
			throw new IllegalArgumentException("The model is null");
		}
		
		bufferedReader = br;
		importModel = im;
	}

	/**
	 * Import the data.
	 */
    public void importFile() {
    	// Read the header lines
    	importModel.readHeaderLines(bufferedReader);
    	
    	// Read the column headers
    	importModel.readColumnHeaders(bufferedReader);
    	
    	// Don't read the rows. Subclasses do this.
    }
}
