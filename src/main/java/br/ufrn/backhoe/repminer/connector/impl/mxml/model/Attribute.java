/*
 * JAXB mapping of a named attribute element: the name attribute and its text content.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class Attribute {

	@XmlAttribute(name="name")
	private String name; 
	
	@XmlValue
	private String value;
}
