/*
 * JAXB mapping of a Data element, collecting its Attribute children into a list.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class Data {

	@XmlElement(name="Attribute")
	List<Attribute> attributes = new ArrayList<Attribute>(); 

}
