/*
 * Writes Java sources into a temporary src folder, runs LocalizerParser.parseSources on one
 * package and reads the properties files it writes under res in that package's folder. localize
 * calls go to texts.properties, localizeKey calls to keys.properties, and menu and button texts to
 * menues.properties, with one key per field. verifyResourceFiles then makes the language variants
 * from the base files. The last test shows that each package keeps its own files and that existing
 * values are left in place.
 */
package com.talriro.utility;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Localizer calls found in Java sources, written to the properties files of their package.
 */
public class LocalizerParserTests {

	/**
	 * The class around the calls uses generics, an enum, annotations, varargs and a for-each loop,
	 * so the parser has to find the three Localizer calls among such syntax.
	 */
	private static final String SOURCE = "package com.acme;\n"
			+ "import java.util.*;\n"
			+ "/** A panel. */\n"
			+ "public class Panel<T extends Comparable<T>> {\n"
			+ "  enum Mode { OPEN, CLOSED }\n"
			+ "  private Map<String, List<T>> items = new HashMap<String, List<T>>();\n"
			+ "  @SuppressWarnings(\"unchecked\")\n"
			+ "  void build(String name, int... sizes) {\n"
			+ "    for (int size : sizes) { items.put(name, null); }\n"
			+ "    String s = Localizer.localize(this, \"greeting\", \"Hello {0}\", name);\n"
			+ "    Localizer.localizeKey(this, \"save\", \"control S\");\n"
			+ "    Localizer.localizeButton(this, \"open\", new LocalizedMenuText(\"Open\", 'O', \"Open a file\","
			+ " \"control O\", LocalizedMenuText.BUTTON));\n"
			+ "  }\n"
			+ "}\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static Properties load(File file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Each call makes new src and res folders in the test's temporary folder, so each test starts
	 * from empty resource files.
	 */
	private File parsedResources() throws IOException {
		File src = folder.newFolder("src");
		File res = folder.newFolder("res");
		write(new File(src, "com/acme/Panel.java"), SOURCE);
		LocalizerParser.parseSources(src.getPath(), "com.acme", res.getPath(), true);
		return res;
	}

	private static void write(File file, String text) throws IOException {
		// Makes the package folders, such as com/acme, that the parser walks.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("UTF-8"));
		}
	}

	@Test
	public void parseSourcesWritesTextsKeysAndMenus() throws Exception {
		File dir = new File(parsedResources(), "com/acme");
		assertEquals("Hello {0}", load(new File(dir, "texts.properties")).getProperty("greeting"));
		assertEquals("control S", load(new File(dir, "keys.properties")).getProperty("save"));
		// One LocalizedMenuText gives four entries: the id with the suffixes .label, .mnemonic,
		// .tip and .key.
		Properties menus = load(new File(dir, "menues.properties"));
		assertEquals("Open", menus.getProperty("open.label"));
		assertEquals("O", menus.getProperty("open.mnemonic"));
		assertEquals("Open a file", menus.getProperty("open.tip"));
		assertEquals("control O", menus.getProperty("open.key"));
	}

	@Test
	public void verifyResourceFilesCreatesTheLanguageVariants() throws Exception {
		File res = parsedResources();
		// The "de" variants copy the base values, so each _de file starts with the same texts as
		// its base file.
		LocalizerParser.verifyResourceFiles(res.getPath(), "com.acme", new String[] { "de" });
		File dir = new File(res, "com/acme");
		assertEquals("Hello {0}", load(new File(dir, "texts_de.properties")).getProperty("greeting"));
		assertEquals("control S", load(new File(dir, "keys_de.properties")).getProperty("save"));
		assertEquals("Open", load(new File(dir, "menues_de.properties")).getProperty("open.label"));
	}

	@Test
	public void completeMenuCallsAndOldValuesOfEachPackage() throws Exception {
		File src = folder.newFolder("src");
		File res = folder.newFolder("res");
		write(new File(src, "com/acme/a/A.java"), "package com.acme.a;\nclass A { void f() {\n"
				+ "  Localizer.localize(this, \"title\", \"New A\");\n"
				+ "  Localizer.localizeMenu(this, \"save\", \"Save\", 'S', \"Save it\", \"control S\", 1);\n} }\n");
		write(new File(src, "com/acme/b/B.java"), "package com.acme.b;\nclass B { void f() {\n"
				+ "  Localizer.localize(this, \"title\", \"New B\");\n} }\n");
		// A value that is already present for package a must survive the parse below.
		write(new File(res, "com/acme/a/texts.properties"), "title=Old A\n");
		LocalizerParser.parseSources(src.getPath(), "com.acme.a", res.getPath(), false);
		// Each call parses one package, so B's title lands only in com/acme/b and does not touch
		// a's file.
		LocalizerParser.parseSources(src.getPath(), "com.acme.b", res.getPath(), false);
		// parseSources with false keeps the existing "Old A" rather than the "New A" found in the
		// source.
		assertEquals("Old A", load(new File(res, "com/acme/a/texts.properties")).getProperty("title"));
		assertEquals("New B", load(new File(res, "com/acme/b/texts.properties")).getProperty("title"));
		Properties menus = load(new File(res, "com/acme/a/menues.properties"));
		assertEquals("Save", menus.getProperty("save.label"));
		assertEquals("control S", menus.getProperty("save.key"));
	}
}
