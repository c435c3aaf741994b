/*
 * Builds an XML element tree in memory and writes it out as text. Constructors set the name and
 * optional text content, converting numbers, booleans and dates to strings and escaping strings.
 * addChild and addAttribute return the same element so calls can be chained. marshal walks the
 * tree recursively, either indented with tabs and one element per line or all on one line,
 * optionally preceded by the UTF-8 declaration. When an element has children, its text content is
 * not written.
 */
package com.talriro.utility.xml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XMLElement {
	public static final String INDENTATION = "\t";
	public static final String XML_UTF8_START_TAG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

	/**
	 * The pattern gives local date and time to the second in the JVM default time zone, with no
	 * offset and no milliseconds.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	private String name;
	/**
	 * Text content is kept already converted or escaped; it is written only when the element has
	 * no children.
	 */
	private StringBuilder content = new StringBuilder();
	private List<XMLElement> elements = new ArrayList<XMLElement>();
	/**
	 * LinkedHashMap keeps first insertion order; adding a name again replaces its value but not
	 * its position.
	 */
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	/**
	 * Element and attribute names are written exactly as given, without escaping.
	 */
	public XMLElement(String aName) {
		name = aName;
	}

	public XMLElement(String aName, Date aContent) {
		this(aName);
		if (aContent != null) {
			content.append(formatDate(aContent));
		}
	}

	/**
	 * Appends Double.toString output, so 10000000 is written as 1.0E7.
	 */
	public XMLElement(String aName, double aContent) {
		this(aName);
		content.append(aContent);
	}

	/**
	 * Boxed constructors treat null as no content, so the element is written self-closing, like
	 * one built from the name alone.
	 */
	public XMLElement(String aName, Double aContent) {
		this(aName);
		if (aContent != null) {
			content.append(aContent);
		}
	}

	public XMLElement(String aName, boolean aContent) {
		this(aName);
		content.append(aContent);
	}

	public XMLElement(String aName, Boolean aContent) {
		this(aName);
		if (aContent != null) {
			content.append(aContent);
		}
	}

	public XMLElement(String aName, int aContent) {
		this(aName);
		content.append(aContent);
	}

	public XMLElement(String aName, Integer aContent) {
		this(aName);
		if (aContent != null) {
			content.append(aContent);
		}
	}

	public XMLElement(String aName, long aContent) {
		this(aName);
		content.append(aContent);
	}

	public XMLElement(String aName, Long aContent) {
		this(aName);
		if (aContent != null) {
			content.append(aContent);
		}
	}

	public XMLElement(String aName, String aContent) {
		this(aName);
		if (aContent != null) {
			content.append(normalizeString(aContent));
		}
	}

	/**
	 * A null child is ignored; the same child added twice is written twice.
	 */
	public XMLElement addChild(XMLElement child) {
		if (child != null) {
			elements.add(child);
		}
		return this;
	}

	public XMLElement addAttribute(String attributeName, boolean value) {
		attributes.put(attributeName, String.valueOf(value));
		return this;
	}

	public XMLElement addAttribute(String attributeName, Boolean value) {
		if (value != null) {
			attributes.put(attributeName, String.valueOf(value));
		}
		return this;
	}

	public XMLElement addAttribute(String attributeName, String value) {
		if (value != null) {
			attributes.put(attributeName, normalizeString(value));
		}
		return this;
	}

	public XMLElement addAttribute(String attributeName, Date value) {
		if (value != null) {
			attributes.put(attributeName, formatDate(value));
		}
		return this;
	}

	/**
	 * Zero counts as positive here: 0 is written, -1 is skipped.
	 */
	public XMLElement addPositiveAttribute(String attributeName, int value) {
		if (value >= 0) {
			attributes.put(attributeName, String.valueOf(value));
		}
		return this;
	}

	public XMLElement addAttribute(String attributeName, int value) {
		attributes.put(attributeName, String.valueOf(value));
		return this;
	}

	public XMLElement addAttribute(String attributeName, Integer value) {
		if (value != null) {
			attributes.put(attributeName, value.toString());
		}
		return this;
	}

	public XMLElement addPositiveAttribute(String attributeName, long value) {
		if (value >= 0) {
			attributes.put(attributeName, String.valueOf(value));
		}
		return this;
	}

	public XMLElement addAttribute(String attributeName, long value) {
		attributes.put(attributeName, String.valueOf(value));
		return this;
	}

	public XMLElement addAttribute(String attributeName, Long value) {
		if (value != null) {
			attributes.put(attributeName, value.toString());
		}
		return this;
	}

	/**
	 * NaN fails the >= 0 test, so it is skipped as well.
	 */
	public XMLElement addPositiveAttribute(String attributeName, double value) {
		if (value >= 0) {
			attributes.put(attributeName, String.valueOf(value));
		}
		return this;
	}

	public XMLElement addAttribute(String attributeName, double value) {
		attributes.put(attributeName, String.valueOf(value));
		return this;
	}

	public XMLElement addAttribute(String attributeName, Double value) {
		if (value != null) {
			attributes.put(attributeName, value.toString());
		}
		return this;
	}

	public String marshal(boolean addXMLHeader) {
		return marshal(addXMLHeader, true);
	}

	/**
	 * formated picks the indented writer; both writers emit the same elements and attributes in
	 * the same order.
	 */
	public String marshal(boolean addXMLHeader, boolean formated) {
		StringBuilder buffer = new StringBuilder();
		if (addXMLHeader) {
			buffer.append(XML_UTF8_START_TAG);
		}

		if (formated) {
			buildContent("", buffer);
		} else {
			buildContent(buffer);
		}

		return buffer.toString();
	}

	/**
	 * Each element line starts with indentation and ends with a newline, and children get one more
	 * tab; an element a with an empty child b gives <a>, newline, tab, <b/>, newline, </a>,
	 * newline.
	 */
	private void buildContent(String indentation, StringBuilder buffer) {
		buffer.append(indentation).append("<").append(name);
		for (Map.Entry<String, String> attr : attributes.entrySet()) {
			buffer.append(" ").append(attr.getKey()).append("=\"").append(attr.getValue()).append("\"");
		}

		// If no content there was no sub element and no content added
		if (elements.size() == 0 && content.length() == 0) {
			buffer.append("/>\n");
		} else {
			buffer.append(">");
			if (elements.size() > 0) {
				buffer.append("\n");
				String nextIndentation = indentation + INDENTATION;
				for (XMLElement child : elements) {
					child.buildContent(nextIndentation, buffer);
				}
				// A parent's closing tag is indented to line up with its start tag, whereas text
				// content and its closing tag stay on the start tag's line.
				buffer.append(indentation).append("</").append(name).append(">\n");
			} else {
				buffer.append(content.toString());
				buffer.append("</").append(name).append(">\n");
			}
		}
	}

	/**
	 * Writes the same structure with no whitespace between tags, so the example above becomes
	 * <a><b/></a>.
	 */
	private void buildContent(StringBuilder buffer) {
		buffer.append("<").append(name);
		for (Map.Entry<String, String> attr : attributes.entrySet()) {
			buffer.append(" ").append(attr.getKey()).append("=\"").append(attr.getValue()).append("\"");
		}

		// If no content there was no sub element and no content added
		if (elements.size() == 0 && content.length() == 0) {
			buffer.append("/>");
		}
		else {
			buffer.append(">");
			if (elements.size() > 0) {
				for (XMLElement child : elements) {
					child.buildContent(buffer);
				}
				buffer.append("</").append(name).append(">");
			} else {
				buffer.append(content.toString());
				buffer.append("</").append(name).append(">");
			}
		}
	}

	private static String formatDate(Date value) {
		// SimpleDateFormat is not thread-safe; the shared one is used by one thread at a time.
		synchronized (dateFormat) {
			return dateFormat.format(value);
		}
	}

	/**
	 * Escapes < > " & and writes LF and CR as &#10; and &#13; so they survive attribute-value
	 * normalization. For example, "a<b\n" becomes "a&lt;b&#10;". The apostrophe stays as is
	 * because values are double-quoted.
	 */
	private static String normalizeString(String content) {
		StringBuilder sb = new StringBuilder();

		for (char ch : content.toCharArray()) {
			switch (ch) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '\n':
			case '\r':
				sb.append("&#").append(Integer.toString(ch)).append(';');
				break;
			default:
				// Other control characters, the apostrophe and non-ASCII characters are copied
				// unchanged.
				sb.append(ch);
			}
		}

		return sb.toString();
	}
}
