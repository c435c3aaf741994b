/*
 * Describes an element whose text is read as a typed value and which may carry attributes. The
 * four static factories fix the type to string, short, integer or boolean and wrap the new
 * instance in a Builder, where options such as a default value are added before build.
 */
package com.talriro.utility.xml;

/**
 * The schema of an element with a typed text value and optional attributes, made through its
 * builders, e.g. {@code SchemaSimpleType.integerTypeBuilder(false, attributes).defaultValue(80L).build()}.
 */
public final class SchemaSimpleType extends SchemaType {

	private final SchemaAttribute[] attributes;

	/**
	 * Package-private, so code in this package can make a type no factory covers, as the tests do
	 * with SchemaType.Type.DATE, skipping the Builder step.
	 */
	SchemaSimpleType(Type aType, boolean isRequired, SchemaAttribute... theAttributes) {
		super(aType, isRequired);
		attributes = theAttributes;
	}

	public static Builder<SchemaSimpleType> stringTypeBuilder(boolean required, SchemaAttribute... attributes) {
		return new Builder<SchemaSimpleType>(new SchemaSimpleType(Type.STRING, required, attributes));
	}

	public static Builder<SchemaSimpleType> shortTypeBuilder(boolean required, SchemaAttribute... attributes) {
		return new Builder<SchemaSimpleType>(new SchemaSimpleType(Type.SHORT, required, attributes));
	}

	public static Builder<SchemaSimpleType> integerTypeBuilder(boolean required, SchemaAttribute... attributes) {
		return new Builder<SchemaSimpleType>(new SchemaSimpleType(Type.INTEGER, required, attributes));
	}

	public static Builder<SchemaSimpleType> booleanTypeBuilder(boolean required, SchemaAttribute... attributes) {
		return new Builder<SchemaSimpleType>(new SchemaSimpleType(Type.BOOLEAN, required, attributes));
	}

	/**
	 * With no attributes passed, the varargs array is empty rather than null, so this returns
	 * false instead of failing.
	 */
	boolean hasAttributes() {
		return attributes.length > 0;
	}

	SchemaAttribute[] getAttributes() {
		return attributes;
	}
}
