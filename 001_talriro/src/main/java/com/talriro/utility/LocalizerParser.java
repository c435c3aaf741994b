package com.talriro.utility;

import antlr.RecognitionException;
import antlr.TokenStreamException;
import antlr.collections.AST;

import com.talriro.utility.parser5.JavaLexer;
import com.talriro.utility.parser5.JavaRecognizer;
import com.talriro.utility.parser5.JavaTokenTypes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Parses Java sources for calls of the Localizer API and writes the found keys
 * and values into keys.properties, menues.properties and texts.properties of
 * the corresponding resource directory. Entries already present in these files
 * keep their old values. It also verifies the localized variants of these
 * files against the default ones.
 */

public class LocalizerParser
{
	private static final String DIFF = ".diff";

	private static final String LOW_LINE = "_";

	private static final String EMPTY_STRING = "";

	private static final String PROPERTIES = ".properties";

	private static final String PROPERTY_SEPARATOR = "=";

	private static final String _KEY = ".key";

	private static final String _TIP = ".tip";

	private static final String _MNEMONIC = ".mnemonic";

	private static final String _LABEL = ".label";

	/**
	 * Compared with AST.getType(): the token types of the JavaRecognizer grammar.
	 */
	private static final int METHOD_CALL = JavaTokenTypes.METHOD_CALL;

	private static final int EXPR = JavaTokenTypes.EXPR;

	private static final int ELIST = JavaTokenTypes.ELIST;

	private static final int MIN_ARG_LEN = 3;

	private static final String LOCALIZER = "Localizer";

	private static final String LOCALIZE = "localize";

	private static final String LOCALIZE_BUTTON = "localizeButton";

	private static final String LOCALIZE_KEY = "localizeKey";

	private static final String LOCALIZE_MENU = "localizeMenu";

	private static final String LOCALIZATION = "Localization";

	private static final String MENUES_PROPERTIES = "menues.properties";

	private static final String KEYS_PROPERTIES = "keys.properties";

	private static final String TEXTS_PROPERTIES = "texts.properties";

	private static Vector<AST> elementsLocalizer;

	private static AcceptOnlyJavaSourceFilesFilter javaFilter;

	private static AcceptOnlyPropertiesFilesFilter propFilter;

	private static AcceptOnlyDirectoriesFilter dirFilter;

	private static final String CVS = "\\CVS";

	/**
	 * Filled by loadOldPropertiesFiles with the files of the directory being analysed.
	 */
	private static HashMap<String, String> oldMenusFile = new HashMap<String, String>();

	private static HashMap<String, String> oldKeysFile = new HashMap<String, String>();

	private static HashMap<String, String> oldTextsFile = new HashMap<String, String>();

	private static Log log = LogFactory.getLog(LocalizerParser.class);

	/**
	 * Parse sources starting in the directory of the given package.
	 * 
	 * @param srcStartDir
	 * @param startPackageName
	 * @param resourcesStartDir -
	 *          resources start dir
	 * @param recursive
	 */
	public static void parseSources(String srcStartDir, String startPackageName,
	                                String resourcesStartDir, boolean recursive)
	{
		javaFilter = new AcceptOnlyJavaSourceFilesFilter();

		dirFilter = new AcceptOnlyDirectoriesFilter(resourcesStartDir, CVS);

		String deltaPathSource = buildHierarchyForPackageName(srcStartDir, startPackageName);
		String deltaPathResource = buildHierarchyForPackageName(resourcesStartDir, startPackageName);
		// An empty package name yields an empty path; then the first level of source
		// subdirectories is not mirrored in the resources path.
		boolean ignoreFirst = (deltaPathResource.length() == 0);
		
		File currentSrcDir = new File(srcStartDir + deltaPathSource);
		File currentResourcesDir = new File(resourcesStartDir + deltaPathResource);
		explore(currentSrcDir, currentResourcesDir, recursive, ignoreFirst);
	}

	/**
	 * Search recursively from startDirectory the source files and the directories.
	 * 
	 * @param currentSrcDir -
	 *          the current source directory
	 * @param currentResourcesDir -
	 *          directory for properties
	 * @param recursively -
	 *          if it's true then will be searched in every directory if there are
	 *          java source files too
	 * @param ignoreFirst -
	 *          if true, the names of the subdirectories are not appended to the
	 *          resources directory
	 */
	private static void explore(File currentSrcDir, File currentResourcesDir, boolean recursively, boolean ignoreFirst)
	{
		// find java source files
		File[] javaSourceFilesInDir = currentSrcDir.listFiles(javaFilter);

		try
		{
			parse(javaSourceFilesInDir, currentResourcesDir);
		} catch (FileNotFoundException e)
		{
			log.error("File to start parse not found! ", e);
			e.printStackTrace();
		}

		if (!recursively)
		{
			return;
		}

		// find other sources dirs
		File[] otherSrcDirs = currentSrcDir.listFiles(dirFilter);

		if (otherSrcDirs == null)
		{
			return;
		}

		File newResourceDir = null;
		for (int i = 0; i < otherSrcDirs.length; i++)
		{
			newResourceDir = new File(currentResourcesDir.getPath()
			                          + (ignoreFirst ? EMPTY_STRING : File.separator + otherSrcDirs[i].getName())); 
			// only the first level may skip the subdirectory name
			explore(otherSrcDirs[i], newResourceDir, recursively, false);
		}
	}

	/**
	 * This function opens each source file (as a input stream), builds the lexer
	 * and parser in order to collect the AST from the source file.
	 * After calling the parseTree() function that will search and store in a
	 * vector the searched subtrees, the found elements are analysed.
	 * 
	 * @param files -
	 *          Files to be analysed for occurrences of relevant localize method calls
	 * @param currentResourcesDir -
	 *          directory for properties
	 */
	public static void parse(File[] files, File currentResourcesDir) throws FileNotFoundException
	{

		// listFiles returns null when the directory does not exist or cannot be read.
		if (files == null)
		{
			return;
		}

		File file = null;

		try
		{
			// Reset per call, so one set of properties files is produced from all source files of
			// one directory.
			elementsLocalizer = new Vector<AST>();

			for (int i = 0; i < files.length; i++)
			{
				file = files[i];
				log.debug(file);

				FileInputStream source = new FileInputStream(file);
				JavaLexer lexer = new JavaLexer(source);
				JavaRecognizer parser = new JavaRecognizer(lexer);

				// Parse the input expression
				parser.compilationUnit();
				try
				{
					source.close();
				} catch (IOException e)
				{
				}

				// Get the class definition AST
				AST t = parser.getAST();

				// A parse exception leaves the loop, so the remaining files and the analysis of
				// this directory are skipped.
				parseTree(t);
			}

			if (elementsLocalizer.size() != 0)
			{
				analyzeElements(currentResourcesDir);
			}

		} catch (RecognitionException e)
		{
			log.error("The antlr parser dosen't work properly! File: "
			          + (file != null ? file.getPath() : "null"), e);
			e.printStackTrace();
		} catch (TokenStreamException e)
		{
			log.error("Check the grammar file! File: " + (file != null ? file.getPath() : "null"), e);
			e.printStackTrace();
		}
	}

	/**
	 * Verifies for the localizable packages the respective resource files.
	 * 
	 * @param resourcesDir -
	 *          resources start directory
	 * @param startPackage -
	 *          package to start with
	 * @param supportedLang -
	 *          list of supported language codes
	 */
	public static void verifyResourceFiles(String resourcesDir, String startPackage, String[] supportedLang)
	{

		if ((supportedLang == null) || (supportedLang.length == 0))
		{
			log.warn("No languages to be supported are provided.");
			return;
		}

		propFilter = new AcceptOnlyPropertiesFilesFilter();
		dirFilter = new AcceptOnlyDirectoriesFilter("not_used", CVS);

		String deltaPathResource = buildHierarchyForPackageName(resourcesDir, startPackage);
		File currResourcesDir = new File(resourcesDir + deltaPathResource);

		exploreProp(currResourcesDir, supportedLang);
	}

	/**
	 * Does the recursive search of the .properties files.
	 * 
	 * @param currentDir -
	 *          directory to be searched
	 * @param languages -
	 *          list of supported language codes [en, de, fr]
	 */
	private static void exploreProp(File currentDir, String[] languages)
	{
		// find property files in target dir
		File[] propFilesInDir = currentDir.listFiles(propFilter);

		if ((propFilesInDir != null) && (propFilesInDir.length > 0))
		{
			List<File> dirList = Arrays.asList(propFilesInDir);

			File menuFile = new File(currentDir, MENUES_PROPERTIES);
			if (dirList.contains(menuFile))
			{
				checkLanguages(dirList, menuFile, languages);
			}

			File textFile = new File(currentDir, TEXTS_PROPERTIES);

			if (dirList.contains(textFile))
			{
				checkLanguages(dirList, textFile, languages);
			}
			
			File keyFile = new File(currentDir, KEYS_PROPERTIES);
			if (dirList.contains(keyFile))
			{
				checkLanguages(dirList, keyFile, languages);
			}
						
		} else
		{
			// Subdirectories are still searched even when this directory has no properties files.
			log.warn("No localization for package: " + currentDir);
		}

		File[] otherSrcDirs = currentDir.listFiles(dirFilter);

		if (otherSrcDirs == null)
		{
			return;
		}

		// recursion, if there are subdirs
		for (int i = 0; i < otherSrcDirs.length; i++)
		{
			exploreProp(otherSrcDirs[i], languages);
		}

	}

	/**
	 * Search for the localised files in the directories. If files aren't find they
	 * are copied from default file.
	 * 
	 * @param dirList -
	 *          list of existing resource files
	 * @param enFile -
	 *          default properties file
	 * @param languages -
	 *          list of supported languages
	 */
	private static void checkLanguages(List<File> dirList, File enFile, String[] languages)
	{
		TreeMap<String, String> defaultFile = new TreeMap<String, String>(); // from the .properties

		String newFile = enFile.getName(); // get filename without extension
		// "menues.properties" gives "menues", so the localized file checked is e.g.
		// "menues_de.properties".
		newFile = newFile.substring(0, newFile.lastIndexOf(PROPERTIES));
		loadFile(enFile, defaultFile);

		for (String lang : languages)
		{
		
			File locFile = new File(enFile.getParent(),newFile + LOW_LINE + lang + PROPERTIES);
			
			// if exists 'locale_<..>.properties' then ...
			if (dirList.contains(locFile))
			{
				// search for differences
				TreeMap<String, String> localizedFile = new TreeMap<String, String>(); // from the localized .properties
				loadFile(locFile, localizedFile);

				// add missing keys to localizedFile
				boolean added = addMissingKeys(defaultFile, localizedFile);
				// remove unused key from localizedFile
				boolean removed = false;

				// differences
				boolean moved = false;
				TreeMap<String, String> diffFile = null;

				// Only keys that exist in the localized file but not in the default one trigger
				// this. They are saved to e.g. "menues_de.diff" and removed from the localized
				// file.
				if (!defaultFile.keySet().containsAll(localizedFile.keySet()))
				{
					diffFile = new TreeMap<String, String>(localizedFile);
					removed = localizedFile.keySet().retainAll(defaultFile.keySet());
					moved = diffFile.keySet().removeAll(defaultFile.keySet());
				}

				// log differences
				if (moved)
				{
					try
					{
						File difFile = new File(enFile.getParent(),newFile + LOW_LINE + lang + DIFF);
						log.debug("Write differences file: " + difFile);
						writeToFile(difFile, diffFile);
					} catch (IOException e)
					{
						log.warn("file not found or read only " + e.getMessage());
					}

				}

				// rewrite "locale_<..>.properties" when added or removed some keys
				if (added || removed)
				{
					try
					{
						log.debug("Rewrite file: " + locFile);
						writeToFile(locFile, localizedFile);
					} catch (IOException e)
					{
						log.warn("file not found or read only " + e.getMessage());
					}
				}
			} else
			{
				// create new file from default file, if such dosen't exist
				try
				{
					log.debug("Copy default file to: " + locFile);
					// A missing localized file is created as a copy of the default file.
					writeToFile(locFile, defaultFile);
				} catch (IOException e)
				{
					log.warn("file not found or read only " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Load from file into a map. The stored values keep the leading '='.
	 * 
	 * @param defFile -
	 *          the file to be loaded
	 * @param treeMap -
	 *          the map to be filled
	 */
	private static void loadFile(File defFile, Map<String, String> treeMap)
	{
		FileInputStream streamDef = null;
		try
		{
			streamDef = new FileInputStream(defFile);
			// Uses the platform default charset, as the writers below do.
			BufferedReader brMenues = new BufferedReader(new InputStreamReader(streamDef));
			String line = brMenues.readLine(); 

			while (line != null)
			{
				int indexOfEqual = line.indexOf('='); 
				if (indexOfEqual != -1)
				{
					String key = line.substring(0, indexOfEqual);
					// The value keeps the '=': "a.b=Hello" gives key "a.b" and value "=Hello".
					// Writing key plus value restores the line. Lines without '=' are dropped, and
					// a missing file leaves the map unchanged.
					String value = line.substring(indexOfEqual);
					treeMap.put(key, value);
				}

				line = brMenues.readLine();
			}
		} catch (FileNotFoundException e1)
		{
		} catch (IOException e1)
		{
		} finally
		{
			try
			{
				if (streamDef != null)
					streamDef.close();
			} catch (IOException e1)
			{
			}
		}
	}

	/**
	 * Add keys to localizedFile which are present in defaultFile but not in
	 * localizedFile.
	 * 
	 * @param defaultFile -
	 *          default properties file
	 * @param localizedFile -
	 *          current localization file
	 * @return - is true if localizedFile has been changed
	 */
	private static boolean addMissingKeys(TreeMap<String, String> defaultFile,
	                                      TreeMap<String, String> localizedFile)
	{
		boolean added = false;

		Iterator<String> defFileIt = defaultFile.keySet().iterator();
		while (defFileIt.hasNext())
		{
			String key = defFileIt.next();

			if (localizedFile.get(key) == null)
			{
				added = true;
				localizedFile.put(key, defaultFile.get(key));
			}
		}

		return added;
	}

	/**
	 * The elements (nodes) are analized in order to find the content of the
	 * arguments, in order to create the corresponding properties files in the
	 * resources directory. Entries already present in the old files keep their
	 * old values.
	 * 
	 * @param currentResourcesDir -
	 *          current directory for the resources
	 */
	private static void analyzeElements(File currentResourcesDir)
	{
		// the new files are put here
		TreeMap<String, String> menuTreeMap = new TreeMap<String, String>();
		TreeMap<String, String> keyTreeMap = new TreeMap<String, String>();
		TreeMap<String, String> textTreeMap = new TreeMap<String, String>();

		loadOldPropertiesFiles(currentResourcesDir);

		Iterator<AST> it = elementsLocalizer.iterator();

		while (it.hasNext())
		{
			AST elem = it.next();

			// Menu and button calls must be tested before localizeKey, and localizeKey before
			// localize, because "localize" is a prefix of the other names and would match them
			// too.
			if ((elem.toStringList().indexOf(LOCALIZE_MENU) != -1)
			    || (elem.toStringList().indexOf(LOCALIZE_BUTTON) != -1))
			{
				String[] result = getKeyAndValueForMenu(elem);
				if (result == null)
				{
					continue;
				}

				// Strips the surrounding quotes: "\"file.open\"" gives file.open.
				String key = result[0].substring(1, result[0].length() - 1);

				// More than three characters means at least two inside the quotes, so
				// one-character labels are not written.
				if (result[1].length() > MIN_ARG_LEN)
				{
					String value = PROPERTY_SEPARATOR
					               + result[1].substring(1, result[1].length() - 1);

					String oldValue = oldMenusFile.get(key + _LABEL);

					// A value already in the old file wins over the one in the source, so edited
					// translations are kept.
					if (oldValue == null)
					{
						menuTreeMap.put(key + _LABEL, adjustValue(value));
						log.warn("found new kew " + key + _LABEL + " : " + value);
					} else
					{
						menuTreeMap.put(key + _LABEL, oldValue);
					}
				}

				if (result[2] == null)
				{
					continue;
				}

				// Exactly one character between the quotes, as in 'O' or "O".
				if (result[2].length() == 3) // one char mnemonic key
				{
					String value = PROPERTY_SEPARATOR
					               + result[2].substring(1, result[2].length() - 1);

					String oldValue = oldMenusFile.get(key + _MNEMONIC);

					if (oldValue == null)
					{
						menuTreeMap.put(key + _MNEMONIC, value);
						log.warn("found new kew " + key + _MNEMONIC + " : " + value);
					} else
					{
						menuTreeMap.put(key + _MNEMONIC, oldValue);
					}
				}

				if (result[3] == null)
				{
					continue;
				}

				if (result[3].length() > MIN_ARG_LEN)
				{
					String value = PROPERTY_SEPARATOR
					               + result[3].substring(1, result[3].length() - 1);

					String oldValue = oldMenusFile.get(key + _TIP);

					if (oldValue == null)
					{
						menuTreeMap.put(key + _TIP, adjustValue(value));
						log.warn("found new kew " + key + _TIP + " : " + value);
					} else
					{
						menuTreeMap.put(key + _TIP, oldValue);
					}
				}

				if (result[4] == null)
				{
					continue;
				}

				// At least one character between the quotes.
				if (result[4].length() > 2)
				{
					String value = PROPERTY_SEPARATOR
					               + result[4].substring(1, result[4].length() - 1);

					String oldValue = oldMenusFile.get(key + _KEY);

					if (oldValue == null)
					{
						menuTreeMap.put(key + _KEY, value);
						log.warn("found new kew " + key + _KEY + " : " + value);
					} else
					{
						menuTreeMap.put(key + _KEY, oldValue);
					}
				}
			} else if (elem.toStringList().indexOf(LOCALIZE_KEY) != -1)
			{
				String[] result = getKeyAndValue(elem);

				if (result == null)
				{
					continue;
				}

				String key = result[0].substring(1, result[0].length() - 1);
				String value = PROPERTY_SEPARATOR
				               + result[1].substring(1, result[1].length() - 1);

				// Returns false only when the key already maps to another value here; the first
				// occurrence then wins and the later one is dropped.
				if (isNotOnTheFile(keyTreeMap, key, value)) // ok it's not in the files and not in our tree
				{
					String oldValue = oldKeysFile.get(key);

					if (oldValue == null)
					{
						keyTreeMap.put(key, value);
						log.warn("found new kew " + key + " : " + value);
					} else
					{
						keyTreeMap.put(key, oldValue);
					}
				}
			} else
			{
				if (elem.toStringList().indexOf(LOCALIZE) != -1)
				{
					String[] result = getKeyAndValue(elem);

					if (result == null)
					{
						continue;
					}

					String key = result[0].substring(1, result[0].length() - 1);
					String value = PROPERTY_SEPARATOR
					               + result[1].substring(1, result[1].length() - 1);

					// Texts are compared after adjustValue, keys are compared raw, matching how
					// each is stored.
					if (isNotOnTheFile(textTreeMap, key, adjustValue(value)))
					{
						// ok it's not in the files and not in our tree ...
						String oldValue = oldTextsFile.get(key); // let's see if it is in the old file

						if (oldValue == null) // no, it's not
						{
							textTreeMap.put(key, adjustValue(value));
							log.warn("found new kew " + key + " : " + value);
						} else
						{
							textTreeMap.put(key, oldValue);
						}
					}

				}

				if (elem.toStringList().indexOf(LOCALIZATION) != -1)
				{
					log.warn("If you use " + LOCALIZATION + " and " + LOCALIZER
					         + " API together ya'll run into trouble...");
					System.out.println("If you use " + LOCALIZATION + " and " + LOCALIZER
					                   + " API together ya'll run into trouble...");
				}
			}

		}

		try
		{
			// A map is written only when non-empty, so a properties file with no matching calls in
			// this directory stays untouched. A written file holds only the keys found in the
			// sources.
			if (textTreeMap.size() != 0)
			{
				putToFile(currentResourcesDir, TEXTS_PROPERTIES, textTreeMap);
			}

			if (keyTreeMap.size() != 0)
			{
				putToFile(currentResourcesDir, KEYS_PROPERTIES, keyTreeMap);
			}

			if (menuTreeMap.size() != 0)
			{
				putToFile(currentResourcesDir, MENUES_PROPERTIES, menuTreeMap);
			}

		} catch (IOException e)
		{
			log.warn("file not found or read only " + e.getMessage());
		}
	}

	/**
	 * Escapes a leading space after the separator and single quotes in the value.
	 * 
	 * @param aValue -
	 *          value to be adjusted, starting with the separator
	 * @return - adjusted value
	 */
	private static String adjustValue(String aValue)
	{
		String value = aValue;

		// A leading blank after '=' would be dropped by a properties reader, so it is escaped: "=
		// Hi" becomes "=\ Hi".
		if (value.length() > 1 && value.charAt(1) == ' ')
		{
			value = value.substring(0, 1) + "\\" + value.substring(1, value.length());
		}

		if (value.indexOf('\'') != -1)
		{
			for (int i = 0; i < value.length(); i++)
			{
				if ((value.charAt(i) == '\'')
				    && ((i + 1 == value.length())
				        || ((i < value.length() - 1)
				            && (value.charAt(i + 1) != '\'') && (value.charAt(i + 1) != '\\'))))
				{
					// Inserts a backslash and a quote before the quote: "=it's" becomes "=it\''s".
					// The skip of 2 moves past the inserted pair so the same quote is not handled
					// again.
					value = value.substring(0, i) + "\\'" + value.substring(i, value.length());

					i += 2;
				}
			}
		}

		return value;
	}

	/**
	 * Loads the old properties files into the maps (used for the filter)
	 * 
	 * @param currentResourcesDir -
	 *          directory where the old .properties files are.
	 */
	private static void loadOldPropertiesFiles(File currentResourcesDir)
	{
		oldMenusFile.clear();
		oldKeysFile.clear();
		oldTextsFile.clear();
		// menues.properties
		File menuFile = new File(currentResourcesDir, MENUES_PROPERTIES);
		loadFile(menuFile, oldMenusFile);
		// keys.properties
		File keysFile = new File(currentResourcesDir, KEYS_PROPERTIES);
		loadFile(keysFile, oldKeysFile);
		// texts.properties
		File textFile = new File(currentResourcesDir, TEXTS_PROPERTIES);
		loadFile(textFile, oldTextsFile);
	}

	/**
	 * Checks if the key is not yet present in the map with another value
	 * 
	 * @param tree
	 * @param key
	 * @param value
	 * @return false if the key is already mapped to a different value
	 */
	private static boolean isNotOnTheFile(TreeMap<String, String> tree, String key, String value)
	{

		// check the same key with two differents values

		if (tree.containsKey(key))
		{
			String defaultValue = tree.get(key);

			if (!value.equals(defaultValue))
			{
				System.out.println("The same key with two different values \n" + key + defaultValue
				                   + "\n" + key + value);
				log.warn("The same key with two different values \n" + key + defaultValue + "\n"
				         + key + value);

				return false;
			}

		}

		// check the same value for two differents keys

		if (tree.containsValue(value))
		{
			Iterator<String> iterator = tree.keySet().iterator();

			while (iterator.hasNext())
			{
				String defKey = iterator.next();
				String defValue = tree.get(defKey);

				if (value.equals(defValue) && !key.equals(defKey))
				{
					System.out.println("The same value for two different keys \n" + key + defValue + "\n"
					                   + defKey + value);
					log.warn("The same value for two different keys \n" + key + defValue + "\n" + defKey
					         + value);

					// A value shared by two keys is only reported; the key is still accepted.
					return true;
				}
			}
		}

		return true;
	}

	/**
	 * Extracts from the node (element) the first and the second parameter: It
	 * handles the Expr nodes only!
	 * 
	 * @param aNode
	 *            the tree node of "Localize" or "LocalizeKey" method call
	 * @return key and value, or null if the node has no argument list
	 */
	private static String[] getKeyAndValue(AST aNode)
	{
		AST node = aNode;

		String[] result = new String[2];
		int i = 0;

		if (node == null)
			return null;

		node = node.getFirstChild(); // This is the method node of the method call tree
		node = node.getNextSibling(); // This is the ELIST node of the method call tree

		if ((node == null) || (node.getType() != ELIST))
		{
			return null;
		}

		// The ELIST's first child is skipped; the loop advances before testing, so the EXPR
		// arguments after it become key and value.
		node = node.getFirstChild();

		do // Iterate over the EXPR nodes in the ELIST of the tree representing
		{  // the localize method call to do the post processing of the raw data from the nodes
			node = node.getNextSibling();

			if ((node != null) && (node.getType() == EXPR))
			{
				// Do some post processing on the raw data returned by the tree node
				if (node.getFirstChild().toString().equals("+"))
				{
					String arg = getRealArgument(node.getFirstChild().getFirstChild()
					                             .toStringList());
					result[i++] = arg;

				} else

				{
					String arg = node.getFirstChild().toString();
					result[i++] = arg;
				}
			}

		} while ((node != null) && (i < 2));

		return result;
	}

	/**
	 * Returns the real argument of an String
	 * 
	 * @param arg
	 *            the argument string e.g. "\"TEST1\""
	 * @return the concatenated string literals in quotes
	 */
	private static String getRealArgument(String arg)
	{
		String realArg = "\"";
		boolean begun = false;

		for (int i = 0; i < arg.length() - 1; i++)
		{
			if (arg.charAt(i) == '"') // detect and process the case "....\""
			{
				if (begun == false)
				{
					begun = true;
				} else if (arg.charAt(i - 1) == '\\')
				{
					realArg = realArg + arg.charAt(i);
				} else
				{
					begun = false;
				}
				continue;
			} else

			if (begun == true)
			{
				realArg = realArg + arg.charAt(i);
			}
		}

		realArg = realArg + "\"";

		return realArg;
	}

	/**
	 * Extracts from the node (element) of a menu or button call up to five
	 * parameters: key, label, mnemonic, tip and key stroke.
	 * 
	 * @param aNode
	 *          the tree node of the method call
	 * @return the extracted parameters, or null if the tree has not the expected form
	 */
	private static String[] getKeyAndValueForMenu(AST aNode)
	{
		AST node = aNode;

		if (node == null)
		{
			return null;
		}

		node = node.getFirstChild(); // This is the method node of the method call tree

		if (node == null)
		{
			return null;
		}

		node = node.getNextSibling(); // This is the ELIST node of the method call tree

		if ((node == null) || (node.getType() != ELIST))
		{
			return null;
		}

		node = node.getFirstChild();

		if (node == null)
		{
			return null;
		}

		node = node.getNextSibling();

		if (node == null)
		{
			return null;
		}

		String[] result = new String[5];
		int i = 0;

		if (node.getType() == EXPR)
		{
			result[i++] = node.getFirstChild().toString();
		}

		node = node.getNextSibling();

		if (node == null)
		{
			return null;
		}

		// Kept so that the nested call's argument list can be reached if the direct arguments run
		// out.
		AST oldNode = node.getFirstChild();

		while ((node != null) && (i < 5))
		{
			if (node.getType() == EXPR)
			{
				result[i++] = node.getFirstChild().toString();
			}

			node = node.getNextSibling();
		}

		// Fewer than five direct arguments: the fields are read again from index 1, taken from the
		// argument list of the call nested in the second argument. Five are a complete call.
		if (i < 5)
		{
			i = 1;
			node = oldNode;
		} else
		{
			return result;
		}

		if (node == null)
		{
			return null;
		}

		node = node.getFirstChild();

		if (node == null)
		{
			return null;
		}

		node = node.getNextSibling();

		if (node == null)
		{
			return null;
		}

		if (node.getType() == ELIST)
		{
			node = node.getFirstChild();

			while ((node != null) && (i < 5))
			{
				if (node.getType() == EXPR)
				{
					result[i++] = node.getFirstChild().toString();
				}

				node = node.getNextSibling();
			}
		}

		return result;
	}

	/**
	 * Used to store the TreeMap in the destination file.
	 * 
	 * @param resourceFileName
	 * @param dest
	 * @param tree
	 */

	private static void putToFile(File resourceFileName, String dest, TreeMap<String, String> tree)
	    throws IOException
	{

		if (!resourceFileName.exists())
		{
			// The file name is joined to this path below, so the directory must exist first.
			resourceFileName.mkdirs();
		}

		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
		    resourceFileName.getPath() + File.separator + dest)));

		// TreeMap iteration writes the keys in sorted order. The value already starts with '=',
		// and lines end with "\n" on every platform.
		Iterator<String> it = tree.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();

			bw.write(key);
			bw.write(tree.get(key));
			bw.write("\n");
		}

		bw.flush();
		bw.close();
	}

	private static void writeToFile(File currentFile, TreeMap<String, String> tree) throws IOException
	{
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
		                                                              new FileOutputStream(currentFile)));

		Iterator<String> it = tree.keySet().iterator();
		while (it.hasNext())
		{
			String key = it.next();

			bw.write(key);
			bw.write(tree.get(key));
			bw.write("\n");
		}

		bw.flush();
		bw.close();
	}

	/**
	 * The AST in parsed in order to find and store the method calls of the
	 * Localizer and Localization API
	 * 
	 * @param subtree
	 */
	private static void parseTree(AST subtree)
	{
		if (subtree == null)
		{
			return;
		}

		// Children are visited before the node itself, so nested calls are collected before the
		// call that encloses them.
		parseTree(subtree.getFirstChild());

		// A call is kept only when "Localizer" starts at offset 9 of the node's string list
		// (LOCALIZE.length() 8, plus one); -1 or any other offset rejects it. "Localization" is
		// accepted at any offset.
		if ((subtree.getType() == METHOD_CALL)
		    && ((subtree.toStringList().indexOf(LOCALIZER) == LOCALIZE.length() + 1) || (subtree
		        .toStringList().indexOf(LOCALIZATION) != -1)))
		{
			elementsLocalizer.add(subtree);
		}

		parseTree(subtree.getNextSibling());
	}

	/**
	 * Creates the missing directories for the given package below startDir.
	 * 
	 * @param startDir
	 * @param packageName
	 * @return path for given package
	 */
	private static String buildHierarchyForPackageName(String startDir, String packageName)
	{
		StringTokenizer tokenizer = new StringTokenizer(packageName, ".");
		StringBuffer sbuf = new StringBuffer();
		while (tokenizer.hasMoreElements())
		{
			// "com.a.b" gives File.separator + "com" + File.separator + "a" + File.separator +
			// "b". Each missing level is created on the way; an empty package name returns "".
			sbuf.append(File.separator + tokenizer.nextToken());
			File f = new File(startDir + sbuf.toString());
			if (!f.exists())
			{
				f.mkdir();
			}
		}
		return sbuf.toString();
	}
}
