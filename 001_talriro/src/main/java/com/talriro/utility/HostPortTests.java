/*
 * Checks how HostPort.getFromString parses "host:port" text, with and without a default host and
 * port, and how toString writes it back.
 */
package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * host:port values.
 */
public class HostPortTests {

	@Test
	public void parsesHostAndPortWithAndWithoutDefaults() {
		assertEquals(new HostPort("h", (short) 80), HostPort.getFromString(" h : 80 "));
		// Without defaults an empty host part stays the empty string; with a default, as two lines
		// below, it becomes the default host.
		assertEquals(new HostPort("", (short) 1234), HostPort.getFromString(":1234"));
		assertEquals(new HostPort("h", (short) 80), HostPort.getFromString("h: 80", "d", (short) 1));
		assertEquals(new HostPort("h", (short) 1), HostPort.getFromString(" h ", "d", (short) 1));
		assertEquals(new HostPort("d", (short) 80), HostPort.getFromString(":80", "d", (short) 1));
		// A port that is not a number falls back to the default port while the host is kept.
		assertEquals(new HostPort("h", (short) 1), HostPort.getFromString("h:x", "d", (short) 1));
		assertEquals(new HostPort("d", (short) 1), HostPort.getFromString(null, "d", (short) 1));
		assertEquals("h:80", HostPort.getFromString("h:80").toString());
		try {
			// Without defaults a value with no port is rejected with IllegalArgumentException.
			HostPort.getFromString("h");
			fail();
		} catch (IllegalArgumentException e) {
			// no port
		}
	}
}
