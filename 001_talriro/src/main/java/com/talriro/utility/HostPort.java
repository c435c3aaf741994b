package com.talriro.utility;

import org.apache.log4j.Logger;

/**
 * A store for host/port value pairs. To each host a port is assigned where a service is listening.
 * Once created such a value pair instance is immutable!
 * 
 * 
 */
public class HostPort implements Cloneable {

	private static Logger log4j = Logger.getLogger(HostPort.class);
	
	private String host;

	private short port;

	/**
	 * A null host is rejected. Surrounding whitespace is trimmed, so " a " and "a" are equal
	 * hosts.
	 */
	public HostPort( String aHost , short aPort ) {
		if( aHost == null ) {
			throw new IllegalArgumentException( "Expected aHost not null. Found null!" );
		}
		host = aHost.trim();
		port = aPort;
	}

	public String getHost() {
		return host;
	}

	public short getPort() {
		return port;
	}

	/**
	 * [ <host> ] : <port#>
	 * such that for example everything of the form
	 * ":1234"
	 * is parsed as HostPort( "" , (short)1234 )
	 * @throws IllegalArgumentException if the string isnt following the given format
	 */
	public static HostPort getFromString( String hostPort ) {
		// The 10000 is never returned: it is either overwritten below or an exception is thrown.
		HostPort hp = new HostPort( "" , (short) 10000 );
		if ( hostPort == null ) {
			throw new IllegalArgumentException( "Expected parameter hostPort not null. Found null!" );
		}
		int idx = hostPort.indexOf( ':' );
		if ( idx == -1 ) {
			throw new IllegalArgumentException( "invalid format : " + hostPort );
		}
		else {
			hp.host = hostPort.substring( 0, idx ).trim();
			// Splits at the first colon. Short.parseShort limits ports to -32768..32767, and
			// "70000" throws NumberFormatException, which is an IllegalArgumentException.
			hp.port = Short.parseShort( hostPort.substring( idx + 1 ).trim() );
		}
		return hp;
	}
	
	/**
	 * [ <host> ] [ : [ <port#> ] ] 
	 * 
	 */
	public static HostPort getFromString( String hostPort , String defaultHost , short defaultPort ) {
		HostPort hp = new HostPort( defaultHost , defaultPort );
		if ( hostPort == null || hostPort.trim().length() == 0 ) {
			return hp;
		}
		int idx = hostPort.indexOf( ':' );
		if ( idx == -1 ) {
			// With no colon, the whole string is taken as the host and the default port is kept.
			hp.host = hostPort.trim();
			return hp;
		}
		else {
			String s = hostPort.substring( 0, idx ).trim();
			if ( s.length() > 0 ) {
				hp.host = s;
			}
			s = hostPort.substring( idx + 1 ).trim();
			// An empty or unparseable port keeps defaultPort. The failure is only logged at debug
			// level.
			try {
				hp.port = Short.parseShort( s );
			} catch ( NumberFormatException e ) {
				log4j.debug("Could not parse to short the string = " + s, e );
			}
		}
		return hp;
	}

	public boolean equals( Object obj ) {
		if ( !(obj instanceof HostPort) ) {
			return false;
		}
		HostPort hp = (HostPort) obj;
		return host.equals( hp.host ) && port == hp.port;
	}

	public int hashCode() {
		// Consistent with equals. Example: "a":80 gives 97*255 + 80 = 24815.
		return host.hashCode() * 255 + port;
	}

	
	public String toString() {
		return host + ":" + port;
	}

}
