/*
 * Checks TalriRoClassLoader's lookups by class name: instances are cached until
 * clearInstanceCache, and names that can't be loaded or instantiated give null.
 */
package com.talriro.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;

import org.junit.Test;

/**
 * Loading and instantiating classes by name.
 */
public class TalriRoClassLoaderTests {

	@Test
	public void instancesAreCachedByName() {
		// With the error display off, the failing lookups at the end only return null.
		TalriRoClassLoader.setUseErrorDisplay(false);
		Object list = TalriRoClassLoader.getInstanceFor("java.util.ArrayList");
		assertEquals(ArrayList.class, list.getClass());
		assertSame(list, TalriRoClassLoader.getInstanceFor("java.util.ArrayList"));
		TalriRoClassLoader.clearInstanceCache();
		// After the cache is cleared the same name yields a new instance.
		assertNotSame(list, TalriRoClassLoader.getInstanceFor("java.util.ArrayList"));
		assertEquals(ArrayList.class, TalriRoClassLoader.getClassFor("java.util.ArrayList"));
		assertNull(TalriRoClassLoader.getInstanceFor("no.such.Type"));
		// An interface has no instance to create, so the lookup gives null even though the class
		// exists.
		assertNull(TalriRoClassLoader.getInstanceFor("java.lang.Runnable"));
		assertNull(TalriRoClassLoader.getClassFor("no.such.Type"));
	}
}
