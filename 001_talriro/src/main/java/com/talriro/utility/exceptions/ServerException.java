/*
 * A CORBA user exception that carries an application exception and the name of a server. The
 * constructor stores both values as given, without null checks.
 */
package com.talriro.utility.exceptions;

import com.talriro.caps.exceptions.ApplicationException;

import org.omg.CORBA.UserException;

public class ServerException extends UserException {
	private static final long serialVersionUID = 0;
	
	private ApplicationException aplException;
	private String serverName;
	
	public ServerException (ApplicationException anAplEx, String aServerName) {
		super();
		
		aplException = anAplEx;
		serverName = aServerName;
	}
	
	public ApplicationException getApplicationException() {
		return aplException;
	}
	
	public String getServerName() {
		return serverName;
	}
}
