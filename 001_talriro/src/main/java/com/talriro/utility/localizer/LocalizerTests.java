/*
 * Looks texts, key strokes and menu entries up with Localizer for a caller object or class. An
 * entry missing from the caller's package bundle is looked for in the bundles of its superclasses'
 * packages, and only then is the default given in the call used. Properties passed to
 * applyCustomerOverrideTexts take precedence over the bundles, per field. The tests that set
 * overrides reset them with an empty Properties in finally, so that later lookups see the bundles
 * again.
 */
package com.talriro.utility.localizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.talriro.utility.LocalizedMenuText;
import com.talriro.utility.Localizer;
import com.talriro.utility.export.CSVTableExporter;

import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import org.junit.Test;

/**
 * Texts, key strokes, menus and buttons at run time, from the bundles of the caller's package
 * and its superclasses' packages (tests/com/talriro/utility/localizer and .../export).
 */
public class LocalizerTests {

	/** Below CSVTableExporter and TableExporter (package export), in a package of its own. */
	static class Exporter extends CSVTableExporter {
		/**
		 * Nulls suffice, since the instances serve only as lookup targets and never export
		 * anything.
		 */
		Exporter() {
			super(null, null);
		}
	}

	static class SubExporter extends Exporter {
	}

	@Test
	public void textsComeFromTheClassOrItsSuperclasses() {
		assertEquals("Own text", Localizer.localize(this, "own", "default"));
		// SubExporter's package has no title, so the lookup climbs to the export package, and the
		// argument x fills {0}.
		assertEquals("Export of x", Localizer.localize(new SubExporter(), "title", "default", "x"));
		assertEquals("Export of x", Localizer.localize(SubExporter.class, "title", "default", "x"));
		// With no entry anywhere, the default text itself is formatted with the arguments.
		assertEquals("default 1", Localizer.localize(this, "missing", "default {0}", 1));
		Properties customer = new Properties();
		// An override key names the package, the bundle, the language and then the entry key.
		customer.setProperty("com.talriro.utility.localizer.texts.en.own", "Customer text");
		Localizer.applyCustomerOverrideTexts(customer);
		try {
			assertEquals("Customer text", Localizer.localize(this, "own", "default"));
		} finally {
			Localizer.applyCustomerOverrideTexts(new Properties());
		}
	}

	@Test
	public void aMenuOverrideLeavesTheOtherFieldsToTheBundles() {
		// the own package's bundle has no copy entry, the superclass's has all but the tip
		Properties customer = new Properties();
		customer.setProperty("com.talriro.utility.localizer.menues.en.copy.tip", "Customer tip");
		Localizer.applyCustomerOverrideTexts(customer);
		try {
			// Label, mnemonic and accelerator come from the superclass's bundle, while the tip is
			// the customer's; none of the defaults passed here is used.
			LocalizedMenuText menu = Localizer.localizeMenu(new Exporter(), "copy", "d", 'd', "tip", "alt D",
					LocalizedMenuText.MENU_ITEM);
			assertArrayEquals(new Object[] { "Copy", 'C', "Customer tip", "control C" },
					new Object[] { menu.getLabel(), menu.getMnemonic(), menu.getToolTip(), menu.getAccelerator() });
		} finally {
			Localizer.applyCustomerOverrideTexts(new Properties());
		}
	}

	@Test
	public void keyStrokesMenusAndButtons() {
		assertArrayEquals(new KeyStroke[] { KeyStroke.getKeyStroke("control S"), KeyStroke.getKeyStroke("control shift S") },
				Localizer.localizeKey(this, "save", "control X"));
		// With no entry for quit, the default text is turned into the one key stroke.
		assertArrayEquals(new KeyStroke[] { KeyStroke.getKeyStroke("control X") }, Localizer.localizeKey(this, "quit", "control X"));
		// the class's own bundle has the key stroke, the superclass's the label
		LocalizedMenuText menu = Localizer.localizeMenu(new Exporter(), "open", "Default", 'D', "tip", "control D",
				LocalizedMenuText.MENU_ITEM);
		// The key stroke comes from the bundle, not from the "control D" passed as default.
		assertEquals("control O", menu.getAccelerator());
		assertEquals("Default", menu.getLabel());
		// The returned JMenuItem carries the label and accelerator of the given LocalizedMenuText.
		JMenuItem item = Localizer.localizeMenu(new SubExporter(), "export",
				new LocalizedMenuText("Export", 'E', "Export it", "control E", LocalizedMenuText.MENU_ITEM));
		assertEquals("Export", item.getText());
		assertEquals(KeyStroke.getKeyStroke("control E"), item.getAccelerator());
		AbstractButton button = Localizer.localizeButton(this, "go",
				new LocalizedMenuText("Go", 'G', "Go on", "control G", LocalizedMenuText.BUTTON));
		assertEquals("Go", button.getText());
		assertEquals("Go on", button.getToolTipText());
	}
}
