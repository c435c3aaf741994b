package com.talriro.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The command line arguments parser.
 * 
 */
public final class CmdLineParser {

  /**
   * The file separator property of the OS, e.g. "/" for Linux.
   */
  private static final String FILE_SEPARATOR = System.getProperty("file.separator");

  /**
   * The user home from the OS properties.
   */
  private static final String USER_HOME = System.getProperty("user.home");

  /**
   * The user name from the OS properties.
   */
  private static final String USER_NAME = System.getProperty("user.name");

  /**
   * Log4j logger.
   */
  private static final Logger log4j = Logger.getLogger(CmdLineParser.class);

  /**
   * List of command line arguments.
   */
  private List<String> argsList = new ArrayList<String>();

  /**
   * The full factory class name.
   */
  private String factoryClassName = null;

  /**
   * The property file name.
   */
  private String propertyFileName = null;

  /**
   * The configuration directory.
   */
  private String configDirectory = null;

  /**
   * The help properties file.
   */
  private String helpPropertiesFile = "help.properties";

  /**
   * The user name.
   */
  private String user = null;

  /**
   * The JACORB property file name.
   */
  private String jacorbPropertyFile = null;

  /**
   * The log4j property file name.
   */
  private String log4jPropertyFile = null;

  /**
   * The CSV file name.
   */
  private String csvFile = null;

  /**
   * The navigation property file name.
   */
  private String navPropFileName = null;

  /**
   * The configDirectory folders have been created when TRUE
   */
  private boolean configDirectoryCreated = false;
  
  /**
   * Ctor with command line arguments.
   * @param args the command line arguments.
   */
  public CmdLineParser(String[] args) {
    // With no arguments nothing is parsed: helpPropertiesFile keeps "help.properties",
    // configDirectory stays null and no directory is created.
    if (args == null || args.length == 0) {
      return;
    }

    // transfer the raw command line arguments to our list
    for (String arg : args) {
      argsList.add(arg);
    }
    
    parse();
  }
  
  /**
   * Ctor with List with command line arguments.
   * @param aArgsList the command line arguments as a List of Strings
   */
  public CmdLineParser(List<String> aArgsList) {
	  if ( aArgsList == null || aArgsList.isEmpty()) {
		  return;
	  }
	  
	  // Copy the Strings from the List to our list for having own control 
	  // on the content independently of the original content
	  argsList = new ArrayList<String>(aArgsList);
	  
	  // parse the List of Strings
	  parse();
  }

  /**
   * Parses the list of command line arguments.
   * 
   */
  private void parse() {
	  
    // extract the factory name
    for (String arg : argsList) {
      // The first argument containing "Factory" anywhere wins, even if it is the value of some
      // option.
      if (arg != null && arg.contains("Factory")) {
        factoryClassName = arg.trim();
        break;
      }
    }

    //
    // get file parameters
    //
    propertyFileName = getValue("-f");
    // Without "-h" the "help.properties" default stays.
    String help = getValue("-h");
    if (help != null) {
      helpPropertiesFile = help;
    }
    log4jPropertyFile = getValue("-l");
    jacorbPropertyFile = getValue("-j");
    csvFile = getValue("-csv");
    navPropFileName = getValue("-n");
    // get optional configuration directory
    configDirectory = getValue("-d");
    
    //
    // Guess configuration directory, if needed.
    // By default, the configuration file directory doesn't point direct to the folder specified
    // with "-d" argument. To avoid failure because multiple instances of the same application in a 
    // user folder uses same configuration files, a extra level folder is created with user name.
    //
    if (configDirectory == null) {
      // When "-d" is given, the user name folder is not appended here. This happens on the first
      // later getConfigDirectory call. Without a factory name this stays null.
      configDirectory = getConfigDirectory();
    }
    
    // get user name
    user = getValue("-u");
  }

  /**
   * Searches the argument value of the specified option.
   * 
   * @param arg the command line argument.
   * 
   * @return the argument value of the specified option or null if there is none.
   */
  public String getValue(String arg) {

    // Options match exactly, case-sensitively, and only on the first occurrence. The value is
    // simply the next element, e.g. ["-f", "-l", "x"] gives "-l" for "-f".
    int idx = argsList.indexOf(arg);
    if (idx == -1 || idx + 1 >= argsList.size()) {
      return null;
    }

    String value = argsList.get(idx + 1);
    if (value != null) {
      value = value.trim();
    }
    log4j.info(arg + " = " + value);
    return value;
  }

  /**
   * Getter method.
   * 
   * @return the factoryClassName
   */
  public String getFactoryClassName() {
    return factoryClassName;
  }

  /**
   * The last part of the full factoryClassName, e.g. "AutomaticVisierungFactory".
   * 
   * @return the simple (shortened) factory class name.
   */
  private String getFactorySimpleClassName() {
    // Without a dot lastIndexOf returns -1, so the whole name is kept, e.g. "a.b.XFactory" gives
    // "XFactory" and "XFactory" stays as is.
    return factoryClassName.substring(factoryClassName.lastIndexOf('.') + 1);
  }

  /**
   * Getter method. Returns the application properties file name or null if not present.
   * 
   * @return the propertyFileName
   */
  public String getAppPropertyFileName() {
    return propertyFileName;
  }

  /**
   * Getter method. Returns the navigation properties file name or null if not present.
   * 
   * @return the navigation property file name
   */
  public String getNavPropertyFileName() {
    return navPropFileName;
  }

  /**
   * Getter method.
   * 
   * @return the helpPropertiesFile
   */
  public String getHelpPropertiesFile() {
    return helpPropertiesFile;
  }

  /**
   * Getter method. Returns the log4j property file name.
   * 
   * @return the log4jPropertyFile
   */
  public String getLog4jPropertyFile() {
    return log4jPropertyFile;
  }

  /**
   * Getter method. Returns the JACORB property file name.
   * 
   * @return the JACORB property file name
   */
  public String getJacorbPropertyFileName() {
    return jacorbPropertyFile;
  }

  /**
   * Getter method. Returns the CSV file name.
   * 
   * @return the CSV file name
   */
  public String getCsvFileName() {
    return csvFile;
  }

  /**
   * Getter method. Returns the user name if present.
   * 
   * @return the user name
   */
  public String getUserName() {
    return user;
  }

  /**
   * If parameter "-d" is specified, returns the configuration directory name extended by the user name. Otherwise a
   * default directory name below the user home will be used. The method also ensures the existence of the directory
   * (by first creating it if need be).
   * 
   * @return the location of the configuration directory
   */
  public String getConfigDirectory() {
    //
    // check if the command line argument "-d" was specified
    //
    if (configDirectory == null) {
      // the default can't be built without the factory name
      if (factoryClassName == null) {
        return null;
      }

      // not specified, use default
      configDirectory = USER_HOME + FILE_SEPARATOR + getFactorySimpleClassName() + FILE_SEPARATOR + USER_NAME;
    } else {
      // Command line parameter was provided
      // just add the write-enabled user name folder.
      if (!configDirectoryCreated) {
        // The configDirectoryCreated guard keeps the user name from being appended again on
        // repeated calls.
        configDirectory += FILE_SEPARATOR + USER_NAME;
      }
    }

    //
    // check if the directory exists and create it (including super directories) if need be.
    //
    if (!configDirectoryCreated) {
      File file = new File(configDirectory);
      // An existing path is accepted as it is, even when it is a plain file rather than a
      // directory.
      if (!file.exists()) {
        if (!file.mkdirs()) {
          log4j.info("Cannot create directory \"" + configDirectory + "\" for configuration files");
          configDirectory = ".";
        }
      }

      // This is set even after a failed mkdirs, so later calls return "." and never retry
      // creation.
      configDirectoryCreated = true;
    }

    return configDirectory;
  }
}
