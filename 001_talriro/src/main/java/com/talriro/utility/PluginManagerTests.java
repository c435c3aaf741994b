/*
 * Copies compiled classes of this test into a temporary folder laid out like their package and
 * points a PluginManager at it. The test then asks for the classes and instances that are
 * assignable to Runnable. A folder path that does not exist is rejected in the constructor.
 */
package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Finding plug-in classes in a folder.
 */
public class PluginManagerTests {

	/** A plug-in. */
	public static class Plugin implements Runnable {
		public void run() {
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void findsAndInstantiatesTheClassesOfAType() throws Exception {
		// The class files must sit under the folder of their package, com/talriro/utility, for the
		// manager to load them.
		File dir = new File(folder.getRoot(), "com/talriro/utility");
		dir.mkdirs();
		for (String name : new String[] { "PluginManagerTests$Plugin.class", "PluginManagerTests.class" }) {
			// A relative name resolves in the package of PluginManagerTests, so this reads the
			// compiled class files next to it.
			try (InputStream in = PluginManagerTests.class.getResourceAsStream(name)) {
				Files.copy(in, new File(dir, name).toPath());
			}
		}
		// a class file outside its package's folder cannot be loaded, and is passed over
		Files.copy(new File(dir, "PluginManagerTests$Plugin.class").toPath(), new File(folder.getRoot(), "Plugin.class").toPath());
		PluginManager manager = new PluginManager(folder.getRoot().getPath());
		List<Object> classes = manager.getClassesAssignableTo(Runnable.class);
		// Of the loadable classes only Plugin is a Runnable, and the copy at the root is skipped,
		// so exactly one class is found.
		assertEquals(1, classes.size());
		// The classes are compared by name, which holds whichever class loader defined the class.
		assertEquals(Plugin.class.getName(), ((Class<?>) classes.get(0)).getName());
		List<?> instances = manager.getInstancesAssignableTo(Runnable.class);
		assertTrue(instances.get(0) instanceof Runnable);
		// A second call returns the same object, so the manager keeps its instances between calls.
		assertSame(instances.get(0), manager.getInstancesAssignableTo(Runnable.class).get(0));
	}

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
