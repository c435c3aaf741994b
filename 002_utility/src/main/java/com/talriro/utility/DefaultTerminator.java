package com.talriro.utility;

import org.apache.log4j.Logger;

/**
 * A default terminator which logs the termination reason and exits the JVM.
 * 
 */
public class DefaultTerminator implements ITerminator {

  /**
   * The logger to which the termination is logged. Protected for simple access in derived classes.
   */
  protected Logger log4j = Logger.getLogger(DefaultTerminator.class);

  /**
   * The application name.
   */
  protected String appName;

  /**
   * Constructor.
   *
   * @param theAppName
   *           the name of the application, just to put it into the log.
   * @param logger
   *           the logger to which log messages shall be done.
   */
  public DefaultTerminator(String theAppName, Logger logger) {
    super();
    appName = theAppName;
    // The given logger replaces the class logger set in the field initializer.
    log4j = logger;
  }

  /**
   * This never returns: System.exit ends the JVM, so caller code after terminate does not run with
   * this implementation.
   */
  @Override
  public void terminate(String reason, int statusCode, Throwable t) {
    log4j.info(appName + " terminates. Reason: " + reason);
    if (t != null) {
      t.printStackTrace();
    }
    System.exit(statusCode);
  }
}
