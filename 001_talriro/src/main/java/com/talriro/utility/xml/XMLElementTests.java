package com.talriro.utility.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * XML built and marshalled with XMLElement, read back with DOMNodeReader against a schema.
 */
public class XMLElementTests {

	private static final SchemaComplexType POOL = new SchemaComplexType(
			SchemaAttribute.stringAttributeBuilder("name", true).build(),
			SchemaAttribute.shortAttributeBuilder("maxIdle", false).defaultValue(4L).build(),
			SchemaAttribute.integerAttributeBuilder("timeout", false).build(),
			SchemaAttribute.booleanAttributeBuilder("threadControl", false).defaultValue(Boolean.TRUE).build());

	@Test
	public void marshalledElementReadsBackAgainstTheSchema() throws Exception {
		XMLElement conf = new XMLElement("Conf")
				.addChild(new XMLElement("Pool").addAttribute("name", "a & b").addAttribute("timeout", 30))
				.addChild(new XMLElement("Other"))
				.addChild(new XMLElement("Pool").addAttribute("timeout", 5));
		Element root = DOMUtilities.getRootElement(new StringReader(conf.marshal(true)), "Conf");
		List<Element> pools = DOMUtilities.getChildElementsByTagName(root, "Pool");
		assertEquals(2, pools.size());

		DOMNodeData data = DOMNodeReader.unmarshalDOMNode(pools.get(0), POOL);
		assertEquals("a & b", data.getAttributeValue("name"));
		assertEquals(Short.valueOf((short) 4), data.getAttributeValue("maxIdle"));
		assertEquals(Integer.valueOf(30), data.getAttributeValue("timeout"));
		assertEquals(Boolean.TRUE, data.getAttributeValue("threadControl"));
		assertNull(data.getAttributeValue("unknown"));

		try {
			DOMNodeReader.unmarshalDOMNode(pools.get(1), POOL);
			fail("the required name is missing");
		} catch (DOMUtilitiesException e) {
			assertEquals("Attribute <name> is not set at node<Pool>", e.getMessage());
		}
		try {
			DOMUtilities.getRootElement(new StringReader(conf.marshal(false)), "Other");
			fail("another root");
		} catch (DOMUtilitiesException e) {
			// expected
		}
	}

	@Test
	public void anElementsTextReadsAgainstASimpleType() throws Exception {
		SchemaSimpleType port = SchemaSimpleType.integerTypeBuilder(false,
				SchemaAttribute.stringAttributeBuilder("host", true).build()).defaultValue(80L).build();
		DOMNodeData data = DOMNodeReader.unmarshalDOMNode(
				DOMUtilities.getRootElement(new StringReader("<Port host='h'>8080</Port>")), port);
		assertEquals(Integer.valueOf(8080), data.getElementValue());
		assertEquals("h", data.getAttributeValue("host"));
		assertEquals(Integer.valueOf(80),
				DOMNodeReader.unmarshalDOMNode(DOMUtilities.getRootElement(new StringReader("<Port host='h'/>")), port)
						.getElementValue());
	}
}
