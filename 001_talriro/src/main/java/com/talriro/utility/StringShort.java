package com.talriro.utility;

/**
 * Class StringShort provides short integers and strings
 */
public class StringShort extends StringNumber {
	/**
	 * contains the integer
	 */
	private short shortValue;

	/**
	 * construct a StringShort
	 *
	 * @param stringValue
	 * @param sValue
	 */
	public StringShort(String stringValue, short sValue) {
		// The text and sValue are stored as given; nothing here checks that they agree.
		super(stringValue);
		this.shortValue = sValue;
	}

	/**
	 * get the integer value of this StringShort
	 *
	 * @return
	 */
	public short getShortValue() {
		return shortValue;
	}

	/**
	 * set the new integer of this StringShort
	 *
	 * @param newShortValue
	 */
	public void setShortValue(short newShortValue) {
		shortValue = newShortValue;
	}

	/**
	 * overrides Object.toString()
	 *
	 * @return
	 */
	@Override
	public String toString() {
		// Returns the text, not the short value, so the two may differ.
		return this.getStringValue();
	}
}
