/*
 * Reads the test bundles of the utility.localizer package through Localization, for English.
 * Messages are formatted with their arguments, and labels, menu texts, tips, mnemonics and
 * accelerators are read by key.
 */
package com.talriro.utility.localizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talriro.utility.Localization;

import java.util.Locale;

import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * The bundles of a package (tests/com/talriro/utility/localizer) through Localization.
 */
public class LocalizationTests {

	@Test
	public void readsTheBundlesOfAPackage() {
		Localization loc = new Localization("utility.localizer", Locale.ENGLISH);
		assertEquals("Saved 3 files.", loc.getFormattedMessage("saved", new Object[] { 3 }));
		// A key with no entry comes back as the key itself.
		assertEquals("missing", loc.getMessage("missing"));
		assertEquals("Name", loc.getLabel("name"));
		assertEquals("OK", loc.getBasicText("ok"));
		assertEquals("File", loc.getMenuLabel("file"));
		assertEquals("File menu", loc.getTip("file"));
		assertEquals('F', loc.getMnemonic("file"));
		// A lower-case mnemonic is returned as it is written.
		assertEquals('e', loc.getMnemonic("edit"));
		assertArrayEquals(new KeyStroke[] { KeyStroke.getKeyStroke("control S"), KeyStroke.getKeyStroke("control shift S") },
				loc.getAccelerators("save"));
		// getStringAccelerators gives the readable form of each key stroke that getAccelerators
		// returns.
		assertArrayEquals(new String[] { "Ctrl S", "Ctrl Shift S" }, loc.getStringAccelerators("save"));
		// For a missing key the given default is returned as the only accelerator.
		assertArrayEquals(new String[] { "none" }, loc.getStringAccelerators("missing", "none"));
	}
}
