/*
 * Declares two callbacks that each receive a CloseEvent describing a connection close.
 */
package com.talriro.utility.jdbc;

interface  ConnectionClosingListener {
 
	void connectionClosing(CloseEvent event);
	
	void connectionClosed(CloseEvent event);
	   
}
