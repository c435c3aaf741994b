package com.talriro.orb.utility;

import com.talriro.utility.UtLocalization;

import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class reads the j10.connection.properties File. 
 * These properties will be used for client and server.
 * The defaults can be overwritten, if there is a j10.connection.properties file in the current folder
 * 
 * Key-Value pairs
 * ---------------
 * j10.orb.port : Port used from ORB, if stringified IOR without explicite port is read.
 *                This could also be -1, wenn you not really know which port is used.
 *                then you must deep investigate the iiop part of the IOR.
 * j10.orb.nodeId : Name of Host / NodeId / IP, where to connect, if stringified IOR is 
 *                  read without explicite host
 */
class ConnectionProperties {

    // *** Logger instance ***
    private static Logger log4j = Logger.getLogger(ConnectionProperties.class);
    

	/* Instance attributes used about this objects */
    /** Properties */
    private Properties properties = null;
    
    // *** Properties +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    /** Name of property file */
    private String propFileName = "j10.connection.properties";
    
    /** Name of property port */
    public static final String KEY_PORT = "j10.orb.port";

    /** Name of property node id */
    public static final String KEY_NODE_ID = "j10.orb.nodeId";
    
    // *** Methods +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	/**
	 * Set default properties explicitly.
	 * 
	 */
    private void setDefaults() {
    	// Defaults go in before the file is loaded, so the file overrides only the keys it names
    	// and every other key keeps these values.
    	properties.put(KEY_NODE_ID, "localhost");
    	// Stored as a String because Properties.getProperty returns null for non-String values.
    	// With this default and no file, the no-argument path in Utility ends in an IOException.
    	properties.put(KEY_PORT, "-1");
	}

	/**
	 * Does Properties
	 * <OL>
	 * <LI>Initialize <code>properties</code> with defaults</LI>
	 * <LI>Try to read a <code>j10.connection.properties</code> file from the current folder</LI>
	 * <LI>Overwrite existing keys in <code>properties</code> with values found in file</LI>
	 * </OL>
	 * <br>This function will always finish with properties not null 
	 * 
	 * @return The properties. Never <code>null</code>.
	 */
    public Properties getProperties()  {
        // Built once per instance. Later calls return the same object without reading the file
        // again.
        if (properties == null)
        {	
        	properties = new Properties();
    	
        	setDefaults();
        	
			try {
				/*  Read properties file */
				FileInputStream in = new FileInputStream(propFileName);
				try {
					properties.load(in);
				} finally {
					in.close();
				}
				// FileInputStream could not be opened because the file does not exist, 
				// is a directory rather than a regular file, or for some other reason
				// throws FileNotFoundException, a subclass of IOException
				
				if (log4j.isDebugEnabled())
				{
					log4j.debug(UtLocalization.getLocalization().getMessage("props_custom"));
				}
				
			} catch (Exception except) {
				// A missing or unreadable file is not an error: the defaults set above stay in
				// place.
				if (log4j.isDebugEnabled())
				{
					log4j.debug(UtLocalization.getLocalization().getMessage("props_default"));
				}
			}
			
        }
        return properties;
    }

}
