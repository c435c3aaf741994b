package com.talriro.utility.xml;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reading XML documents into DOM elements.
 */
public final class DOMUtilities {

	private DOMUtilities() {
	}

	/**
	 * @return the root element of the document the reader gives
	 */
	public static Element getRootElement(Reader reader) throws SAXException, IOException, ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
	}

	/**
	 * @return the root element of the document the reader gives
	 * @throws DOMUtilitiesException if the root element has another name than rootName
	 */
	public static Element getRootElement(Reader reader, String rootName) throws SAXException, IOException,
			ParserConfigurationException {
		Element root = getRootElement(reader);
		if (!root.getNodeName().equals(rootName)) {
			throw new DOMUtilitiesException("Root node <" + root.getNodeName() + "> found where <" + rootName + "> is expected");
		}
		return root;
	}

	/**
	 * @return the root element of the document in the file at path
	 * @throws DOMUtilitiesException if the root element has another name than rootName
	 */
	public static Element getRootElement(String path, String rootName) throws SAXException, IOException,
			ParserConfigurationException {
		try (Reader reader = new FileReader(path)) {
			return getRootElement(reader, rootName);
		}
	}

	/**
	 * @return the direct child elements of parent with the tag name, in document order
	 */
	public static List<Element> getChildElementsByTagName(Element parent, String tagName) {
		List<Element> children = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName)) {
				children.add((Element) child);
			}
		}
		return children;
	}
}
