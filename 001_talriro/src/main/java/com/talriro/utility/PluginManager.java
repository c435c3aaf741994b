package com.talriro.utility;

import java.io.File;
import java.io.FileFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A utility class to manage plugin-library. Just pass the root directory where the focus must be of search
 * to the constructor of this class.
 * All then files and directories below this root will be searched for new types.
 */
public final class PluginManager {

	/**
	 * A private static constant log4j variable.
	 */
	private static Logger log4j = Logger.getLogger(PluginManager.class);
	/**
	 * Lets getClassName drop the dot left where the root-relative path began with a separator.
	 */
	private static String DOT=".";

	/**
	 * The root directory for this instance.
	 */
	private File rootDirectory;

	/**
	 * The set of class types we already know
	 */
	private HashSet<Class<?>> knownTypes;

	/**
	 * Maps the classes we found out to the instances we generated.
	 */
	private Hashtable<Class<?>,Object> classToObjects;

	/**
	 * A class specific FileFilter.
	 */
	private ClassFileFilter classFileFilter;

	/**
	 * The file separator system dependent for this instance.
	 */
	private String fileSeparator;

	/**
	 * The class loader specific for this class.
	 */
	private URLClassLoader classLoader;


	/**
	 * Creates a plugin manager searching below the given root directory.
	 * @param rootDir the root directory to search from.
	 *
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public PluginManager(String rootDir) throws NullPointerException,IllegalArgumentException, MalformedURLException {

		//First check if we can do, basically if we are given a directory, otherwise reject
		this.rootDirectory = new File(rootDir);

		// A missing path also fails here, since isDirectory is false for it.
		if (!this.rootDirectory.isDirectory()) {
			throw new IllegalArgumentException(UtLocalization.getLocalization().getFormattedMessage("path_not_dir", new Object[]{rootDir}));
		}

		//Initialize the known types
		this.knownTypes = new HashSet<Class<?>>();

		//Initialize the classToObjects hashtable
		this.classToObjects = new Hashtable<Class<?>,Object>();

		//Initialize the FileFilter for this instance
		this.classFileFilter = new ClassFileFilter();

		//Now initialize the file separator for this instance/system
		this.fileSeparator = System.getProperty("file.separator", "/");

		//And, we create a special classloader for this instance
		this.classLoader = new URLClassLoader(new URL[] { rootDirectory.toURL() });
	}


	/**
	 * Get a list of instances assignable to a given class c.
	 * @param c the base class to search from.
	 * @return a (possible empty) list of instances.
	 */
	public List getInstancesAssignableTo(Class<?> c) {
		// Instances are created once per class and reused, so repeated calls return the same
		// objects.
		return this.getListForClass(c, true);
	}


	/**
	 * Get a list of classes which are assignable to a given class c.
	 * @param c the base class to search from.
	 * @return a (possible empty) list of new Class instances.
	 */
	public List<Object> getClassesAssignableTo(Class<?> c) {
		return this.getListForClass(c, false);
	}

	/**
	 * Get either a list of instanceof the classes or the classes themselve that
	 * are assignable to the given class c.
	 * @param c the base class to search from.
	 * @param objects if true return a list of object instances, else return the
	 * list of found classes.
	 * @return a (possible empty) list of either instances or classes that are
	 * assignable to the given class c.
	 */
	private List<Object> getListForClass(Class<?> c, boolean objects) {
		List<Object> list = new LinkedList<Object>();
		// A type seen before is answered from classToObjects without rescanning. Only classes that
		// were instantiated successfully appear, including ones found while scanning for other
		// types, and the order follows the Hashtable, not the directory walk.
		if (this.knownTypes.contains(c)) {
			Enumeration<Class<?>> enu = this.classToObjects.keys();
			Class<?> key = null;
			while (enu.hasMoreElements()) {
				key = enu.nextElement();
				if (c.isAssignableFrom(key)) {
					if (objects) {
						list.add(this.classToObjects.get(key));
					}else {
						list.add(key);
					}
				}
			}
		}else {
			// First request for c: walk the whole tree under the root, then record c so later
			// calls skip the walk.
			List<Class<?>> classList = new LinkedList<Class<?>>();
			//First  search
			this.searchClasses(this.rootDirectory, c, classList);
			//Now walk through the list and extract it
			Iterator<Class<?>> iterator = classList.iterator();
			Class<?> currClass = null;
			Object currObject = null;
			while (iterator.hasNext()) {
				currClass = iterator.next();
				// Already instantiated during an earlier scan; reusing it keeps each class to at
				// most one instance.
				if (this.classToObjects.containsKey(currClass)) {
					if (objects) {
						list.add(this.classToObjects.get(currClass));
					}else {
						list.add(currClass);
					}
					continue;
				}
				try {
					// Needs an accessible no-argument constructor. Interfaces, abstract classes
					// and classes that fail here are logged at debug level and left out of both
					// kinds of result.
					currObject = currClass.newInstance();
					if (objects) {
						list.add(currObject);
					}else {
						list.add(currClass);
					}
					this.classToObjects.put(currClass, currObject);
				} catch (IllegalAccessException e) {
					this.log4j.debug("Could not instantiate from class " + currClass, e);
				} catch (InstantiationException e) {
					this.log4j.debug("Could not instantiate from class " + currClass, e);
				} catch (ExceptionInInitializerError e) {
					this.log4j.debug("Could not instantiate from class " + currClass, e);
				} catch (SecurityException e) {
					this.log4j.debug("Could not instantiate from class " + currClass, e);
				}
			}
			//Wasn't know before, hence add it.
			this.knownTypes.add(c);
		}
		return list;
	}

	/**
	 * We search all class files below a given starting directory.
	 * @param directory the starting directory
	 * @param c all classes that are assignable to the class c are returned
	 */
	private void searchClasses(File directory, Class<?> c, List<Class<?>> classes) {
		//First get all stuff from this directory
		File[] files = directory.listFiles(this.classFileFilter);
		//If this is not a directory, files will be null
		if (files == null) {
			// listFiles returns null when the path is not a directory or cannot be read.
			return;
		}
		// Copied into an ArrayList because the list from Arrays.asList does not support
		// iterator.remove.
		List<File> list = new ArrayList<File>(Arrays.asList(files));
		//Now, we make sure that we go first only on the files
		Iterator<File> iterator = list.iterator();
		File crtFile = null;
		while (iterator.hasNext()) {
			crtFile = iterator.next();
			// Files are handled and removed first, so the later loop sees only directories, and a
			// directory's classes come before those of its subdirectories. A class that cannot
			// be loaded is passed over.
			if (crtFile.isFile()) {
				String className=null;
				try {
					//We need to strip from rootDirectory to crtFile
					className = this.getClassName(crtFile);
					//Load the class
					Class<?> newClass = this.classLoader.loadClass(className);
					//Now check and remove
					if (c.isAssignableFrom(newClass)) {
						// Matches c itself as well as its subtypes.
						classes.add(newClass);
					}
				}catch (ClassNotFoundException e) {
					this.log4j.debug("Could not load class = " + className + " from file = " + crtFile);
				}catch (NoClassDefFoundError e) {
					this.log4j.debug("Could not load class = " + className + " from file = " + crtFile, e);
				}finally {
					//IN any case remove from the list of files
					iterator.remove();
				}
			}
		}

		//Now iterator has only directories in it, iterate through and start
		iterator = list.iterator();
		while (iterator.hasNext()) {
			this.searchClasses(iterator.next(), c, classes);
		}
	}

	private String getClassName(File classFile) {
		// Root /p and file /p/com/x/A.class give "/com/x/A.class", then ".com.x.A.class", then
		// "com.x.A". Only the first character of the separator is replaced.
		String className = classFile.getAbsolutePath().substring(this.rootDirectory.getAbsolutePath().length());
		className = className.replace(this.fileSeparator.charAt(0), '.');
		if (className.startsWith(this.DOT)) {
			className = className.substring(1);
		}
		//We remove .class at the end
		className = className.substring(0, className.length() - ClassFileFilter.EXTENSION.length());
		return className;
	}

	/**
	 * Class that separates class files from other files
	 */
	private class ClassFileFilter implements FileFilter {

		private static final String EXTENSION=".class";

		/**
		 * Directories pass so searchClasses can descend into them; other files need a name ending
		 * in ".class", compared case-sensitively.
		 */
		public boolean accept(File f) {
			if (f.isDirectory())
				return true;

			if (f.getName().endsWith(EXTENSION))
				return true;
			else
				return false;

		}

	}

}
