package com.talriro.utility;

import java.io.File;
import java.io.FilenameFilter;

//*****************************************************************
//CLASS AcceptOnlyPropertiesFilesFilter implements FilenameFilter
//and is responsible to accept ONLY Properties files
//this class is private to the package in order to avoid
// instantiation of it outside. 
//******************************************************************   
	class AcceptOnlyPropertiesFilesFilter implements FilenameFilter {
		//***********************************
		// default constructor
		//***********************************
		public AcceptOnlyPropertiesFilesFilter(){
		}	
		/**
		 * The suffix test is case-sensitive, so "x.PROPERTIES" is rejected. The directory argument
		 * is not used.
		 */
		public boolean accept(File dir, String name)  {
			//Accept only properties files 
			if (name.endsWith(".properties")){
			 return true;
			}else
			 return false;
		}
	}
