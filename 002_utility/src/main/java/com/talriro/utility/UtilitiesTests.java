/*
 * Tests the static helpers of Utilities against files in a JUnit temporary folder: running an
 * external command, loading properties from a path, a resource URL and a client URL, serializing
 * to bytes and files, reading file contents, composing conditions, and forwarding the Escape key
 * between Swing components. The write helper creates each input file, with its parent folders,
 * under the temporary folder.
 */
package com.talriro.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Commands on files, properties, serialization and file contents.
 */
public class UtilitiesTests {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// ISO-8859-1 gives one byte per character, so the bytes compared later are exactly
			// those of the text.
			out.write(text.getBytes("ISO-8859-1"));
		}
		return file;
	}

	@Test
	public void runsACommandOnAFile() throws Exception {
		File target = new File(folder.getRoot(), "touched");
		Utilities.executeCommand("touch", target.getPath(), null);
		// The test does not take the command as finished when executeCommand returns; it polls up
		// to 50 times at 100 ms, five seconds in all, for the file.
		for (int i = 0; i < 50 && !target.exists(); i++)
			Thread.sleep(100);
		assertTrue(target.exists());
		// single backslashes are doubled; doubled and trailing ones stay (no quotes off Windows)
		assertEquals("C:\\\\a\\\\b\\\\", Utilities.doubleBackslash("C:\\\\a\\b\\"));
	}

	@Test
	public void loadsPropertiesFromFileResourceAndUrl() throws Exception {
		File file = write("app.properties", "a=1\nb=2\n");
		Properties initial = new Properties();
		initial.setProperty("b", "3");
		Properties loaded = Utilities.loadProperties(file.getPath(), initial);
		assertEquals("1", loaded.getProperty("a"));
		// b is 2 in the file but 3 in the initial properties, and 3 comes back, so the initial
		// values win over the file's.
		assertEquals("3", loaded.getProperty("b"));
		// A missing file gives empty properties rather than an exception.
		assertTrue(Utilities.loadProperties("no/such.properties").isEmpty());

		Properties resource = new Properties();
		assertEquals(Utilities.LOAD_PROPS_OK, Utilities.loadPropertiesFromResource(resource, file.toURI().toString()));
		assertEquals("2", resource.getProperty("b"));
		// A string that is no URL returns the malformed-URL code instead of throwing.
		assertEquals(Utilities.LOAD_PROPS_MALFORMED_URL, Utilities.loadPropertiesFromResource(resource, "nourl"));

		// the client's own copy is missing, the shared one is loaded and kept in the local folder
		String name = "utilities-test-" + System.nanoTime() + ".properties";
		write("conf/" + name, "c=4\n");
		Properties client = new Properties();
		assertTrue(Utilities.loadClientPropertiesFromURL(client, folder.getRoot().toURI().toURL(), "conf/" + name));
		assertEquals("4", client.getProperty("c"));
		// The local copy lands under user.home/lineworks, outside the temporary folder, so the
		// test deletes it itself, and a successful delete proves it was written.
		File local = new File(System.getProperty("user.home") + File.separator + "lineworks", name);
		assertTrue(local.delete());
	}

	@Test
	public void serializesAndReadsFileContents() throws Exception {
		Date date = new Date(42);
		assertEquals(date, Utilities.deserializeFromByteArrayNoEx(Utilities.serializeToByteArrayNoEx(date)));
		String path = new File(folder.getRoot(), "date.ser").getPath();
		Utilities.serializeToFile(date, path);
		assertEquals(date, Utilities.deserializeFromFile(path));
		// Two bytes are no serialized stream; the NoEx variant returns null.
		assertNull(Utilities.deserializeFromByteArrayNoEx(new byte[] { 1, 2 }));
		write("blob", "abc");
		assertArrayEquals("abc".getBytes("ISO-8859-1"), Utilities.getFileContent(folder.getRoot().getPath(), "blob"));
		// Given a folder rather than a file, getFileContent returns null.
		assertNull(Utilities.getFileContent(folder.getRoot()));
		assertEquals("a AND b", Utilities.getComposedCond("a", "b", "AND"));
		// An empty left condition drops the operator and leaves only the right one.
		assertEquals("b", Utilities.getComposedCond("", "b", "AND"));
	}

	@Test
	public void escapeGoesFromSourceToDestination() {
		JLabel source = new JLabel();
		JLabel destination = new JLabel();
		int[] escapes = new int[1];
		destination.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				escapes[0]++;
			}
		});
		KeyEventDispatcher dispatcher = Utilities.dispatchEscapeKeyEvent(source, destination);
		try {
			assertTrue(dispatcher.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE,
					KeyEvent.CHAR_UNDEFINED)));
			assertEquals(1, escapes[0]);
			// Keys other than Escape are not consumed: the dispatcher returns false.
			assertFalse(dispatcher.dispatchKeyEvent(new KeyEvent(source, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a')));
		} finally {
			// Removed from the global focus manager whatever the outcome, so the dispatcher does
			// not outlive the test.
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
		}
	}
}
