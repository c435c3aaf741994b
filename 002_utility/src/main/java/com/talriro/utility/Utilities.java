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
import java.net.HttpURLConnection;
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
 * a utilities class with a variety of application wide methods.
 */
public class Utilities
{
	/** Logger for this class */
	private static Logger log4j = Logger.getLogger(Utilities.class);
	
	/** <code>String</code> constant used to set the disabling double-buffering flag. */
	private static final String DISABLE_DOUBLE_BUFFERING = "ddb";
	
	/** A <code>String</code> to identify iGate Error: in the HTTP response header */
	private static final String IGATE_ERROR = "iGate Error: true";
	
	/** Runtime.exec(String) splits at blanks and keeps quotes literally, except on Windows: quotes only there. */
	private static final String QUOTE = System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0 ? "\"" : "";

	/** a localized <code>String</code> indicating that the application to launch must be the default extension application */
	public static final String APP_DEFAULT = UtLocalization.getLocalization().getLabel("extension_default");

	/** a value indicating that the default URL used to get a properties file is malformed */
	public static final int LOAD_PROPS_MALFORMED_URL = -1;
	
	/** a value indicating that the user cannot connect to the server URL used to get a properties file */
	public static final int LOAD_PROPS_CANNOT_CONNECT = -2;
	
	/** a value indicating that the resource to load cannot be found in the server URL used to get a properties file */
	public static final int LOAD_PROPS_RESOURCE_NOT_FOUND = -3;
	
	/** a value indicating that an exception occurred during the download of a properties file */
	public static final int LOAD_PROPS_RESOURCE_EXCEPTION = -4;

	/** a value indicating that the resource was loaded correctly */
	public static final int LOAD_PROPS_OK = 0;

    /**
     * This method doubles the backslashes in a String
     * 
     * @param oldString the <code>String</code> to check
     * @return the new <code>String</code> containing the double backslashes
     */
    public static String doubleBackslash (String oldString) {
		String newString;
		String os = System.getProperty("os.name").toLowerCase();
		boolean windows = os.indexOf("windows") >= 0;
		if (oldString.equals(Utilities.APP_DEFAULT)) {
			if (os.indexOf("windows 9") >= 0) {
				newString = "start ";
			} else if (windows){
				newString = "cmd.exe /C start \"\" ";
			} else {
				newString = "";
			}
		} else if(oldString.startsWith("cmd") || oldString.startsWith("CMD")) {
			newString = oldString;
		} else {	// application
			StringBuffer buffer = new StringBuffer(QUOTE);
			for (int i = 0; i < oldString.length(); i++) {
				char c = oldString.charAt(i);
				if (c == '\\') {
					if (i + 1 < oldString.length() && oldString.charAt(i + 1) != '\\') {
						// replace it with duplicate backslashes
						buffer.append("\\\\");
					} else {
						// an already doubled or a trailing backslash: keep one doubled pair
						buffer.append("\\\\");
						i++;
					}
				} else {
					buffer.append(c);
				}
			}
			buffer.append(QUOTE);
			newString = buffer.toString();
		}
		return newString;
	}
	
	/**
     * executes the specified command.
     * 
     * @param applName the application to open with
     * @param aFileName the file to open or null if none
     * @param parent the parent window of the error dialog
     */
    public static void executeCommand (String applName, String aFileName, Window parent) {
		String fileName = aFileName;
		String command = null;
		String applModified = Utilities.doubleBackslash(applName);
		if(log4j.isDebugEnabled()) {	
			String dbgMsg = "the application to open: " + applName + "; modified: " + applModified + "\n";
			dbgMsg += "the file to open: " + fileName;
			log4j.debug(dbgMsg);
		}
		if (fileName != null) {
			fileName = fileName.trim();
			fileName = QUOTE + fileName + QUOTE;
			command = applModified + " " + fileName;
		} else {
			command = applModified;	
		}
		if(log4j.isDebugEnabled()) {
			String dbgMsg = "the command: " + command;
			log4j.debug(dbgMsg);
		}
		try {
			Runtime runtime = Runtime.getRuntime();
			Process exec = runtime.exec(command);
			Thread.sleep(100);
			int exitValue = 0;
			try {
				exitValue = exec.exitValue();
			} catch(IllegalThreadStateException itex) {
				// process still running, nothing to report
			}
			try {
				if (exitValue != 0) {
					int b = 0;
					InputStream errorStream = exec.getErrorStream();
					StringBuilder sbError = new StringBuilder();
					while((b = errorStream.read()) >= 0) {
						sbError.append((char) b);
					}
					log4j.warn(sbError.toString());
				}
				
			} catch(IOException ioex) {
				// OK, cannot read
			}
		} catch(Exception e) {
			JOptionPane.showMessageDialog(parent, 
					UtLocalization.getLocalization().getFormattedMessage("cannot_execute", new Object[]{command}), 
					UtLocalization.getLocalization().getLabel("error"),
					JOptionPane.ERROR_MESSAGE);
		}
	}
	
    /**
     * Generates a composed condition.  if the pre or post condition is empty,
     * the condition is given without the separator.  If both elements of the condition are given, the
     * returned string data has the following format: <preCond><separator><postCond>, where the separator
     * is surrounded by blanks unless it is a blank itself.
     * 
     * @param preCond the particle to return as the left side of the separator
     * @param postCond the particle to return as the right side of the separator
     * @param sep the separator
     * @return a new string with format: <preCond><sep><postCond>
     */
    public static String getComposedCond (String preCond, String postCond, String sep) {
		String res = "";
		if ("".equals(preCond) || "".equals(postCond)) {
			if ("".equals(preCond) && !"".equals(postCond)) {
				res = postCond;
			} else if (!"".equals(preCond) && "".equals(postCond)) {
				res = preCond;
			} else { // preCond.equals("") && postCond.equals("")
				res = "";
			}
		} else if (!" ".equals(sep)) {
			res = preCond + " " + sep + " " + postCond;
		} else {
			res = preCond + sep + postCond;
		}         
		return res;
	}
	  
    /**
     * Disable "double buffering" for the specified <code>Component</code> and return a value
     * that indicates whether "double buffering" was disabled or not. To disable
     * "double buffering", the property "ddb" must be set to "true" by using the <code>
     * java.lang.System.setProperty(String,String)</code> method.
     * 
     * @param c the <code>Component</code> for which to disable "double buffering"
     * @return a boolean value that indicates whether "double buffering" was disabled
     * or not
     * @throws IllegalArgumentException if c is null
     */
    public static boolean disableDoubleBufferingOf (Component c) {
		if(c == null) {
			throw new IllegalArgumentException("Expected component not null. Found null!");
		}
		
		String strDisableDoubleBuffering = System.getProperty(DISABLE_DOUBLE_BUFFERING);
		boolean disableDoubleBuffering = Boolean.TRUE.toString().equals(strDisableDoubleBuffering);

		if(disableDoubleBuffering) {
			RepaintManager.currentManager(c).setDoubleBufferingEnabled(false);
		}

		return disableDoubleBuffering;
	}
	
    /**
     * a method to get the file content from a specified path.
     * 
     * @param fPath
     * @param fName
     * @return byte[] or null if the file is not found
     */
    public static final byte[] getFileContent (String fPath, String fName) throws IOException {
		File blobFile = new File(fPath, fName);
		return getFileContent(blobFile);
	}
		  
    /**
     * a method to get the file content from a specified path.
     * 
     * @param blobFile
     * @return byte[] or null if the file is not found or could not be read completely
     */
    public static final byte[] getFileContent (File blobFile) throws IOException {
		// if File does not exist or is not a file, return null
		if (!blobFile.isFile()) {
			return null;
		}
		RandomAccessFile randFile = new RandomAccessFile(blobFile, "r" );
		byte[] blobData;
		try {
			blobData = new byte[(int)randFile.length()];
		} finally {
			randFile.close();
		}
		FileInputStream blobFileIn = new FileInputStream(blobFile);
		long lengthIs;
		try {
			lengthIs = blobFileIn.read(blobData);
		} finally {
			blobFileIn.close();
		}
		if ( lengthIs < blobData.length) {
			return null;
		}
		return blobData;
	}
	  
    /**
     * Loads properties from a specified URL to the passed <code>Properties</code>
     * instance. If the properties cannot be loaded from URL then they are loaded
     * from a local directory. If they cannot be loaded from this location either,
     * they are not loaded at all.
     * 
     * @param properties the <code>Propertes</code> to set with the non-null loaded
     * values
     * @param baseURL a URL to the directory in the HTTP server where the property
     * file should reside
     * @param fileName a <code>String</code> that contains if needed, the base directory
     * and the file name of a property file
     * @return true if the properties were loaded
     */
    public static boolean loadClientPropertiesFromURL (Properties properties, URL baseURL, String fileName) {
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
        }
		// split into the directory prefix and the file name part
		String baseDir;
		String propName;
		int idx = fileName.lastIndexOf('/');
		if (idx == -1) {
			baseDir = "";
			propName = fileName;
		} else {
			baseDir = fileName.substring(0, idx);
			propName = fileName.substring(idx + 1);
		}
		int loadOK = Utilities.LOAD_PROPS_OK;
		if (clientPC != null) {
			// resource depends on the client PC
			String propsResource = baseURL.toExternalForm() + baseDir + "/" + clientPC + "/" + propName;
			loadOK = loadPropertiesFromResource(properties, propsResource);
			if (loadOK == Utilities.LOAD_PROPS_RESOURCE_NOT_FOUND || loadOK == Utilities.LOAD_PROPS_CANNOT_CONNECT) {
				// resource does not depend on the client PC
				propsResource = baseURL.toExternalForm() + fileName;
				loadOK = loadPropertiesFromResource(properties, propsResource);
			}
			if (loadOK == Utilities.LOAD_PROPS_OK) {
				// now resource is new or maybe completely unchanged
				savePropertiesLocally(properties, propName);
			} else if(loadOK == Utilities.LOAD_PROPS_CANNOT_CONNECT) {
				loadOK = loadPropertiesLocally(properties, propName);
			}
		} else {
			// we could not detect the client PC (should never happen)
			String propsResource = baseURL.toExternalForm() + fileName;
			loadOK = loadPropertiesFromResource(properties, propsResource);
			if (loadOK == Utilities.LOAD_PROPS_OK) {
				// now resource is new or maybe completely unchanged
				savePropertiesLocally(properties, propName);
			} else if(loadOK == Utilities.LOAD_PROPS_CANNOT_CONNECT) {
				loadOK = loadPropertiesLocally(properties, propName);
			}
		}
		return loadOK == Utilities.LOAD_PROPS_OK;
	}

    /**
     * the local user home directory for properties.
     */
    private static String LOCAL_PROPS_PATH = System.getProperty("user.home") + File.separator + "lineworks" + File.separator;
    
    /**
     * Load properties from the specified resource. If some properties were read from the
     * resource but on reading an error occurred, the loaded properties are kept.
     * 
     * @param props the <code>Properties</code> to be filled with non-null data
     * @param anUrlString the URL where the properties are to be loaded
     * @return one of the values LOAD_PROPS_MALFORMED_URL, LOAD_PROPS_CANNOT_CONNECT, LOAD_PROPS_RESOURCE_NOT_FOUND, LOAD_PROPS_RESOURCE_EXCEPTION, LOAD_PROPS_OK
     */
    public static int loadPropertiesFromResource (Properties props, String anUrlString) {

		String urlString = anUrlString;
		log4j.debug("Reading properties: " + anUrlString);
		URL propURL = null;
		URLConnection urlConn;
		try {
			// we need to avoid caching if http
			if (urlString.startsWith("http://") || urlString.startsWith("https://")) {
				if (urlString.indexOf('?') > -1) {
					urlString = urlString + "&date=" + new Date().getTime();
				} else {
					urlString = urlString + "?date=" + new Date().getTime();
				}
			}
			propURL = new URL(urlString);
			urlConn = null;
		} catch (MalformedURLException muex) {
			String dbgMsg = "Wrong URL: " + urlString;
			log4j.debug(dbgMsg);
			return Utilities.LOAD_PROPS_MALFORMED_URL;
		}
		InputStream is;
		try {
			
			urlConn = propURL.openConnection();
			urlConn.setUseCaches(false);
			// check if this is an iGate resource not found 
			if(urlConn instanceof HttpURLConnection) {
				HttpURLConnection u = (HttpURLConnection) urlConn;
				for(int i = 0; i < u.getHeaderFields().size(); i++)
	                if(IGATE_ERROR.equals(u.getHeaderField(i))) {
	                	log4j.debug("LOAD_PROPS_RESOURCE_NOT_FOUND:" + IGATE_ERROR + " ; " + urlString);
						return Utilities.LOAD_PROPS_RESOURCE_NOT_FOUND;
	                }
			}
			urlConn.connect();
			is = null;
		} catch (IOException ex) {
			log4j.debug("Server not responding: " + urlString);
			return Utilities.LOAD_PROPS_CANNOT_CONNECT;
		}
		try {
			is = urlConn.getInputStream();
		} catch (IOException ioex) {
			log4j.debug("Resource not found: " + urlString);
			return Utilities.LOAD_PROPS_RESOURCE_NOT_FOUND;
		}
		try {
			try {
				props.load(is);
			} finally {
				is.close();
			}
			log4j.debug(urlString + " loaded");
		} catch (IOException e) {
			log4j.debug(urlString + " " + e.getMessage());
			return Utilities.LOAD_PROPS_RESOURCE_EXCEPTION;
		}
		return Utilities.LOAD_PROPS_OK;
    }

    /**
     * Load locally saved properties from a file in the local file directory LOCAL_PROPS_PATH.
     * 
     * @param properties the <code>Properties</code> to be filled with non-null data
     * @param fileName the file name from where the properties are to be loaded
     * @return one of the values LOAD_PROPS_RESOURCE_EXCEPTION, LOAD_PROPS_OK
     */
    private static int loadPropertiesLocally (Properties properties, String fileName) {
		String fName = LOCAL_PROPS_PATH + fileName;
		try {
			FileInputStream fis = new FileInputStream(fName);
			try {
				properties.load(fis);
			} finally {
				fis.close();
			}
			String dbgMsg = fName + " loaded";
			log4j.debug(dbgMsg);
		} catch(Exception e) {
			log4j.debug("Error reading file = " + fileName, e);
			return Utilities.LOAD_PROPS_RESOURCE_EXCEPTION;
		}
		return Utilities.LOAD_PROPS_OK;
    }
    
    /**
     * Save locally properties in a file in the local file directory LOCAL_PROPS_PATH.
     * Save the current load properties to a properties file in the local
     * application directory. If the directory does not exist, create it.
     * 
     * @param properties the <code>Properties</code> to be stored in a file
     * @param fileName the file name where the properties are to be stored
     */
    private static void savePropertiesLocally (Properties properties, String fileName) {
    	try {
    		File f = new File(LOCAL_PROPS_PATH);
    		f.mkdir();
    		String fName = LOCAL_PROPS_PATH + fileName;
			FileOutputStream fos = new FileOutputStream(fName);
			try {
				properties.store(fos, null);
			} finally {
				fos.close();
			}
			String dbgMsg = fName + " stored";
			log4j.debug(dbgMsg);
		} catch(Exception e) {
			log4j.debug("Error writing file = " + fileName, e);
		}
    }
    
    /**
     * This method dispatches the ESCAPE key event by the source component to the
     * destination component.
     * 
     * @param source the <code>JComponent</code> receiver that transfers the KeyEvent
     * @param destination the <code>JComponent</code> that receives the KeyEvent from
     * the source component
     * @return the registered <code>KeyEventDispatcher</code>
     */
	public static KeyEventDispatcher dispatchEscapeKeyEvent(final JComponent source, final JComponent destination) {
		final KeyboardFocusManager kfm =
				KeyboardFocusManager.getCurrentKeyboardFocusManager();
		KeyEventDispatcher ked = new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				if(e.getSource() == source){
					if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
		                // Forward key event to the destination component
						kfm.redispatchEvent(destination, e);
						// mark the event as already processed
						return true;
					}
				}
				// We should return false here, because we're not interested
				// in the Event, it doesn't matter whether it is sent to 
				// the current component or not because it won't be consumed.
				
				return false;
			}
		};
		kfm.addKeyEventDispatcher(ked);
		return ked;
	}
	
	// WebStart codebase URL if available
	private static URL codeBaseURL = null;
	private static boolean urlFetched = false;
	
    /**
     * Loads properties from the local or remote property file.
     * A fileName of null is ignored and just the initial properties are returned.
     * 
     * @param propertyFile the local file name or the file name on the server
     * @param initialProperties the optional properties to add, overriding the loaded ones
     * @return the new <code>Properties</code> instance that contains the loaded properties
     */
    public static Properties loadProperties(String propertyFile, Properties initialProperties) {
		Properties propFileProperties = loadProperties(propertyFile);
		if (initialProperties == null) { 
			return propFileProperties;
		}
		Set<Map.Entry<Object, Object>> propFilePropertySet = initialProperties.entrySet();
		for (Map.Entry<Object, Object> entry: propFilePropertySet) {
			propFileProperties.put(entry.getKey(), entry.getValue());
		}	
		return propFileProperties;
	}

    /**
     * Loads properties from the local or remote property file.
     * A fileName of null is ignored and an empty set of Properties is returned.
     * 
     * @param propertyFileName the local file name or the file name on the server
     * @return the new <code>Properties</code> instance that contains the loaded properties
     */
    public static Properties loadProperties(String propertyFileName) {
		Properties properties = new Properties();
		if (propertyFileName == null) {
			return properties;
		}
		// Under WebStart the properties are loaded remotely from the codebase URL.
		URL propertyBaseURL = Utilities.getWebStartCodebase();
		if (propertyBaseURL != null) {
			boolean loadOK = loadClientPropertiesFromURL(properties, propertyBaseURL, propertyFileName);
    		if (!loadOK) {
    			log4j.info("Error loading application property file: " + propertyFileName + " from URL:" + propertyBaseURL);
    		}
		} else {
			// no method of remote loading could be applied
			FileInputStream is = null;
			try {
				is = new FileInputStream(propertyFileName);
				properties.load(is);
			} catch (FileNotFoundException e) {
				log4j.info("Error loading application property file: " + propertyFileName, e);
			} catch (IOException e) {
				log4j.info("Error loading application property file: " + propertyFileName, e);
			} finally {
				if(is != null) {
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
     * Determines the codebase URL of the application if it was started with WebStart.
     * The codebase URL is asked only once per instance of the running application.
     * 
     * @return codeBaseURL if running with WebStart or null
     */
   
    public static URL getWebStartCodebase() {
		if (urlFetched) {
			return codeBaseURL;
		}
    	codeBaseURL = null;
    	urlFetched = true;
		// Determine via reflection if we are running under WebStart and what the 
		// codebase URL is.
		try {
			Class<?> c = Class.forName("javax.jnlp.ServiceManager");
			Method m = c.getMethod("lookup", String.class);
			if (m != null) {
				Object bs = m.invoke(null, "javax.jnlp.BasicService");
				if (bs != null) {
					m = bs.getClass().getMethod("getCodeBase");
					if (m != null) {
						codeBaseURL = (URL)m.invoke(bs);
						if (codeBaseURL != null) {
							log4j.debug("code base URL: " + codeBaseURL.toExternalForm());
						}
					}
				}
			}
		} catch (Exception ex) {
			// nothing to do. we ran probably not under WebStart
			log4j.info("Running without WebStart.");
		}
		return codeBaseURL;
	}

    /**
     * a method to deserialize Serializable from a byte array.
     * 
     * @param blob a <code>byte []</code>
     * @return Serializable
     * @throws IOException
     * @throws ClassNotFoundException
     */
	@Deprecated
    public static Serializable deserializeFromByteArray (byte[] blob) throws IOException, ClassNotFoundException {
		if (blob == null) {
			throw new IllegalArgumentException("Cannot de-serialize from null byte array");
		}
		Serializable obj = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(blob);
		ObjectInputStream ois = new ObjectInputStream(bais);
		obj = (Serializable)ois.readObject();
		ois.close();
		return obj;
	}
	
    /**
     * a method to de-serialize Serializable from a byte array.
     * 
     * @param blob a <code>byte[]</code>
     * @return Serializable
     */
    public static Serializable deserializeFromByteArrayNoEx (byte[] blob) {
		if (blob == null || blob.length == 0) {
			return null;
		}
		Serializable obj = null;
		ObjectInputStream ois = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(blob);
			ois = new ObjectInputStream(bais);
			obj = (Serializable)ois.readObject();
			ois.close();
		} catch(IOException e) {
			log4j.warn("Unable to deserialize object", e);
		} catch(ClassNotFoundException e) {
			log4j.warn("Unable to deserialize object", e);
		} finally {
			try {
				if(ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				log4j.warn("Unable to deserialize object", e);
			}
		}
		return obj;
	}
	
    /**
     * a method to deserialize Serializable from a file.
     * 
     * @param fileName the file name where to de-serialize the object
     * @return Serializable
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public static Serializable deserializeFromFile (String fileName) throws IOException, ClassNotFoundException {
		if (fileName == null || fileName.length() == 0) {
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
				if(ois != null)
					ois.close();
				else if(fis != null)
					fis.close();
			} catch (IOException e) {
				log4j.debug("ObjectInputStream could not be closed", e);
			}
		}
		return obj;
	}
	
	@Deprecated
    public static byte[] serializeToByteArray (Serializable obj) throws IOException {
		if (obj == null) {
			throw new IllegalArgumentException("Cannot serialize null object");
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
		} catch (IOException e) {
			log4j.debug("Unable to serialize object = " + obj.getClass().getName());
			throw e;
		} finally {
			if(oos != null) {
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
     * a method to serialize Serializable to a byte[].
     * 
     * @param obj the <code>Serializable</code> to be converted to byte[]
     * @return the byte[]
     */
    public static byte[] serializeToByteArrayNoEx (Serializable obj) {
		if(obj == null) {
			return new byte[0];
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
		} catch(IOException e) {
			log4j.debug("Unable to serialize object", e);
		} finally {
			if(oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					log4j.debug("Unable to serialize object", e);
				}
			}
		}
		return baos.toByteArray();
	}
	
    //======================================================================================================
	// Serialization / De-Serialization
	
	public static void serializeToFile (Serializable obj, String fileName) throws IOException {
		if (obj == null) {
			throw new IllegalArgumentException("Cannot serialize null object");
		}
		if (fileName == null) {
			throw new IllegalArgumentException("Cannot serialize objects in a file called fileName = " + fileName);
		}
		ObjectOutputStream oos = null;
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
		} catch(FileNotFoundException e) {
			log4j.debug("Unable to find file = " + fileName, e);
			throw e;
		} catch (IOException e) {
			log4j.debug("Unable to serialize in file = " + fileName);
			throw e;
		} finally {
			if(oos != null) {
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
