package com.talriro.utility.xml;

/**
 * The schema of an element that carries only attributes.
 */
public final class SchemaComplexType {

	private final SchemaAttribute[] attributes;

	public SchemaComplexType(SchemaAttribute... theAttributes) {
		attributes = theAttributes;
	}

	boolean hasAttributes() {
		return attributes.length > 0;
	}

	SchemaAttribute[] getAttributes() {
		return attributes;
	}
}
