package com.talriro.utility;

import java.io.File;
import java.io.FilenameFilter;

//*****************************************************************
//CLASS AcceptOnlyJavaSourceFilesFilter implements FilenameFilter
//and is responsible to accept ONLY java source files
//this class is private to the package in order to avoid
// instantiation of it outside. 
//******************************************************************   
	class AcceptOnlyJavaSourceFilesFilter implements FilenameFilter {
		//***********************************
		// default constructor
		//***********************************
		public AcceptOnlyJavaSourceFilesFilter(){
		}	
		/**
		 * The suffix test is case-sensitive, so "A.JAVA" is rejected. The directory argument is
		 * not used.
		 */
		public boolean accept(File dir, String name)  {
			//Accept only java source files 
			if (name.endsWith(".java")){
			 return true;
			}else
			 return false;
		}
	}
