/*
 * Checks TextUtilities on one sentence: wrapping, abbreviating, and splitting into a CamVector.
 */
package com.talriro.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Wrapping, abbreviating and splitting texts.
 */
public class TextUtilitiesTests {

	@Test
	public void wrapsAbbreviatesAndSplits() {
		String fox = "The quick brown fox jumps over the lazy dog";
		// Width 12 breaks only at spaces; the last line "the lazy dog" is exactly 12 characters
		// long.
		assertEquals("The quick\nbrown fox\njumps over\nthe lazy dog", TextUtilities.wrapString2(fox, 12));
		// Eight characters plus "..." give 11, within the limit of 12.
		assertEquals("The quic...", TextUtilities.getAbbrev(fox, 12));
		CamVector<String> v = new CamVector<String>();
		// The empty field between the two commas is dropped, so 3 pieces are counted and stored.
		assertEquals(3, TextUtilities.stringIntoVector("a,b,,c", ",", v));
		assertArrayEquals(new String[] { "a", "b", "c" }, TextUtilities.vectorToArray(v));
	}
}
