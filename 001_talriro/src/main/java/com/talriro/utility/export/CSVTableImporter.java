/*
 * Imports a CSV file. The base class first hands the reader to the model for the header lines and
 * column headers. Each remaining line is then parsed, has every field unescaped and is passed to
 * the model as one row.
 */
package com.talriro.utility.export;

import com.talriro.utility.CamCSVParser;
import com.talriro.utility.CamStringDecorator;

import java.io.BufferedReader;
import java.io.IOException;

import javax.swing.JOptionPane;

public class CSVTableImporter extends TableImporter {
    public CSVTableImporter(BufferedReader br, ITableImportModel im) throws IllegalArgumentException {
    	super (br, im);
    }
    
    /**
     * Import the comma separated file.
     */
    public void importFile() {
    	// Runs before the parser is built, so the model reads the header lines from the reader
    	// first.
    	super.importFile();
    	
    	try {
    		CamCSVParser parser = new CamCSVParser(bufferedReader);
	    	// Get all the atoms
	    	String atoms[]; 
	    	while ( (atoms = parser.getLine()) != null ) {
	    		for (int i = 0; i < atoms.length; i++) {
	    			atoms[i] = CamStringDecorator.eliminateEscapeAndQuote(atoms[i]);
	    		}
	        	importModel.readRowValues(atoms);
			}

    	} catch (IOException e) {
			// An IO failure shows an error dialog and ends the import; rows already passed to the
			// model stay there.
			JOptionPane.showMessageDialog(null, e.getLocalizedMessage(), "", JOptionPane.ERROR_MESSAGE);
		}
    }
}
