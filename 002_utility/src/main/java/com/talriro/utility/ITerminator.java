package com.talriro.utility;

/**
 * Interface to terminate an application after an error.
 * 
 */
public interface ITerminator {

  /**
   * Terminates the application.
   * 
   * @param reason
   *           application die reason.
   * @param statusCode
   *           the exit status code
   * @param t
   *           the throwable instance to log
   */
  void terminate(String reason, int statusCode, Throwable t);
}
