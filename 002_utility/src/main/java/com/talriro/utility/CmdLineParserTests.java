/*
 * Tests that CmdLineParser takes the factory class from a leading bare argument and the other
 * values from flags, trims them, falls back to help.properties for the help file, and builds the
 * configuration folder as the -d folder plus the user name, creating it on disk.
 */
package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Command-line options and the configuration folder.
 */
public class CmdLineParserTests {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsOptionsAndMakesTheConfigFolder() {
		String dir = folder.getRoot().getPath();
		// -csv comes last with no value after it, so the CSV file name stays null.
		CmdLineParser parser = new CmdLineParser(new String[] { "com.acme.AppFactory", "-f", " app.properties ", "-d", dir,
				"-u", "ann", "-csv" });
		assertEquals("com.acme.AppFactory", parser.getFactoryClassName());
		assertEquals("app.properties", parser.getAppPropertyFileName());
		assertEquals("ann", parser.getUserName());
		assertNull(parser.getCsvFileName());
		assertEquals("help.properties", parser.getHelpPropertiesFile());
		assertEquals("own.properties", new CmdLineParser(new String[] { "-h", "own.properties" }).getHelpPropertiesFile());
		String config = dir + File.separator + System.getProperty("user.name");
		assertEquals(config, parser.getConfigDirectory());
		// Asked twice, to show that a second call gives the same path once the folder exists.
		assertEquals(config, parser.getConfigDirectory());
		assertTrue(new File(config).isDirectory());
	}

	@Test
	public void aConfigFolderNeedsNoFactory() {
		String dir = folder.getRoot().getPath();
		assertEquals(dir + File.separator + System.getProperty("user.name"),
				new CmdLineParser(new String[] { "-d", dir }).getConfigDirectory());
		// Without -d there is no configuration folder, and the result is null.
		assertNull(new CmdLineParser(new String[] { "-f", "x" }).getConfigDirectory());
	}
}
