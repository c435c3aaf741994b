package com.talriro.utility;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;

import org.apache.log4j.Logger;

/**
 * Some methods needed in many parts of the applicaiton
 */
public class Utilities
{
	/**
	 * Name of the system property that, when set to "true", disables double buffering
	 * (see disableDoubleBufferingOf).
	 */
	private static final String DISABLE_DOUBLE_BUFFERING = "ddb";

	/**
	 * Class logger (Log4j)
	 */
	private static Logger log4j = Logger.getLogger( Utilities.class );

	/**
	 * Default application constant.
	 */
	public static final String APP_DEFAULT = UtLocalization.getLocalization().getLabel("extension_default");

	/**
	 * Helper function that returns modified application path that can be invoked with Runtime.getRuntime().exec(command).
	 * Rules applied:
	 * If original application name equals Utilities.APP_DEFAULT, a platform specific start prefix is returned
	 * (empty on non-Windows systems).
	 * If original application name starts with "cmd" or "CMD", the application name remains unchanged.
	 * Otherwise a single backslash is doubled and a pair of backslashes is dropped. Everything else remains
	 * unchanged. The application path is enclosed with quotation marks (").
	 * @param oldString the application to open
	 * @return new path to the application
	 */
	public static String doubleBackslash ( String oldString ) {
		//we need the operating system
		String os = System.getProperty("os.name" ).toLowerCase();
		boolean windows = os.indexOf("windows") >= 0;
		String newString;
		//Default application.
		if ( oldString.equals(APP_DEFAULT) ) {
			//Notice the trailing space after the word start.
			if ( os.indexOf("windows 9") >= 0 ) {
				//For Windows 98 we need just a simple start, no cmd.exe.
				newString = "start ";
			} else if ( windows ) {
				//For Windows versions from  2000 on. 
				newString = "cmd.exe /C start \"\" ";
			} else {
				//For Linux etc.
				newString = "";
			}

		} else if ( !oldString.startsWith("cmd") && !oldString.startsWith("CMD") ) {
			//A quotation mark (") is added on the front and back.
			StringBuffer buffer = new StringBuffer("\"");
			for ( int i = 0; i < oldString.length(); i++ ) {
				char c = oldString.charAt(i);
				if (c == '\\') {
					if ( i+1 < oldString.length() && oldString.charAt(i+1) != '\\' ) {
						buffer.append("\\\\");
					} else {
						//skip the following character
						i++;
					}
				} else {
					buffer.append(c);
				}
			}
			buffer.append("\"");

			newString = buffer.toString();
		} else {
			//The command starts with 'cmd' and is used unchanged.
			newString = oldString;
		}

		return newString;
	}



	/**
	 * Method runs the desired command with the (single) file.
	 * @param applName the application to open the file
	 * @param aFileName the file to be opened
	 * @param parent the parent frame to display the error message if we cannot execute the command 
	 */
	public static void executeCommand ( String applName, String aFileName, Window parent ) {
		String fileName = aFileName;
		String command = null;

		String applModified = doubleBackslash( applName );

		//debug protocol of the name
		if ( log4j.isDebugEnabled() ) {
			String dbgMsg = "the application to open: " + applName + "; modified: " + applModified + "\n";
			dbgMsg += "the file to open: " + fileName;
			log4j.debug( dbgMsg );
		}

		//if we don't want to open a file, this null allows this:
		if ( fileName != null ) {
			fileName = fileName.trim();
			fileName = "\"" + fileName + "\"";

			//Compose the final command with the doubleBackslashed application and the quoted file.
			command = applModified + " " + fileName;
		} else {
			command = applModified;
		}

		//debug of the command
		if ( log4j.isDebugEnabled() ) {
			String dbgMsg = "the command: " + command;
			log4j.debug( dbgMsg );
		}

		try {
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (Exception e) {
			JOptionPane.showMessageDialog( 
					parent, 
					UtLocalization.getLocalization().getFormattedMessage("cannot_execute",new Object[]{command}),
					UtLocalization.getLocalization().getLabel("error"),
					JOptionPane.ERROR_MESSAGE
			);
		}
	}

	/**
	 * preCond and postCond will be linked by sep (operator like "AND", "OR"...)
	 * Format of the conditions is assumed to be at least of the following format
	 * [preCond] [bop] [postCond]
	 * @param preCond the string that will be put in front of the operator
	 * @param postCond the string in the back if the operator
	 * @param sep operator, like "AND", "OR" ...
	 * @return One final string put togehter of the three parameters:
	 */
	public static String getComposedCond(final String preCond, final String postCond, final String sep ) {
		String res = "";
		if ( !"".equals( preCond ) 
				&& !"".equals(postCond) ) {
			//Both conditions were not empty,
			if ( !" ".equals( sep ) )
				res = preCond + " " + sep + " " + postCond;
			else 
				res = preCond + sep + postCond;

		} else if ( "".equals(preCond) 
				&& !"".equals(postCond) ) {
			//The preCondition was empty, therefore only the post condition 
			res = postCond;

		} else if ( !"".equals(preCond)
				&& "".equals(postCond) ) {
			//The preCondition was not empty, While the postCondition was empty.
			res = preCond;

		} else {
			//Both were empty.
			res = "";
		}
		return res;
	}


	/**
	 * This method disables the double buffering of a specified complex graphics component.
	 * <br>Its use is specific for the load simulation of very large document histories, and goes with
	 * the combination of this JVM parameter: ddb=true<br>
	 * For example: -Dddb=true
	 * @param c - a component
	 * @return <b>True</b> if the double buffering should be disabled and it has been already disabled. <b>False</b> if
	 *         the double buffering was not disabled.
	 */
	public static boolean disableDoubleBufferingOf(Component c)
	{
		if (c == null) {
			throw new IllegalArgumentException("Expected component not null. Found null!");
		}

		// Check if should disable double buffering:
		String strDisableDoubleBuffering = System.getProperty(DISABLE_DOUBLE_BUFFERING);
		boolean disableDoubleBuffering = Boolean.TRUE.toString().equals(strDisableDoubleBuffering);
		if (disableDoubleBuffering) {
			// disable double buffering:
			RepaintManager.currentManager(c).setDoubleBufferingEnabled(false);
		}
		return disableDoubleBuffering;
	}

	/**
	 * Convenience method that creates a byte array with the content of the desired file/blob.
	 * @param fPath - The path of the blob location.
	 * @param fName - The name of the file/blob.
	 * @return A byte array of the file content, or NULL if there is no such file.
	 * @throws IOException if the file has been corrupted while reading.
	 */
	public final static byte[] getFileContent(String fPath, String fName) throws IOException
	{
		File blobFile = new File(fPath, fName);

		return getFileContent(blobFile);
	}

	/**
	 * Convenience method that creates a byte array with file content.
	 * @param blobFile - File to read its contents
	 * @return A byte array of the file content, or NULL if there is no such file or fewer bytes than expected
	 *         were read.
	 * @throws IOException if the file has been corrupted while reading.
	 */
	public final static byte[] getFileContent(File blobFile) throws IOException
	{
		if (!blobFile.isFile()) {
			//checks if it is file at all
			return null;
		}

		// The RandomAccessFile is used to determine the file length, the byte array is sized accordingly
		RandomAccessFile randFile = new RandomAccessFile(blobFile, "r");
		byte[] blobData = new byte[(int) randFile.length()];
		randFile.close();

		FileInputStream bolbFileIn = new FileInputStream(blobFile);
		long lengthIs = bolbFileIn.read(blobData);
		bolbFileIn.close();

		if (lengthIs < blobData.length) {
			// not expected number of bytes read!
			return null;
		}
		return blobData;
	}

	/**
	 * The method loads the properties from reseource URLs or a similar file in the user
	 * home directory.
	 * 
	 * @param  properties  an Properties object that should be filled with properties
	 * 
	 * @param  baseURL  the URL of the base directory where jars are 
	 * 
	 * @param  fileName  the partial file name
	 * 
	 * @return  true is loading was successful and complete
	 */
	public static boolean loadClientPropertiesFromURL(Properties properties, URL baseURL, String fileName)
	{
		if (baseURL == null) {
			throw new IllegalStateException("base URL = null");
		}

		if (properties == null || fileName == null || fileName.length() == 0) {
			return false;
		}

		String clientPC = null;

		try {
			clientPC = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {
			// client PC name not detected
		}

		int idx = fileName.lastIndexOf('/');
		String baseDir;
		String propName;
		if (idx == -1) {
			baseDir = "";
			propName = fileName;
		} else {
			// get the base directory and pure file name:
			baseDir = fileName.substring(0, idx);
			propName = fileName.substring(idx+1);
		}

		int loadOK = 0;

		if (clientPC != null) {
			// get the client-specific property:
			String propsResource = baseURL.toExternalForm() + baseDir +"/"+clientPC+"/" + propName;

			loadOK = loadPropertiesFromResource(properties, propsResource);

			// if client-specific property file was not found, try to load the common one:
			if (loadOK == LOAD_PROPS_RESOURCE_NOT_FOUND) {
				// get common property file
				propsResource = baseURL.toExternalForm() + fileName;
				loadOK = loadPropertiesFromResource(properties, propsResource);
			}

			if (loadOK == LOAD_PROPS_OK ) {
				// file read successfully from server, save clone to local machine
				savePropertiesLocally(properties, propName);
			} else if (loadOK == LOAD_PROPS_CANNOT_CONNECT) {
				// no connection to server can be established, try to read properties from user home directory
				loadOK = loadPropertiesLocally(properties, propName);
			}
		} else {
			// get common property file
			String propsResource = baseURL.toExternalForm() + fileName;

			loadOK = loadPropertiesFromResource(properties, propsResource);

			if (loadOK == LOAD_PROPS_OK) {
				// file read successfully from server, save clone to local machine
				savePropertiesLocally(properties, propName);
			} else if (loadOK == LOAD_PROPS_CANNOT_CONNECT) {
				// no connection to server can be established, try to read properties from user home directory
				loadOK = loadPropertiesLocally(properties, propName);
			}
		}

		//
		// Note how the loadPropertiesLocally(..) choice is based on LOAD_PROPS_CANNOT_CONNECT.
		// This is because in the loadPropertiesFromResource(..), LOAD_PROPS_RESOURCE_NOT_FOUND is
		// handled accordingly in the call with the common property file.
		//

		return loadOK == LOAD_PROPS_OK ? true : false;
	}

	// private properties
	private static String LOCAL_PROPS_PATH = System.getProperty("user.home") + File.separator + "lineworks" + File.separator;

	public static final int LOAD_PROPS_MALFORMED_URL = -1;
	public static final int LOAD_PROPS_CANNOT_CONNECT = -2;
	public static final int LOAD_PROPS_RESOURCE_NOT_FOUND = -3;
	public static final int LOAD_PROPS_RESOURCE_EXCEPTION = -4;
	public static final int LOAD_PROPS_OK = 0;


	/**
	 * Loads the properties from the resource.
	 * 
	 * @param  props  Properties object that should be filled with properties
	 * @param  anUrlString  the resource url (string)
	 * @return return LOAD_PROPS_OK if loading was successful and complete.
	 *         return LOAD_PROPS_MALFORMED_URL if anUrlString is malformed.
	 *         return LOAD_PROPS_CANNOT_CONNECT if we have no connection to server
	 *         return LOAD_PROPS_RESOURCE_NOT_FOUND if the resource cannot be found.
	 *         return LOAD_PROPS_RESOURCE_EXCEPTION if the resource cannot be read.
	 */
	public static int loadPropertiesFromResource(Properties props, String anUrlString)
	{
		String urlString = anUrlString;
		URL propURL = null;
		URLConnection urlConn;

		try {
			// compose object for object request
			// the time stamp is needed to prevent the use of a cached copy of the object
			if (urlString.indexOf('?') > -1) {
				urlString += "&date="+new Date().getTime();
			} else {
				urlString += "?date="+new Date().getTime();
			}

			propURL = new URL(urlString);
			urlConn = null;
		} catch (MalformedURLException muex) {
			String dbgMsg = "Wrong URL: " + urlString;
			log4j.debug(dbgMsg);
			return LOAD_PROPS_MALFORMED_URL;
		}

		InputStream is;
		try {
			urlConn = propURL.openConnection();
			urlConn.setUseCaches(false);
			urlConn.connect();

			is = null;
		} catch (IOException ex) {
			log4j.debug("Server not responding: "+urlString);
			return LOAD_PROPS_CANNOT_CONNECT;
		}

		try {
			is = urlConn.getInputStream();
		} catch (IOException ioex) {
			log4j.debug("Resource not found: "+urlString);
			return LOAD_PROPS_RESOURCE_NOT_FOUND;
		}

		try {
			props.load(is);
			is.close();
			log4j.debug(urlString+" loaded");
		} catch (IOException e) {
			log4j.debug(urlString+" "+e.getMessage());
			return LOAD_PROPS_RESOURCE_EXCEPTION;
		}

		return LOAD_PROPS_OK;
	}



	/**
	 * 
	 * Loads properties from a file in the user home directory.
	 * 
	 * @return LOAD_PROPS_OK if loading process ok and LOAD_PROPS_RESOURCE_EXCEPTION if error
	 */
	private static int loadPropertiesLocally(Properties properties, String fileName)
	{
		String fName = LOCAL_PROPS_PATH + fileName;

		try {
			FileInputStream fis = new FileInputStream(fName);
			properties.load(fis);
			fis.close();

			String dbgMsg = fName + " loaded";
			log4j.debug(dbgMsg);
		} catch (Exception e) {
			log4j.debug("Error reading file = " + fileName, e);
			return LOAD_PROPS_RESOURCE_EXCEPTION;
		}

		return LOAD_PROPS_OK;
	}

	/**
	 * Saves properties to a file in the user home directory.
	 */
	private static void savePropertiesLocally(Properties properties, String fileName)
	{
		try {
			// create the directory if not exist
			File f = new File(LOCAL_PROPS_PATH);
			f.mkdir();

			String fName = LOCAL_PROPS_PATH + fileName;
			FileOutputStream fos = new FileOutputStream(fName);
			properties.store(fos, null);
			fos.close();

			String dbgMsg = fName + " stored";
			log4j.debug(dbgMsg);

		} catch (Exception e) {
			log4j.debug("Error writing file = " + fileName, e);
		}
	}

	/**
	 * This method registers a KeyEventDispatcher that will catch the ESCAPE key events
	 * from the source component and re-dispatch it to the destination component.
	 *
	 * @param source - the source component.
	 * @param destination - the destination component.
	 * @return KeyEventDispatcher - the registered dispatcher object.
	 */
	public static KeyEventDispatcher dispatchEscapeKeyEvent(final JComponent source, final JComponent destination)
	{
		final JComponent sourceComp = source;
		final JComponent destComp = destination;
		final KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();

		KeyEventDispatcher ked = new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e)
			{

				if (e.getSource() == sourceComp && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					kfm.redispatchEvent(destComp, e);
					return true;
				}
				return false;
			}
		};

		kfm.addKeyEventDispatcher(ked);

		return ked;
	}

	// private properties
	private static URL codeBaseURL = null;
	private static boolean urlFetched = false;

	/**
	 * Loads the properties from the given properties file and
	 * this, together with the given initialProperties properties, will create a Properties object.
	 * 
	 * When the same key path exists in both, 
	 * the value from the initialProperties will overwrite the one from the properties file
	 * @param propertyFile the location of the properties file, that should be loaded
	 * @param initialProperties - An existing properties object that will add its properties to the desired property file contents. 
	 * When no properties are supplied, simply
	 *         Properties object from the specified file is returned.
	 * 
	 * @return a copy of properties with the properties from the given epoperty 
	 * file and some additional ones from the given initialProperties
	 */
	public static Properties loadProperties(String propertyFile, Properties initialProperties)
	{
		final Properties propFileProperties = loadProperties(propertyFile);
		if (initialProperties == null) {
			// no initial properties set. Return the property file contents only:
			return propFileProperties;
		}

		final Set<Map.Entry<Object, Object>> propFilePropertySet = initialProperties.entrySet();

		for (Map.Entry<Object, Object> entry : propFilePropertySet)
		{
			propFileProperties.put(entry.getKey(), entry.getValue());
		}
		return propFileProperties;
	}

	/**
	 * The method loads the properties from the given properties file.
	 * 
	 * @param  propertyFileName  the property file name
	 * 
	 * @return the loaded properties; empty if the file name is null or nothing could be loaded
	 */
	public static Properties loadProperties(String propertyFileName)
	{
		Properties properties = new Properties();

		if (propertyFileName == null) {
			return properties;
		}

		URL propertyBaseURL = getWebStartCodebase();

		if (propertyBaseURL != null)
		{
			// we are running WebStart client

			boolean loadOK = loadClientPropertiesFromURL(properties, propertyBaseURL, propertyFileName);

			if (!loadOK) {
				log4j.info("Error loading application property file: " + propertyFileName + " from URL:" + propertyBaseURL);
			}
		} else {
			// no WebStart  -- running client locally

			FileInputStream is = null;

			try {
				is = new FileInputStream(propertyFileName);
				properties.load (is);
			} catch (FileNotFoundException e) {
				log4j.info("Error loading application property file: " + propertyFileName, e);
			} catch (IOException e) {
				log4j.info("Error loading application property file: " + propertyFileName, e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						log4j.info("Error loading application property file: " + propertyFileName, e);
					}
				}
			}
		}

		return properties;
	}

	/**
	 * This method tries to use JNLP API to get the current web start code base on
	 * the server
	 * 
	 * @return  the code base URL or null
	 */
	public static URL getWebStartCodebase()
	{
		if (!urlFetched) {
			codeBaseURL = null;
			urlFetched = true;

			// Try to get the JNLP http codebase using reflection
			try {
				// invoke the following piece of code --> ServiceManager.lookup("javax.jnlp.BasicService");
				Class c = Class.forName("javax.jnlp.ServiceManager");
				Method m = c.getMethod("lookup", new Class[] {String.class});

				if (m != null) {
					Object bs = m.invoke(null, new Object[] {"javax.jnlp.BasicService"});

					if (bs != null) {
						// invoke the following piece of code --> bs.getCodeBase();
						m = bs.getClass().getMethod("getCodeBase", new Class[]{});

						if (m != null) {
							codeBaseURL = (URL) m.invoke(bs);

							if (codeBaseURL != null) {

								log4j.debug("code base URL: " + codeBaseURL.toExternalForm());
							}
						}
					}
				}
			} catch (Exception ex) {

				log4j.info("Running without WebStart.");
			}
		}

		return codeBaseURL;
	}


	/**
	 * de-serialize the stream of data that is given to us, and construct an object of class serializable
	 * from it.
	 *
	 * @param blob - the serialized object
	 * @return Serializable - the de-serialized object
	 * @throws IOException if the stream of data cannot be read
	 * @throws ClassNotFoundException if we are unable to construct the correct object
	 * @throws IOException if there is some error with the object input stream
	 */
	public static Serializable deserializeFromByteArray(byte[] blob) throws IOException, ClassNotFoundException
	{
		if (blob == null) {
			throw new IllegalArgumentException("Cannot de-serialize from null byte array");
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(blob);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Serializable obj = (Serializable)ois.readObject();
		ois.close();

		return obj;
	}

	/**
	 * This method reads the serialized object from the file with the given name
	 * @param fileName the name of the file
	 * @return the object
	 * @throws IOException if there is a problem with the object
	 * @throws ClassNotFoundException if the class of the object cannot be determined
	 */
	public static Serializable deserializeFromFile(String fileName) throws IOException, ClassNotFoundException
	{
		if (fileName == null || fileName.length() == 0 ) {
			throw new IllegalArgumentException("Cannot de-serialize from file with no name");
		}

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		Serializable obj = null;

		try {
			fis = new FileInputStream(fileName);
			ois = new ObjectInputStream(fis);
			obj = (Serializable)ois.readObject();
			ois.close();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				log4j.debug("ObjectInputStream could not be closed", e);
			}
		}

		return obj;
	}

	/**
	 * serialize an object to a byteArray and return this
	 * @param obj the object to serialize
	 * @return the serialization in a byteArray
	 */
	public static byte[] serializeToByteArray (Serializable obj) throws IOException
	{
		if (obj == null) {
			throw new IllegalArgumentException( "Cannot serialize null object");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;

		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
		} catch (IOException e) {
			log4j.debug("Unable to serialize object = " + obj.getClass().getName() );
			throw e;
		} finally {
			//now we must close the ObjectOutputStream
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					log4j.debug("Unable to close the ObjectOutputStream ", e);
					throw e;
				}
			}
		}
		return baos.toByteArray();
	}

	/**
	 * Serializes an object into the file with the given name.
	 */
	public static void serializeToFile( Serializable obj, String fileName ) throws IOException {
		if ( obj == null ) {
			throw new IllegalArgumentException("Cannot serialize null object");
		}

		if ( fileName == null ) {
			throw new IllegalArgumentException("Cannot serialize objects in a file called fileName = " + fileName);
		}

		ObjectOutputStream oos = null;

		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
		} catch (FileNotFoundException e) {
			log4j.debug("Unable to find file = " + fileName, e );
			throw e;
		}catch (IOException e) {
			log4j.debug("Unable to serialize in file = " + fileName);
			throw e;
		} finally {
			//now we must close the ObjectOutputStream
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					log4j.debug("Unable to close ObjectOutputStream", e);
					throw e;
				}
			}
		}
	}
}
