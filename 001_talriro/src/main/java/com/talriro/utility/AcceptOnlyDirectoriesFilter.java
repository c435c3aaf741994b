package com.talriro.utility;

import java.io.File;
import java.io.FileFilter;

//*****************************************************************
//CLASS AcceptOnlyDirectoriesFilter 
//implements FileFilter and is responsible to accept ONLY directories
//this class is private to the package in order to avoid
// instantiation of it outside. 
//******************************************************************   
class AcceptOnlyDirectoriesFilter implements FileFilter {
	/**
	 * rejectPath is matched as a case-sensitive prefix, so "/a/b" also rejects "/a/bc". rejectDir
	 * is searched in the upper-cased path and only matches if given in upper case.
	 */
	private String 
		  rejectPath,
		  rejectDir;
	
	public AcceptOnlyDirectoriesFilter(String path, String dir){
	  rejectPath = path;
      rejectDir   = dir;
	}
	public boolean accept(File pathname) {
	  //Filter out the Path   
      if (pathname.getPath().startsWith(rejectPath))
        return false;
      //Filter out paths containing the rejected directory
      if (pathname.getPath().toUpperCase().indexOf(rejectDir) != -1)
        return false;  
      //Accept only directories
      if (pathname.isDirectory())
        return true;
      else
        return false;
	}
}
