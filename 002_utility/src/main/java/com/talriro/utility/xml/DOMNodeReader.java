package com.talriro.utility.xml;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The Class DOMNodeReader provides access to xml DOM Document data for given xml schema
 */
public final class DOMNodeReader {

    
    //data formatter for dates
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    
    /**
     * Unmarshal DOM node based on given DOM node and Complex type schema
     *
     * @param domNode the DOM node
     * @param schemaComplexType the schema complex type
     * 
     * @return the read DOM node data
     * 
     * @throws DOMUtilitiesException in case of any error. 
     */
    public static DOMNodeData unmarshalDOMNode(Node domNode, SchemaComplexType schemaComplexType){
        // Only element nodes can carry attributes, so text, comment and other node types are
        // rejected before the schema is consulted.
        if(domNode.getNodeType()!=Node.ELEMENT_NODE){    //check for element node
            throw new DOMUtilitiesException("Unsupported node type found <"+ domNode.getNodeType() + ">");
        }
        
        // Stays null, not an empty map, when the schema declares no attributes, so DOMNodeData
        // receives null in that case.
        Map<String, Object> attributes = null;
        if(schemaComplexType.hasAttributes()){
            attributes = unmarshalAttributes(domNode, schemaComplexType.getAttributes());
        }
        
        //complex type do not have elements
        return new DOMNodeData(null, attributes);
    }

    /**
     * Unmarshal DOM node based on given DOM node and Simple type schema.
     *
     * @param domNode the DOM node
     * @param schemaSimpleType the schema simple type
     * 
     * @return the read DOM node data
     * 
     * @throws DOMUtilitiesException in case of any error. 
     */
    public static DOMNodeData unmarshalDOMNode(Node domNode, SchemaSimpleType schemaSimpleType){
        if(domNode.getNodeType()!=Node.ELEMENT_NODE){    //check for element node
            throw new DOMUtilitiesException("Unsupported node type found <"+ domNode.getNodeType() + ">");
        }
        
        final String nodeName = domNode.getNodeName();
        Object element = null;
        
        //first find node with element text
        String data = null;
        // Only the first child is examined. If it is a comment, an element or a CDATA section
        // rather than a text node, the element counts as having no data even when text follows. An
        // empty element such as <x/> has no child at all.
        final Node child = domNode.getFirstChild();
        if(child != null && child.getNodeType()==Node.TEXT_NODE)
            data = child.getNodeValue();//element text found, we assume only first text node is valid data
        
        // A missing value fails only when required. Otherwise the default is used without parsing
        // or range and length checks, and with no default the value stays null.
        if(data == null && schemaSimpleType.isRequired())
            throw new DOMUtilitiesException("No data for node <"+domNode.getNodeName()+">");
        else if(data!=null){
            // Parse first, because the range and length checks work on the typed value, not the
            // raw text.
            element = parseElementValue(nodeName, null, data, schemaSimpleType.getType());
            schemaSimpleType.checkRange(nodeName, null, element);
            schemaSimpleType.checkLength(nodeName, null, element);
        }else if(schemaSimpleType.hasDefaultValue()){
            element = schemaSimpleType.getDefaultValue(); 
        }
        
        Map<String, Object> attributes = null;
        if(schemaSimpleType.hasAttributes()){
            attributes = unmarshalAttributes(domNode, schemaSimpleType.getAttributes());
        }
        
        return new DOMNodeData(element, attributes);       
    }

    /**
     * Unmarshal attributes based on schema definition.
     * 
     * @param domNode the DOM node
     * @param attributes the attributes
     * 
     * @return the unmarshaled DOM node data
     * 
     * @throws DOMUtilitiesException in case of any error
     */
    private static Map<String, Object> unmarshalAttributes(Node domNode, SchemaAttribute[] attributes) {
        // LinkedHashMap keeps the schema's attribute order. Absent optional attributes with no
        // default get no entry at all.
        final Map<String, Object> map = new LinkedHashMap<String, Object>(attributes.length);
        final String nodeName = domNode.getNodeName();
        final NamedNodeMap nodeAttributes = domNode.getAttributes();
         
         for( final SchemaAttribute attr : attributes){
             final String attrName = attr.getName();
             // Callers have already rejected non-element nodes, but the null guard still treats a
             // missing attribute map as "attribute not set".
             final Node nodeAttr = (nodeAttributes != null)?nodeAttributes.getNamedItem(attrName):null;
             
             if(nodeAttr == null && attr.isRequired())
                 throw new DOMUtilitiesException("Attribute <"+attrName+"> is not set at node<"+nodeName+">");
             else if(nodeAttr!=null){
                 // A present but empty attribute is still parsed, so "" fails for the numeric and
                 // date types.
                 final Object attrValue = parseElementValue(nodeName, attrName, nodeAttr.getNodeValue(), attr.getType());
                 attr.checkRange(nodeName, attrName, attrValue);
                 attr.checkLength(nodeName, attrName, attrValue);
                 map.put(attrName, attrValue);
             }else if(attr.hasDefaultValue()){
                 map.put(attrName, attr.getDefaultValue());
             }
        }
         
         return map;
    }
    
    /**
     * Parses a data according to type and return results as a typed Object wrapper.
     * 
     * @param nodeName the node name
     * @param attrName the attribute name, if data represents an attribute
     * @param data the data to parse
     * @param type the data-type
     * 
     * @throws DOMUtilitiesException if parsing fails
     * 
     * @return data wrapper
     */
    private static Object parseElementValue(String nodeName, String attrName, String data, SchemaType.Type type) {
        Object value = null;
        try{
            switch (type) {
                case BOOLEAN:
                    // Never throws: any text other than "true" in any letter case gives false, so
                    // "yes" and "1" both read as false.
                    value = Boolean.valueOf(data);
                    break;
                case DATE:
                    // The pattern has no zone, so the JVM default time zone applies. The shared
                    // format is not thread-safe, so one thread at a time parses with it.
                    synchronized (dateFormat) {
                        value = dateFormat.parse(data);
                    }
                    break;
                case BYTE:
                    // Out-of-range text such as "128" for BYTE throws NumberFormatException and is
                    // wrapped below.
                    value = Byte.valueOf(data);
                    break;
                case SHORT:
                    value = Short.valueOf(data);
                    break;
                case INTEGER:
                    value = Integer.valueOf(data);
                    break;
                case LONG:
                    value = Long.valueOf(data);
                    break;
                case DOUBLE:
                    value = Double.valueOf(data);
                    break;
                case STRING:
                    value = data;
                    break;
                default:
                    // Thrown inside the try, so it reaches the caller as the cause of the
                    // invalid-format exception.
                    throw new DOMUtilitiesException("Mising parseElementValue() implementation for type " + type.name());
            }
        }catch(Exception e){
            StringBuilder msg = new StringBuilder();
            msg.append("Invalid data format at node<").append(nodeName).append(">");
            if(attrName!=null){
                msg.append(" attribute<").append(attrName).append(">");
            }
            throw new DOMUtilitiesException(msg.toString(), e);
        }
        return value;
    }

    
}
