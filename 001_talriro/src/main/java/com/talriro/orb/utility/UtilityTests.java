package com.talriro.orb.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Stringified IORs, checked against the CDR layout of an IOR with one IIOP 1.0 profile.
 */
public class UtilityTests {

	@Test
	public void iorOfTypeKeyHostAndPort() throws Exception {
		String expected = "IOR:" + "00000000" // big endian, padding
				+ "00000002" + "5400" + "0000" // type id "T", padding
				+ "00000001" + "00000000" + "00000011" // one profile, TAG_INTERNET_IOP, 17 bytes
				+ "00010000" // big endian, IIOP 1.0, padding
				+ "00000002" + "6800" + "0001" // host "h", port 1
				+ "00000001" + "6b"; // object key "k"
		assertEquals(expected, Utility.iiiocr("T", "k", "h", Short.valueOf((short) 1)));
	}

	@Test
	public void withoutHostPortAndPropertiesFileThereIsNoPort() {
		try {
			// no j10.connection.properties in the working folder: the default port is -1
			Utility.iiiocr("T", "k", null, null);
			fail();
		} catch (IOException e) {
			// expected
		}
	}

	@Test
	public void thePortFromThePropertiesFileMayExceedAShort() throws Exception {
		File file = new File("j10.connection.properties");
		Files.write(file.toPath(), "j10.orb.nodeId=h\nj10.orb.port=40000\n".getBytes("ISO-8859-1"));
		try {
			// 40000 is 9c40
			assertTrue(Utility.iiiocr("T", "k", null, null).endsWith("00000002" + "6800" + "9c40" + "00000001" + "6b"));
		} finally {
			file.delete();
		}
	}
}
