package com.talriro.utility.xml;

import java.util.Map;

/**
 * The typed data of one DOM node as DOMNodeReader reads it: the element value and the attribute
 * values by name.
 */
public final class DOMNodeData {

	private final Object elementValue;
	private final Map<String, Object> attributes;

	/**
	 * @param anElementValue the typed element value, or null
	 * @param theAttributes the typed attribute values by name, or null when there are none
	 */
	public DOMNodeData(Object anElementValue, Map<String, Object> theAttributes) {
		elementValue = anElementValue;
		attributes = theAttributes;
	}

	/**
	 * @return the typed element value, or null if it has none
	 */
	public Object getElementValue() {
		return elementValue;
	}

	/**
	 * @param name the attribute name
	 * @return the typed value of the attribute, or null if it has none
	 */
	public Object getAttributeValue(String name) {
		return attributes == null ? null : attributes.get(name);
	}

	@Override
	public String toString() {
		return "DOMNodeData[value=" + elementValue + ", attributes=" + attributes + "]";
	}
}
