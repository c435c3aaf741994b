package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Finding plug-in classes in a folder.
 */
public class PluginManagerTests {

	@Test
	public void refusesAPathThatIsNoFolder() throws Exception {
		try {
			new PluginManager("no/such/folder");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("no/such/folder is not a directory.", e.getMessage());
		}
	}
}
