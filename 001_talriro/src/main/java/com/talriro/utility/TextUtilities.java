package com.talriro.utility;

import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Provides static methods for manipulating text.
 */
public class TextUtilities {

	/**
	 * Wrap text.
	 * "The quick brown fox jumps over the lazy dog" wrapped at 12 characters
	 * returns: The quick\nbrown fox\njumps over\nthe lazy dog
	 * @param aString    String to wrap
	 * @param maxlen     maximum number of characters in array item
	 */

	public static String[] wrapString (String aString, int maxlen) {
		// Break order: the last newline within the first maxlen+1 characters, else the last space
		// there, else the first space or newline anywhere. A null aString throws
		// NullPointerException.
		String s = aString;
		Vector<String> result = new Vector<String>();
		do  {
			int len = s.length();
			if (len <= maxlen) {
				 result.addElement(s);
				 break;
			}

			// we need to break, first look for newline and split at that
			int index = s.lastIndexOf('\n', maxlen);
			// lastIndexOf starts at index maxlen, so a break right after maxlen characters still
			// yields a full-length piece.
			if (index != -1) {
				// we break here
				String nextToken = s.substring(0, index).trim();
				result.addElement(nextToken);
				// Trimming each piece and the rest removes spaces and blank lines at the break.
				s = s.substring(index + 1).trim();
				continue;
			}
			// there's no newline, so look for whitespace
			index = s.lastIndexOf(' ', maxlen);
			if (index != -1) {
				// we break here
				String nextToken = s.substring(0, index).trim();
				result.addElement(nextToken);
				s = s.substring(index + 1).trim();
				continue;
			}
			// other hand, look for the first
			index = s.indexOf(' ');
			int index2 = s.indexOf('\n');
			if (index == -1 || (index2 != -1 && index2 < index)) {
				index = index2;
			}
			if (index == -1) {
				// no luck, there's nothing to break at, so we take the rest
				// as it is
				result.addElement(s);
				break;
			}
			String nextToken = s.substring(0, index).trim();
			result.addElement(nextToken);
			s = s.substring(index + 1).trim();
		} while (true);

		// cause we have results
		String[] r = new String[result.size()];

		for(int i=0; i < result.size(); i++) {
    			s = result.elementAt(i);
    			// An overlong piece keeps maxlen-3 characters plus "...": with maxlen 10,
    			// "abcdefghijkl" becomes "abcdefg...". A maxlen below 3 makes substring throw.
    			if (s.length() > maxlen) {
    				s = s.substring(0, maxlen-3) + "...";
    			}
    			r[i] = s;
  		}
       		return r;
	}

	/**
	 * Wrap text
	 * "The quick brown fox jumps over the lazy dog" wrapped at 12 characters
	 * returns: The quick\nbrown fox\njumps over\nthe lazy dog
	 * @param s		String to wrap
	 * @param maxlen	maximum number of characters in array item
	 */
	public static String wrapString2(String s, int maxlen) {
		String[] sx = wrapString(s, maxlen);
		StringBuffer r = new StringBuffer();
		for(int i=0; i < sx.length; i++) {
			r.append(sx[i]);
			// No newline follows the last piece.
			if (i < sx.length - 1) {
				r.append('\n');
			}
		}
		return r.toString();
	}

	/**
	 * Indicate whether a string is too long to fit, and if so,
	 * "abbreviate" it by taking the first maxlen characters, unless a new line comes
	 * before then
	 * "The quick brown fox jumps over the lazy dog" wrapped at 12 characters
	 * returns: The quic...
	 * @param s		String to wrap
	 * @param maxlen	maximum number of characters in items to be returned
	 */
	public static String getAbbrev(String aString, int maxlen) {
		String s = aString;
		int finalIndex;
		// first look for newline and split at that
		int index = s.indexOf('\n'); // is there a newline in string?
		// Cuts before a newline found within the first maxlen characters, capped at maxlen-3, and
		// "..." is added even when the text before the newline would fit: "hallo\nbello" with 10
		// gives "hallo...".
		if (index != -1 && index < maxlen) {
			finalIndex = index+1;
			if (finalIndex > maxlen-3) {
				finalIndex = maxlen - 3;
			}
		} else {
			// no there's no newline
			// check if the length of the string is more than max
			if (s.length() < maxlen) {
				// string is shorter than max
				return s;
			}

			// else string is too long, use maxlen-3 as the final index
			finalIndex = maxlen - 3;
		}
		// finalIndex-1 characters are kept, at most maxlen-4. A string of exactly maxlen
		// characters is also cut: "0123456789" with 10 gives "012345...". When a cut happens,
		// maxlen below 4 throws here.
		s = s.substring(0, finalIndex-1).trim();
		return s + "...";
	}

	/**
	 * Convert vector to an array of strings.
	 * @param v		obj vector
	 * @return		array of strings
	 */
	public static String[] vectorToArray(CamVector<?> v) {
		String x[] = new String[v.size()];
		for(int i=0; i < x.length; i++) {
			// Uses each element's toString; a null element throws NullPointerException.
			x[i] = v.elementAt(i).toString();
		}
		return x;
	}

	/**
	 * Convert string to an array of strings, splitting it at the
	 * separator characters
	 * @param s		string
	 * @return		array of strings
	 */
	public static String[] stringToArray(String s, String separator) {
		// separator is a set of single characters, and empty tokens are skipped: "a,,b" with ","
		// gives ["a", "b"].
		StringTokenizer st = new StringTokenizer(s, separator);
		int i;
		String x[] = new String[ st.countTokens() ];
		for (i = 0; i < x.length; i++) {
			x[i] = st.nextToken();
		}
		return x;
	}

	/**
	 * This method allows to place in the Java vector tokens from
	 * the given string. The separator for tokens in the string special.
	 *
	 * @param s
	 * @param separator
	 * @param v
	 * @return number of tokens in the case of success (might be 0)
	 */
	public static int stringIntoVector(String s, String separator, CamVector<String> v){
		// Appends to v without clearing it; the count covers only the tokens added here.
		StringTokenizer st = new StringTokenizer(s, separator);
		int i = 0;
		while (st.hasMoreTokens()) {
			i++;
			v.addElement(st.nextToken());
		}
		return i;
	}

	/**
	 * Main method - simple self-test
	 */
	public static void main(String args[]) throws Exception {

		// Expects a file path and a wrap width as arguments.
		File f = new File(args[0]);
		int i = (int)f.length();
		FileInputStream fi = new FileInputStream(f);
		byte[] bytearr = new byte[i];
		fi.read(bytearr,0,i);
		fi.close();
		// Bytes are decoded with the platform default charset.
		String text = new String(bytearr);

		System.out.println(wrapString2(text, Integer.parseInt(args[1])));
		System.out.println(getAbbrev("hallo",10) + "<");
		System.out.println(getAbbrev("hallo\nbello",10) + "<");
		System.out.println(getAbbrev("01234\n5",10) + "<");
		System.out.println(getAbbrev("012345\n6",10) + "<");
		System.out.println(getAbbrev("0123456\n7",10) + "<");
		System.out.println(getAbbrev("01234567\n8",10) + "<");
		System.out.println(getAbbrev("0123456789\n0",10) + "<");
		System.out.println(getAbbrev("01234567890\n1",10) + "<");
		System.out.println(getAbbrev("01234567",10) + "<");
		System.out.println(getAbbrev("012345678",10) + "<");
		System.out.println(getAbbrev("0123456789",10) + "<");
		System.out.println(getAbbrev("01234567890",10) + "<");
		System.out.println(getAbbrev("012345678901",10) + "<");
		System.out.println(getAbbrev("0123456789012",10) + "<");
	}
}
