package com.talriro.utility;

/**
 * Class StringInt provides integers and strings
 */
public class StringInt extends StringNumber {
	/**
	 * contains the integer
	 */
	private int intValue;

	/**
	 * construct a StringInt
	 *
	 * @param stringValue
	 * @param iValue
	 */
	public StringInt(String stringValue, int iValue) {
		// The text and iValue are stored as given; nothing here checks that they agree.
		super(stringValue);
		this.intValue = iValue;
	}

	/**
	 * get the integer value of this StringInt
	 *
	 * @return
	 */
	public int getIntValue() {
		return intValue;
	}

	/**
	 * set the new integer of this StringInt
	 *
	 * @param newIntValue
	 */
	public void setIntValue(int newIntValue) {
		intValue = newIntValue;
	}

	/**
	 * overrides Object.toString()
	 *
	 * @return
	 */
	@Override
	public String toString() {
		// Returns the text, not the integer, so the two may differ.
		return this.getStringValue();
	}
}
