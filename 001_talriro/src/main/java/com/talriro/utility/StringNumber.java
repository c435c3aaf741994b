package com.talriro.utility;

/**
 * Class StringNumber is the base of the numbers that carry their text: StringDouble, StringInt
 * and StringShort.
 */
public abstract class StringNumber {
	/**
	 * contains the text of the number
	 */
	private String stringValue;

	/**
	 * construct a StringNumber
	 *
	 * @param stringValue
	 */
	protected StringNumber(String stringValue) {
		this.stringValue = stringValue;
	}

	/**
	 * get the text of this number
	 *
	 * @return
	 */
	public String getStringValue() {
		return stringValue;
	}

	/**
	 * set the new text of this number
	 *
	 * @param newStringValue
	 */
	public void setStringValue(String newStringValue) {
		stringValue = newStringValue;
	}
}
