/*
 * Reads the LogicalConnectionDesc elements of an XML resource, checks them against one fixed
 * attribute schema and prints the results. main first prints the raw DOMNodeData of each element.
 * It then passes a second reader over the same resource to getLogicalConnections, which turns each
 * element into a typed LogicalConnectionDesc. Both paths share the static schema and go through
 * DOMNodeReader.unmarshalDOMNode. That call throws on a missing required attribute or on a value
 * that fails to parse, which ends the whole run.
 */
package com.talriro.utility.xml;

import com.talriro.utility.jdbc.LogicalConnection;
import com.talriro.utility.jdbc.LogicalConnectionDesc;

import java.io.InputStreamReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class DOMNodeReaderTest{

    /**
     * Attributes built with true are required; the others fall back to their default when absent.
     * The attribute map is a LinkedHashMap filled in this array order, so it keeps this order.
     */
    private static final SchemaComplexType LOGICAL_CONNECTION_DESC = new SchemaComplexType(
            SchemaAttribute.stringAttributeBuilder("name",true).build(), //name
            SchemaAttribute.stringAttributeBuilder("user",true).build(),//user
            SchemaAttribute.stringAttributeBuilder("password",true).build(),//password
            SchemaAttribute.stringAttributeBuilder("driver",true).build(),//driver
            SchemaAttribute.stringAttributeBuilder("connectString",true).build(),//connectString
            SchemaAttribute.shortAttributeBuilder("maxActive",false).defaultValue(0L).build(),//maxActive
            SchemaAttribute.shortAttributeBuilder("maxActivePerUser",false).defaultValue(-1L).build(),//maxActivePerUser
            SchemaAttribute.shortAttributeBuilder("maxIdle",false).defaultValue(0L).build(),//maxIdle
            SchemaAttribute.integerAttributeBuilder("timeout",false).defaultValue(0L).build(),//timeout
            SchemaAttribute.integerAttributeBuilder("maxWait",false).defaultValue(-1L).build(),//maxWait
            SchemaAttribute.booleanAttributeBuilder("threadControl",false).defaultValue(Boolean.FALSE).build(),//threadControl
            SchemaAttribute.booleanAttributeBuilder("defaultAutoCommit",false).defaultValue(Boolean.TRUE).build(),//defaultAutoCommit
            SchemaAttribute.booleanAttributeBuilder("defaultReadOnly",false).defaultValue(Boolean.FALSE).build(),//defaultReadOnly
            SchemaAttribute.integerAttributeBuilder("loginTimeout",true).build(),//loginTimeout
            SchemaAttribute.stringAttributeBuilder("validationQuery",true).build()//validationQuery
            );

    public static void main(String[] args) throws Exception {
        
        Element rNode = DOMUtilities.getRootElement(new InputStreamReader(DOMNodeReaderTest.class.getResourceAsStream("/com/talriro/utility/jdbc/xml/db_test.xml")), "DbConnectionPoolConf");
        List<Element> lcNodes = DOMUtilities.getChildElementsByTagName(rNode, "LogicalConnectionDesc");
        
        for(Element con : lcNodes){
            
            // Each entry is an Element, so the node-type check in unmarshalDOMNode passes. The
            // complex-type result has a null element value and holds only the attribute map.
            DOMNodeData data = DOMNodeReader.unmarshalDOMNode(con, LOGICAL_CONNECTION_DESC);
            System.out.println(data);
        }
        
        // A new reader is opened on the same resource rather than reusing the first one, which the
        // first parse has already read from.
        final Reader fileReader = new InputStreamReader(DOMNodeReaderTest.class.getResourceAsStream("/com/talriro/utility/jdbc/xml/db_test.xml"));
        final List<LogicalConnection> logicalConnections = DOMNodeReaderTest.getLogicalConnections(fileReader);
        for(final LogicalConnection con : logicalConnections){
            System.out.println(con);
        }
    }

    public static List<LogicalConnection> getLogicalConnections(Reader reader) throws SAXException, IOException,
            ParserConfigurationException {
        
        final List<LogicalConnection> connections = new ArrayList<LogicalConnection>();
        
        // Unlike the call in main, no root tag name is passed here.
        Element rNode = DOMUtilities.getRootElement(reader);
        List<Element> lcNodes = DOMUtilities.getChildElementsByTagName(rNode, "LogicalConnectionDesc");
        
        // A failing element throws out of this loop, so the caller gets an exception instead of
        // the connections read so far.
        for(Element con : lcNodes){    
            DOMNodeData data = DOMNodeReader.unmarshalDOMNode(con, LOGICAL_CONNECTION_DESC);
            System.out.println(data);
            
            // Each cast relies on the map holding the wrapper that parseElementValue produces for
            // that attribute's type. For example, maxActive="5" parses through Short.valueOf to a
            // Short. A value of any other class throws ClassCastException here.
            final LogicalConnectionDesc conDesc = new LogicalConnectionDesc(
                (String)data.getAttributeValue("name"),
                (String)data.getAttributeValue("user"),
                (String)data.getAttributeValue("password"),
                (String)data.getAttributeValue("driver"),
                (String)data.getAttributeValue("connectString"),
                ((Short)data.getAttributeValue("maxActive")).shortValue(),
                ((Short)data.getAttributeValue("maxActivePerUser")).shortValue(),
                ((Short)data.getAttributeValue("maxIdle")).shortValue(),
                ((Integer)data.getAttributeValue("timeout")).intValue(),
                ((Integer)data.getAttributeValue("maxWait")).intValue(),
                ((Boolean)data.getAttributeValue("threadControl")).booleanValue(),
                ((Boolean)data.getAttributeValue("defaultAutoCommit")).booleanValue(),
                ((Boolean)data.getAttributeValue("defaultReadOnly")).booleanValue(),
                ((Integer)data.getAttributeValue("loginTimeout")).intValue(),
                (String)data.getAttributeValue("validationQuery")
                );
            
            connections.add(conDesc);
        }
        
        return connections;
    }

}
