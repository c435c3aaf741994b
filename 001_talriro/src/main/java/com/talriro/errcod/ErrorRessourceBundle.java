package com.talriro.errcod;

import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * This class holds information about one branch of error codes
 * identifying one type of errors, backed by one ResourceBundle.
 */
public final class ErrorRessourceBundle
{
	private ErrorCode            errorCode;
   private String               concat_string;
   private String               default_str;
   private String[]             matrix_arr;
   private ResourceBundle       resourceBundle;
   private String               categoryName;

   /**
    * Constructor
    * @param aCategoryName   The category name.
    * @param aResourceBundle  The resource bundle.
    * @param anErrorCode <code>ErrorCode</code> instance.
    */
   public ErrorRessourceBundle(String aCategoryName, ResourceBundle aResourceBundle, ErrorCode anErrorCode)
	{
		resourceBundle = aResourceBundle;
		categoryName = aCategoryName;
		errorCode    = anErrorCode;

		// Surrounding quotes keep edge spaces, e.g. "\" - \"" becomes " - ". The last character is
		// dropped whenever the value starts with a quote.
		concat_string = getString("concat_string");
		if (concat_string.startsWith("\""))
			concat_string = concat_string.substring(1,concat_string.length()-1);

		default_str = getString("default");

		// For example "A.B" gives categories A and B. An empty matrix leaves matrix_arr null, and
		// resolve checks for a matrix before using it.
		String matrix = getString("matrix");
		if (matrix.length() != 0)
		{
			StringTokenizer st = new StringTokenizer(matrix,".");
			int cnt = st.countTokens();
			matrix_arr = new String[cnt];
			for (int i = 0; i < cnt; i++)
				matrix_arr[i] = st.nextToken();
		}
	}

	/**
	 * Returns a String from a key-object array.
	 */
	public String resolve(Object[] keys)
	{
		// converts all key elements to a dotted key
		String conc = objectsToKey(keys, 0);
		String result = getString(conc);
		if (result.startsWith("\u00a7") || result.length() == 0)
		{
			// The walk shortens the key one level at a time until the first key alone has been
			// tried.
			int levels_up = 1;
			while ((conc = objectsToKey(keys, levels_up)) != null)
			{
				if ( result.startsWith("\u00a7") )
				{
					result = result.substring(1);
					String parent = getString(conc);
					int index     = parent.indexOf("%%");
					if (index == -1)
						result = parent+result;
					else
						result = replaceString(parent, index, 2, result);
				}
				else if (result.length() != 0)
					break;
				else
				{
					result = getString(conc);
					if (result.length() != 0)
						break;
				}
				levels_up++;
			}
		}
		if (result.length() == 0)
		{
			String matrix = getString("matrix");
			if (matrix.length() != 0)
				result = resolveMatrix(keys);
		}
		if (result.length() == 0)
			result = default_str;
		int index;
		// Only the first "{code}" is replaced, e.g. with "1.5.1".
		if ((index = result.indexOf("{code}")) != -1)
			result = replaceString(result, index, 6, objectsToKey(keys, 0));
		return result;
	}


	/**
	 * Converts an array of Objects to a string.
	 * The levels_up parameter cuts off the last levels_up elements of
	 * keypath/keyarray.
	 * Keypath contains for example: "1.5.1"
	 */
	protected String objectsToKey(Object[] keys, int levels_up)
	{
		// Returns null once no keys remain, which ends the walk in resolve. For example, keys
		// 1,5,1 with levels_up 1 give "1.5".
		if (keys.length - levels_up <= 0)
			return null;
		String conc= "";
		for (int i = 0; i < keys.length - levels_up; i++)
		{
         conc += "" + keys[i];
			if ( i < keys.length - 1 - levels_up)
			{
				conc += '.';
			}
		}
		return  conc;
	}


   /**
	 * Returns a String for a dotted key name.
	 */
	public String getString(String key)
	{
		try
		{
			return resourceBundle.getString(key);
		}
		catch (Exception e)
		{ }
		// A missing key or any other lookup failure yields "", which callers treat as unresolved.
		return "";
	}

	/**
	 * Replaces a substring.
	 */
	public String replaceString(String in, int from, int len, String newtxt)
	{
		return in.substring(0,from)+newtxt+in.substring(from+len);
	}

	/**
	 * The matrix resolving:
	 * The first key is resolved in the first category of the matrix. If that
	 * text contains no "%%n" placeholder, each further key is resolved in the
	 * matching matrix category and the texts are joined with concat_string.
	 * Otherwise every "%%n" (n = 1..9) is replaced by the n-th key resolved
	 * in the n-th matrix category.
	 */
	public String resolveMatrix(Object[] keys)
	{
		String result = "";
		int lev = 1;
		result = errorCode.resolve(matrix_arr[0], new Object[] { keys[0] });
		int index = result.indexOf("%%");
		int max;
		if (index == -1)
		{
			max = (matrix_arr.length <= keys.length ? matrix_arr.length : keys.length);
			for (int i = 1; i < max; i++)
			{
				String sub_resolved = errorCode.resolve(matrix_arr[i], new Object[] { keys[lev] });
				if (result.length() != 0 && sub_resolved.length() != 0)
					result += concat_string;
				result += sub_resolved;
				lev++;
			}
		}
		else
		{
			char value;
			while ((index = result.indexOf("%%")) != -1)
			{
				// The digit after "%%" selects both the key and the matrix category, e.g. "%%2"
				// resolves keys[2] in matrix_arr[2]; with no such key or category it resolves to "".
				value = (char)(result.charAt(index+2)-'0');
				String sub_resolved;
				if (value > 9 || value < 1 || value >= keys.length || value >= matrix_arr.length)
					sub_resolved = "";
				else
					sub_resolved = errorCode.resolve(matrix_arr[(int)value], new Object[]{ keys[(int)value] });
				result = replaceString(result, index, 3, sub_resolved);
			}
		}
		return result;
	}


	/**
	 * Sets the category name for this ErrorRessourceBundle.
	 */
	public void setCategoryName(String newCategoryName)
	{
		categoryName = newCategoryName;
	}
	
	
	/**
	 * Returns the category name for this ErrorRessourceBundle.
	 */
	public String getCategoryName()
	{
		return categoryName;
	}
}
