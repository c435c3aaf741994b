package com.talriro.utility;

/**
 * Class StringDouble provides doubles and strings
 */
public class StringDouble extends StringNumber {
	/**
	 * contains the decimal number
	 */
	private double doubleValue;

	/**
	 * construct a StringDouble
	 *
	 * @param stringValue
	 * @param dValue
	 */
	public StringDouble(String stringValue, double dValue) {
		// The text and dValue are stored as given; nothing here checks that they describe the same
		// number.
		super(stringValue);
		this.doubleValue = dValue;
	}

	/**
	 * get the double value of this StringDouble
	 *
	 * @return
	 */
	public double getDoubleValue() {
		return doubleValue;
	}

	/**
	 * set the new decimal number of this StringDouble
	 *
	 * @param newDoubleValue
	 */
	public void setDoubleValue(double newDoubleValue) {
		doubleValue = newDoubleValue;
	}

	/**
	 * overrides Object.toString()
	 *
	 * @return
	 */
	@Override
	public String toString() {
		// Returns the text, so labels written back by NumberFormatter2 show up here.
		return this.getStringValue();
	}
}
