/*
 * JUnit tests for CamStringDecorator.encodeCSV. Each TestCase constant holds an input and the
 * expected output for the two quoting modes. encodeEntries runs every constant through the encoder
 * with a comma separator, passing the QuotingType ordinal as the mode, and fails on the first
 * mismatch.
 */
package com.talriro.utility.export;

import com.talriro.utility.CamStringDecorator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public final class EncodeCSVTests {

	/**
	 * The ordinals 0 and 1 are passed directly as the encoder's quoting mode, so reordering these
	 * constants swaps the mode each test uses.
	 */
	enum QuotingType {QUOTE_ALL, QUOTE_WHEN_REQUIRED};
	/**
	 * Commas in an input force quoting even in when-required mode, as the comma cases expect.
	 */
	private static final char SEPARATOR = ',';
	
	private enum TestCase
	{
		// Format: {input} : {all quoted} : {quoted when required}	
		TEST_STRING ("sender", "\"sender\"", "sender"),
		TEST_STRING_WITH_NUMBER("camelia1", "\"camelia1\"", "camelia1"),
		TEST_SINGLE_QUOTE("O\'Hara", "\"O\'Hara\"", "O\'Hara"),
		/**
		 * Embedded double quotes are doubled and force quoting in both modes, e.g. Double"Quotes
		 * becomes "Double""Quotes".
		 */
		TEST_DOUBLE_QUOTES ("Double\"Quotes", "\"Double\"\"Quotes\"", "\"Double\"\"Quotes\""),
		TEST_LEAD_QTE_DBLE_QTES ("'comment with \"quote'", "\"''comment with \"\"quote'\"", "\"''comment with \"\"quote'\""),
		/**
		 * A leading single quote is doubled in both modes but on its own does not force quoting;
		 * later single quotes stay unchanged.
		 */
		TEST_LEADING_SINGLE_QUOTE("'Leading quote", "\"''Leading quote\"", "''Leading quote"),
		TEST_ALL_QUOTED ("\"Hello\"", "\"\"\"Hello\"\"\"", "\"\"\"Hello\"\"\""),			
		TEST_QUOTE ("I said \"Hello\"","\"I said \"\"Hello\"\"\"", "\"I said \"\"Hello\"\"\""),
		TEST_QUOTE_AND_COMMA("\"Hello\", I said","\"\"\"Hello\"\", I said\"", "\"\"\"Hello\"\", I said\""),
		TEST_COMMA ("Comma, here","\"Comma, here\"","\"Comma, here\""),
		TEST_LEADING_COMMA (",Leading comma", "\",Leading comma\"", "\",Leading comma\""),
		TEST_QUOTED_DOUBLE_QUOTE("\"Hell\"o\"", "\"\"\"Hell\"\"o\"\"\"", "\"\"\"Hell\"\"o\"\"\""),
		TEST_TWO_QUOTE ("\"Hell\"'\"o\"", "\"\"\"Hell\"\"'\"\"o\"\"\"", "\"\"\"Hell\"\"'\"\"o\"\"\""),
		/**
		 * Empty input is quoted only in quote-all mode.
		 */
		TEST_EMPTY ("", "\"\"", ""),
		TEST_ONLY_TWO_DBLE_QUOTES ("\"\"", "\"\"\"\"\"\"", "\"\"\"\"\"\""),
		TEST_ONLY_ONE_DBLE_QUOTE ("\"", "\"\"\"\"", "\"\"\"\""),
		TEST_PUNCTUATION_1 ("?ß/*-@€^°!\"§$%&/()=", "\"?ß/*-@€^°!\"\"§$%&/()=\"", "\"?ß/*-@€^°!\"\"§$%&/()=\""),
		/**
		 * The next case has the same characters without commas and stays unquoted in when-required
		 * mode.
		 */
		TEST_PUNCTUATION_2 ("?`´}][{³²|<>,;.:-_,~", "\"?`´}][{³²|<>,;.:-_,~\"", "\"?`´}][{³²|<>,;.:-_,~\""),
		// same as before, but without commas
		TEST_PUNCTUATION_2_NO_COMMAS ("?`´}][{³²|<>;.:-_~", "\"?`´}][{³²|<>;.:-_~\"", "?`´}][{³²|<>;.:-_~"),
		/**
		 * A line feed forces quoting and is kept inside the quotes, not replaced.
		 */
		TEST_LINE_BREAK ("Snd floor\nFst floor", "\"Snd floor\nFst floor\"", "\"Snd floor\nFst floor\""),
		TEST_UMLAUT ("üäöÜÄÖ'#", "\"üäöÜÄÖ'#\"", "üäöÜÄÖ'#"),
		TEST_TWO_DOUBLE_QUOTES (" lead blk \"\" & 2 dbl quotes"
									, "\" lead blk \"\"\"\" & 2 dbl quotes\"",
									"\" lead blk \"\"\"\" & 2 dbl quotes\""),
		TEST_JAPANESE ("\u5769 \u5750", "\"\u5769 \u5750\"", "\u5769 \u5750"),
		/**
		 * Backslashes are passed through unchanged and never act as escapes.
		 */
		TEST_TWO_BACKSLASHES ("It has two \\\\...see?", "\"It has two \\\\...see?\"", "It has two \\\\...see?"),
		TEST_ONE_BACKSLASH ("Only \\ one backslash", "\"Only \\ one backslash\"", "Only \\ one backslash"),
		/**
		 * Null gives an empty string in both modes, so in quote-all mode it differs from the empty
		 * input, which gives two quotes.
		 */
		TEST_NULL(null, "", ""),
		TEST_HTML1("</body>", "\"</body>\"", "</body>"),
		TEST_HTML2("</html>", "\"</html>\"", "</html>"),
		TEST_ESCAPE("\\", "\"\\\"", "\\"),
		/**
		 * A carriage return forces quoting like a line feed does.
		 */
		TEST_CARRIAGE_RETURN_1("\r", "\"\r\"", "\"\r\""),
		TEST_CARRIAGE_RETURN_2("carriage\rreturn", "\"carriage\rreturn\"", "\"carriage\rreturn\"");
		
		private String input;
		private String expQuoteAll;
		private String expQuoteWhenReq;
		
		TestCase (String anInput, String anExpQuoteAll, String anExpQuoteWhenReq)
		{			 
			input = anInput;
			expQuoteAll = anExpQuoteAll;
			expQuoteWhenReq = anExpQuoteWhenReq;
		}
		
		public String getInput ()
		{
			return input;
		}
		
		private String getExpQuoteAll ()
		{
			return expQuoteAll;
		}
		
		private String getExpQuoteWhenReq ()
		{
			return expQuoteWhenReq;
		}
		
		public String getExpected (QuotingType quotingType)
		{
			// Any type other than QUOTE_WHEN_REQUIRED selects the quote-all expectation.
			return (quotingType == QuotingType.QUOTE_WHEN_REQUIRED) ? getExpQuoteWhenReq () : getExpQuoteAll();
		}
	}	

	@Test
	public void testEncodeCSVFieldsQuoteAll ()
	{
		encodeEntries (QuotingType.QUOTE_ALL, SEPARATOR);
	}
	
	@Test
	public void testEncodeCSVFieldsQuoteWhenRequired ()
	{
		encodeEntries (QuotingType.QUOTE_WHEN_REQUIRED, SEPARATOR);
	}
	
	
	/**
	 * Encode all the test cases and return them in a list
	 * @param quotingType the quote style to be used
	 * @return a list with encoded entries
	 */
	private List<String> encodeEntries (QuotingType quotingType, char separator)
	{
		int numTests = TestCase.values().length;
		List<String> encodedStringEntries  = new ArrayList<String>();
		for (int i = 0; i < numTests; i++)
		{					
			TestCase test = TestCase.values()[i]; 			
			String result = CamStringDecorator.encodeCSV(test.getInput(), quotingType.ordinal(), separator);
			String expected = test.getExpected(quotingType);
			// Cases are checked in declaration order, and the message names the failing constant.
			Assert.assertEquals("Test failed for " + test.name(), expected, result);
			
			encodedStringEntries.add (result);
		}
		
		return encodedStringEntries;
	}
}
