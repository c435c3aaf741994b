/*
 * Round-trip tests for the XML utilities: XMLElement trees are marshalled to text, parsed back
 * through DOMUtilities and read with DOMNodeReader against a schema. The first test checks
 * attribute types, defaults and the required check on a complex type. The second checks the
 * element text and its default on a simple type. The third checks that dates marshalled and read
 * in four threads at once come back unchanged.
 */
package com.talriro.utility.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * XML built and marshalled with XMLElement, read back with DOMNodeReader against a schema.
 */
public class XMLElementTests {

	/**
	 * Only name is required; maxIdle and threadControl have defaults and timeout has none. The
	 * short default is given as a long (4L) yet comes back as a Short.
	 */
	private static final SchemaComplexType POOL = new SchemaComplexType(
			SchemaAttribute.stringAttributeBuilder("name", true).build(),
			SchemaAttribute.shortAttributeBuilder("maxIdle", false).defaultValue(4L).build(),
			SchemaAttribute.integerAttributeBuilder("timeout", false).build(),
			SchemaAttribute.booleanAttributeBuilder("threadControl", false).defaultValue(Boolean.TRUE).build());

	@Test
	public void marshalledElementReadsBackAgainstTheSchema() throws Exception {
		// Two Pool children with an Other between them; the second Pool lacks the required name,
		// and the ampersand in the first must survive marshalling and parsing.
		XMLElement conf = new XMLElement("Conf")
				.addChild(new XMLElement("Pool").addAttribute("name", "a & b").addAttribute("timeout", 30))
				.addChild(new XMLElement("Other"))
				.addChild(new XMLElement("Pool").addAttribute("timeout", 5));
		Element root = DOMUtilities.getRootElement(new StringReader(conf.marshal(true)), "Conf");
		// Other is skipped, so only the two Pool elements come back, in document order.
		List<Element> pools = DOMUtilities.getChildElementsByTagName(root, "Pool");
		assertEquals(2, pools.size());

		DOMNodeData data = DOMNodeReader.unmarshalDOMNode(pools.get(0), POOL);
		assertEquals("a & b", data.getAttributeValue("name"));
		// maxIdle is absent from the element, so the schema default 4 appears, typed as a Short.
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
			// The document parses, but its root is Conf, so the name check throws.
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
		// Without text, the element value falls back to the default 80, read as an Integer.
		assertEquals(Integer.valueOf(80),
				DOMNodeReader.unmarshalDOMNode(DOMUtilities.getRootElement(new StringReader("<Port host='h'/>")), port)
						.getElementValue());
	}

	@Test
	public void datesWrittenAndReadInSeveralThreadsAtOnceKeepTheirValues() throws Exception {
		// Made with the package-private constructor, since no factory exists for dates.
		SchemaSimpleType at = new SchemaSimpleType(SchemaType.Type.DATE, true);
		ExecutorService threads = Executors.newFixedThreadPool(4);
		List<Future<?>> runs = new ArrayList<Future<?>>();
		for (int t = 0; t < 4; t++) {
			// Each thread starts 400 days (400 × 86,400,000 ms) after the one before, and its 5000
			// dates step by 3,601,000 ms, an hour and a second, so no two threads write the same
			// values.
			long start = t * 400 * 86400000L;
			runs.add(threads.submit(() -> {
				XMLElement dates = new XMLElement("Dates");
				for (int i = 0; i < 5000; i++)
					dates.addChild(new XMLElement("At", new Date(start + i * 3601000L)));
				List<Element> read = DOMUtilities.getChildElementsByTagName(
						DOMUtilities.getRootElement(new StringReader(dates.marshal(false))), "At");
				for (int i = 0; i < read.size(); i++)
					assertEquals(new Date(start + i * 3601000L), DOMNodeReader.unmarshalDOMNode(read.get(i), at).getElementValue());
				return null;
			}));
		}
		for (Future<?> run : runs)
			run.get();
		threads.shutdown();
	}
}
