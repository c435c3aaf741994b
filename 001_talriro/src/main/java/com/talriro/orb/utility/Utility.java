/*
 * Builds a stringified CORBA IOR: "IOR:" followed by two lower-case hex digits for each byte of a
 * big-endian buffer. The public Short overload resolves host and port, reading
 * ConnectionProperties when both are null, then calls the deprecated short overload. That overload
 * writes the type id and a single profile built by iiipcr. pad, puti4 and puti2 append to the
 * Vector<Byte> they are given, and alignment is measured from that vector's first byte.
 */
package com.talriro.orb.utility;

import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *  Utility for generation Stringified IOR from ObjectKey, Host und Port 
 */

public class Utility {

    // *** Logger instance ***
    private static Logger log4j = Logger.getLogger(Utility.class);
    
    /* Inner Methods */

	private static void pad(int itemsize, Vector<Byte> iorbuf) {
		// With a size of 9 and an itemsize of 4, rest is 1, so three zero bytes are appended and
		// the size becomes 12.
		int rest = iorbuf.size() % itemsize;
		if (rest != 0) {
			for (int i = 0; i < (itemsize - rest); i++) {
				iorbuf.addElement(new Byte((byte) 0));
			}
		}
	}

	/**
	 * Writes the most significant byte first, so 258 becomes 00 00 01 02.
	 */
	private static void puti4(int value, Vector<Byte> iorbuf) {
		int help;
		Integer myInteger;
		help = (value >> 24) & 0xff;
		myInteger = new Integer(help);
		iorbuf.addElement(new Byte(myInteger.byteValue()));
		help = (value >> 16) & 0xff;
		myInteger = new Integer(help);
		iorbuf.addElement(new Byte(myInteger.byteValue()));
		help = (value >> 8) & 0xff;
		myInteger = new Integer(help);
		iorbuf.addElement(new Byte(myInteger.byteValue()));
		help = value & 0xff;
		myInteger = new Integer(help);
		iorbuf.addElement(new Byte(myInteger.byteValue()));
	}

	/**
	 * Only the low 16 bits are written, high byte first, so a short of -25536 writes 9c 40.
	 */
	private static void puti2(short value, Vector<Byte> iorbuf) {
		int help;
		Integer myInteger;
		help = (value >> 8) & 0xff;
		myInteger = new Integer(help);
		iorbuf.addElement(new Byte(myInteger.byteValue()));
		help = value & 0xff;
		myInteger = new Integer(help);
		iorbuf.addElement(new Byte(myInteger.byteValue()));
	}

	/**
	 * The profile body is built in its own buffer, so its padding is counted from its own first
	 * byte and not from the enclosing IOR.
	 */
	private static Vector<Byte> iiipcr(String objkey, String host, short port) {
		Vector<Byte> iiop_ior_buf;
		Byte myByte;
		int myint;
		byte[] mybytearray;

		iiop_ior_buf = new Vector<Byte>(20);

		myByte = new Byte((byte) 0);
		iiop_ior_buf.addElement(myByte);

		myByte = new Byte((byte) 1);
		iiop_ior_buf.addElement(myByte);

		myByte = new Byte((byte) 0);
		iiop_ior_buf.addElement(myByte);

		myint = 4;
		pad(myint, iiop_ior_buf);

		// The length counts the zero byte appended after the host characters.
		myint = host.length() + 1;
		puti4(myint, iiop_ior_buf);

		mybytearray = host.getBytes();
		for (int i = 0; i < mybytearray.length; i++) {
			iiop_ior_buf.addElement(new Byte(mybytearray[i]));
		}

		iiop_ior_buf.addElement(new Byte((byte) 0));

		myint = 2;
		pad(myint, iiop_ior_buf);

		puti2(port, iiop_ior_buf);

		myint = 4;
		pad(myint, iiop_ior_buf);

		// The key gets no terminating zero, so its length is just its byte count.
		mybytearray = objkey.getBytes();
		myint = mybytearray.length;
		puti4(myint, iiop_ior_buf);
		for (int i = 0; i < mybytearray.length; i++) {
			iiop_ior_buf.addElement(new Byte(mybytearray[i]));
		}

		return iiop_ior_buf;
	}

	@Deprecated
	public static String iiiocr(String type_id, String objkey, String host, short port) {
		Vector<Byte> iorbuf = null;
		Vector<Byte> iiop_ior_buf = null;
		Byte myByte;
		int myint;
		String retval = null;
		String hexstring = null;
		byte[] mybytearray;

		iorbuf = new Vector<Byte>(20);

		myByte = new Byte((byte) 0);
		iorbuf.addElement(myByte);
		myint = 4;
		pad(myint, iorbuf);
		myint = type_id.length() + 1;
		puti4(myint, iorbuf);
		mybytearray = type_id.getBytes();
		for (int i = 0; i < mybytearray.length; i++) {
			iorbuf.addElement(new Byte(mybytearray[i]));
		}
		iorbuf.addElement(new Byte((byte) 0));
		myint = 4;
		pad(myint, iorbuf);
		// One profile follows, with tag 0.
		myint = 1;
		puti4(myint, iorbuf);
		myint = 0;
		puti4(myint, iorbuf);
		myint = 4;
		pad(myint, iorbuf);
		// The profile is written as its length followed by an unchanged copy of its body.
		iiop_ior_buf = iiipcr(objkey, host, port);
		myint = iiop_ior_buf.size();
		puti4(myint, iorbuf);
		for (int i = 0; i < myint; i++) {
			iorbuf.addElement(iiop_ior_buf.elementAt(i));
		}

		retval = "IOR:";
		// Byte.intValue is negative for bytes of 0x80 and above, but the shift and mask still pick
		// the right nibbles: 0x9c gives 9, then c.
		for (int i = 0; i < iorbuf.size(); i++) {
			myByte = iorbuf.elementAt(i);
			myint = myByte.intValue();
			int help = (myint >> 4) & 0x0f;
			hexstring = Integer.toHexString(help);
			retval += hexstring;
			help = myint & 0x0f;
			hexstring = Integer.toHexString(help);
			retval += hexstring;
		}
		return retval;
	}

    /*** Public methods ***/
    /**
     *  Has function parameters for host and port
     *  <BR><em>Use of {@link #iiiocr(java.lang.String, java.lang.String, java.lang.String, short)}
     *  is deprecated,
     *<br> because of nonexisting possibility to null host und port</em>
     */
    public static String iiiocr(String type_id, String objkey, String host, Short port) throws IOException	{
        String retString = null;
        Properties tmpProperties = null;
        
    	// Setup host / port
        String tmpHost = null;
        // An int, so that ports above 32767 from the file stay apart from -1.
        int tmpPort = -1;
        // Properties are read only when both arguments are null; otherwise both values come from
        // the arguments.
        if (host==null && port==null)
        {
	        try	{
	            // Try to acquire properties from file
	        	tmpProperties = new ConnectionProperties().getProperties();
	        	
	            // The defaults are port -1 and host localhost, so without a properties file the
	            // call ends in an IOException. A file port of 40000 is later cast to the short
	            // -25536, which puti2 still writes as 9c 40.
	            tmpPort = Integer.parseInt(tmpProperties.getProperty(ConnectionProperties.KEY_PORT));
	            tmpHost = tmpProperties.getProperty(ConnectionProperties.KEY_NODE_ID);
	        }
	        catch (NumberFormatException e) // of Integer.parseInt
	        {
	        	// Wrong port property in file, the port stays -1
	            e.printStackTrace();
	        }
        } else	{
    		// Take values from arguments
            tmpPort = port.shortValue();
            tmpHost = host;        	
        }
        
		if (log4j.isDebugEnabled())
		{
			String dbgMsg = "Node ........... <" + tmpHost + "> ";
			dbgMsg += "Port ........... <" + tmpPort + "> ";
			log4j.debug(dbgMsg);
		}

        // -1 comes from the defaults, from a port entry that does not parse, or from an argument
        // of -1.
        if (tmpPort==-1)
        {
			throw new IOException();
        }
        
        // Finally make a stringified IOR from three parts
        retString = iiiocr(type_id, objkey, tmpHost, (short) tmpPort);

        return retString;
    }

}
