/*
 * Describes the declared type of a schema value and its optional constraints, and checks values
 * against them. A Type constant fixes which constraints are allowed: numeric types take a min/max
 * range, STRING takes a min/max length, and BOOLEAN and DATE take neither. The setters first
 * reject a constraint kind the Type does not allow with DOMUtilitiesException. They then convert
 * or cast each bound to the boxed class that matches the Type. checkRange and checkLength later
 * cast both the value and the stored bounds to that same class, so a value of another class fails
 * with ClassCastException. Builder only sets a default and returns the same instance.
 */
package com.talriro.utility.xml;

import java.util.Date;

public abstract class SchemaType {

	/**
	 * Each constant records two flags: whether min/max value bounds apply and whether min/max
	 * length bounds apply; no constant has both set.
	 */
	enum Type {
		BOOLEAN(false, false),
		DATE(false, false),
		BYTE(true, false),
		SHORT(true, false),
		INTEGER(true, false),
		LONG(true, false),
		DOUBLE(true, false),
		STRING(false, true);

		private boolean rangeSupported;
		private boolean lengthSupported;

		Type(boolean isRangeSupported, boolean isLengthSupported) {
			rangeSupported = isRangeSupported;
			lengthSupported = isLengthSupported;
		}

		private boolean isRangeSupported() {
			return rangeSupported;
		}

		private boolean isLengthSupported() {
			return lengthSupported;
		}
	}

	/**
	 * Sets the optional parts of a schema type, then builds it; made by the builder methods of
	 * SchemaAttribute and SchemaSimpleType.
	 */
	public static final class Builder<T extends SchemaType> {

		private final T schemaType;

		Builder(T aSchemaType) {
			schemaType = aSchemaType;
		}

		/** The default of a numeric type, narrowed to it. */
		public Builder<T> defaultValue(long value) {
			// Goes through the long overload, so on a BYTE type 300 is stored as (byte) 300 = 44,
			// while on DOUBLE, BOOLEAN, DATE or STRING it throws DOMUtilitiesException.
			schemaType.setDefaultValue(value);
			return this;
		}

		/** The default of a boolean type. */
		public Builder<T> defaultValue(Boolean value) {
			// The cast selects the Object overload, which casts the value to the class for the
			// Type; a non-null Boolean on any type other than BOOLEAN raises ClassCastException,
			// and null leaves the type without a default.
			schemaType.setDefaultValue((Object) value);
			return this;
		}

		public T build() {
			return schemaType;
		}
	}

	private Type type;
	/**
	 * Default and bounds are held boxed in the class matching type, or null when unset; the has
	 * methods below only test for null.
	 */
	private Object defaultValue;
	private Object minValue;
	private Object maxValue;
	/**
	 * Length bounds are only set for STRING types and are stored as given, with no check that
	 * minLength stays at or below maxLength.
	 */
	private Integer minLength;
	private Integer maxLength;
	private boolean required;

	SchemaType(Type aType, boolean isRequired) {
		type = aType;
		required = isRequired;
	}

	void setDefaultValue(Object aDefaultValue) {
		defaultValue = checkObjectType(aDefaultValue);
	}

	void setDefaultValue(long aDefaultValue) {
		defaultValue = primitiveToObject(aDefaultValue);
	}


	void setDefaultValue(double aDefaultValue) {
		defaultValue = primitiveToObject(aDefaultValue);
	}

	/**
	 * A cast of null always succeeds, so passing null stores null and the constraint counts as
	 * unset.
	 */
	private Object checkObjectType(Object value) {
		switch (type) {
		case BOOLEAN: return (Boolean)value;
		case DATE: return (Date)value;
		case BYTE: return (Byte)value;
		case SHORT: return (Short)value;
		case INTEGER: return (Integer)value;
		case LONG: return (Long)value;
		case DOUBLE: return (Double)value;
		case STRING: return (String)value;
		default:
			throw new DOMUtilitiesException("Mising checkObjectType() implementation for type " + type.name());
		}
	}

	/**
	 * Narrows by a plain cast that keeps the low bits: 200 on a BYTE type becomes -56.
	 */
	private Object primitiveToObject(long value) {
		switch (type) {
		case BYTE: return new Byte((byte)value);
		case SHORT: return new Short((short)value);
		case INTEGER: return new Integer((int)value);
		case LONG: return new Long(value);
		default:
			throw new DOMUtilitiesException("Mising primitiveToObject() implementation for type " + type.name());
		}
	}

	/**
	 * Only DOUBLE accepts a double argument; an INTEGER type given 5.0 throws
	 * DOMUtilitiesException.
	 */
	private Object primitiveToObject(double value) {
		switch (type) {
		case DOUBLE: return new Double(value);
		default:
			throw new DOMUtilitiesException("Mising primitiveToObject() implementation for type " + type.name());
		}
	}

	/*package*/ boolean hasDefaultValue() {
		return defaultValue != null;
	}

	/*package*/ Object getDefaultValue() {
		return defaultValue;
	}

	/*package*/ Type getType() {
		return type;
	}

	/**
	 * Each bound setter checks support first, so an unsupported type fails before any conversion
	 * or cast.
	 */
	void setMinValue(Object aMinValue) {
		validateRangeSupport();
		minValue = checkObjectType(aMinValue);
	}

	/**
	 * An int or long argument picks this overload even for a DOUBLE type, where
	 * primitiveToObject(long) throws; DOUBLE bounds need a double argument such as 5.0.
	 */
	void setMinValue(long aMinValue) {
		validateRangeSupport();
		minValue = primitiveToObject(aMinValue);
	}

	void setMinValue(double aMinValue) {
		validateRangeSupport();
		minValue = primitiveToObject(aMinValue);
	}

	void setMaxValue(Object aMaxValue) {
		validateRangeSupport();
		maxValue = checkObjectType(aMaxValue);
	}

	void setMaxValue(long aMaxValue) {
		validateRangeSupport();
		maxValue = primitiveToObject(aMaxValue);
	}

	void setMaxValue(double aMaxValue) {
		validateRangeSupport();
		maxValue = primitiveToObject(aMaxValue);
	}

	private void validateRangeSupport() {
		if (!type.isRangeSupported()) {
			throw new DOMUtilitiesException("Range is not supported for type " + type.name());
		}
	}

	private void validateLengthSupport() {
		if (!type.isLengthSupported()) {
			throw new DOMUtilitiesException("Length is not supported for type " + type.name());
		}
	}

	/*package*/ Object getMinValue() {
		return minValue;
	}

	/*package*/ Object getMaxValue() {
		return maxValue;
	}

	boolean hasMinValue() {
		return minValue != null;
	}

	boolean hasMaxValue() {
		return maxValue != null;
	}

	void setMinLength(int aMinLength) {
		validateLengthSupport();
		minLength = new Integer(aMinLength);
	}

	void setMaxLength(int aMaxLength) {
		validateLengthSupport();
		maxLength = new Integer(aMaxLength);
	}

	/*package*/ Integer getMinLength() {
		return minLength;
	}

	/*package*/ Integer getMaxLength() {
		return maxLength;
	}

	/*package*/ boolean hasMinLength() {
		return minLength != null;
	}

	/*package*/ boolean hasMaxLength() {
		return maxLength != null;
	}

	/*package*/ boolean isRequired() {
		return required;
	}

	/**
	 * Each bound applies only when set. Min is tested before max, so with min 10 and max 5 a value
	 * of 7 reports "is less than <10>".
	 */
	void checkRange(String nodeName, String attrName, Object value) {

		// Allow nulls
		if (value == null) {
			return;
		}
		
		// Check only if range is supported
		if (!type.isRangeSupported()) {
			return;
		}
		
		boolean minOutOfRange = false;
		boolean maxOutOfRange = false;
		
		// Apply subsequent tests to objects of the same type only
		switch (type) {
		// BYTE, SHORT and INTEGER compare primitive values; LONG unboxes through the < and >
		// operators.
		case BYTE:
			minOutOfRange = hasMinValue() && ((Byte)value).byteValue() < ((Byte)minValue).byteValue();
			maxOutOfRange = hasMaxValue() && ((Byte)value).byteValue() > ((Byte)maxValue).byteValue();
			break;
		case SHORT:
			minOutOfRange = hasMinValue() && ((Short)value).shortValue() < ((Short)minValue).shortValue();
			maxOutOfRange = hasMaxValue() && ((Short)value).shortValue() > ((Short)maxValue).shortValue();
			break;
		case INTEGER:
			minOutOfRange = hasMinValue() && ((Integer)value).intValue() < ((Integer)minValue).intValue();
			maxOutOfRange = hasMaxValue() && ((Integer)value).intValue() > ((Integer)maxValue).intValue();
			break;
		case LONG:
			minOutOfRange = hasMinValue() && (Long)value < (Long)minValue;
			maxOutOfRange = hasMaxValue() && (Long)value > (Long)maxValue;
			break;
		// Double.compareTo orders NaN above every value and -0.0 below 0.0, so NaN fails any max
		// bound and -0.0 fails a min bound of 0.0.
		case DOUBLE:
			minOutOfRange = hasMinValue() && ((Double)value).compareTo((Double)minValue) < 0;
			maxOutOfRange = hasMaxValue() && ((Double)value).compareTo((Double)maxValue) > 0;
			break;
		default:
			throw new DOMUtilitiesException("Missing checkRange() implementation for type " + type.name());
		}
		
		// For node item, attribute qty and min 1 the message reads: Value of node<item>
		// attribute<qty> is less than <1>; attrName null drops the attribute part.
		if (minOutOfRange) {
			StringBuilder msg = new StringBuilder();
			msg.append("Value of node<").append(nodeName).append(">");
			if (attrName != null) {
				msg.append(" attribute<").append(attrName).append(">");
			}
			msg.append(" is less than <").append(minValue).append(">");
			throw new DOMUtilitiesException(msg.toString());
		}
		else if (maxOutOfRange) {
			StringBuilder msg = new StringBuilder();
			msg.append("Value of node<").append(nodeName).append(">");
			if (attrName != null) {
				msg.append(" attribute<").append(attrName).append(">");
			}
			msg.append(" is greater than <").append(maxValue).append(">");
			throw new DOMUtilitiesException(msg.toString());
		}
	}

	/**
	 * Null values and non-STRING types pass without a check; for STRING the length in UTF-16 code
	 * units is compared with the set bounds, minimum first, and only the first failure is
	 * reported.
	 */
	void checkLength(String nodeName, String attrName, Object value) {

		// Allow nulls
		if (value == null) {
			return;
		}
		
		// Check only if length is supported
		if (!type.isLengthSupported()) {
			return;
		}
		
		boolean minOutOfRange = false;
		boolean maxOutOfRange = false;
		
		// Apply subsequent tests to objects of the same type only
		switch (type) {
		case STRING:
			minOutOfRange = hasMinLength() && ((String)value).length() < minLength.intValue();
			maxOutOfRange = hasMaxLength() && ((String)value).length() > maxLength.intValue();
			
			if (minOutOfRange) {
				StringBuilder msg = new StringBuilder();
				msg.append("Minimum value length is ").append(minLength).append(" on node<").append(nodeName).append(">");
				if (attrName != null) {
					msg.append(" attribute<").append(attrName).append(">");
				}
				throw new DOMUtilitiesException(msg.toString());
			}
			else if (maxOutOfRange) {
				StringBuilder msg = new StringBuilder();
				msg.append("Maximum value length is ").append(maxLength).append(" on node<").append(nodeName).append(">");
				if (attrName != null) {
					msg.append(" attribute<").append(attrName).append(">");
				}
				throw new DOMUtilitiesException(msg.toString());
			}
			break;
		default:
			throw new DOMUtilitiesException("Missing checkLength() implementation for type " + type.name());
		}
	}
}
