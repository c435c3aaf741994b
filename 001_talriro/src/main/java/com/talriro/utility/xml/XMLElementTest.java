package com.talriro.utility.xml;

/**
 * Prints the tree sketched above main twice, both times with the header: first formatted, then on
 * one line. Nothing is asserted.
 */
public class XMLElementTest {

	// <igate styleId="default">
	//		<setup locale="de" multilingual="false" outputEncoding="UTF-8" requestEncoding="UTF-8" sessionTime="3600">
	//			<debugFlags>
	//				<sanityChecks/>
	//			</debugFlags>
	//		</setup>
	//		<ua level="no_ua" port="10023" host="pulse"/>
	//	</igate>
	public static void main(String[] args) throws Exception {
		// Create the XMLElement
		XMLElement igate = new XMLElement("igate")
		.addAttribute("styleId", "default")
		.addChild(new XMLElement("setup")
		.addAttribute("locale", "de")
		.addAttribute("multilingual", false)
		.addAttribute("outputEncoding", "UTF-8")
		.addAttribute("requestEncoding", "UTF-8")
		.addAttribute("sessionTime", 3600)
		.addChild(new XMLElement("debugFlags")
		.addChild(new XMLElement("sanityChecks"))))
		.addChild(new XMLElement("ua")
		.addAttribute("level", "no_ua")
		.addAttribute("port", 10023)
		.addAttribute("host", "pulse"))
		;

		// Print the formatted and the unformatted XML
		System.out.println(igate.marshal(true, true));
		// Expected to match the sketch, but only by eye.
		System.out.println(igate.marshal(true, false));
	}

}
