package com.talriro.utility.xml;

/**
 * The schema of an element with a typed text value and optional attributes.
 */
public final class SchemaSimpleType extends SchemaType {

	private final SchemaAttribute[] attributes;

	SchemaSimpleType(Type aType, boolean isRequired, SchemaAttribute... theAttributes) {
		super(aType, isRequired);
		attributes = theAttributes;
	}

	boolean hasAttributes() {
		return attributes.length > 0;
	}

	SchemaAttribute[] getAttributes() {
		return attributes;
	}
}
