/*
 * Runs two localizer steps in order: parseSources over a source tree into a resource directory,
 * then verifyResourceFiles for four locale suffixes.
 */
package com.talriro.utility.localizer;

import com.talriro.utility.LocalizerParser;

public class ParserTest {
	public static void main(String[] args) {
		LocalizerParser.parseSources("C:\\Projects_cvs\\space_cam5\\java", "",
				"C:\\Projects_cvs\\space_cam5\\resources", true);
		LocalizerParser.verifyResourceFiles("C:\\Projects_cvs\\space_cam5\\resources", "com.talriro",
				new String[] { "de", "ja", "fr", "zh_TW" });
	}
}
