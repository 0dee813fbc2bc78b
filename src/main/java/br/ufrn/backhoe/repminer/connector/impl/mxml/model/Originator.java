/*
 * JAXB mapping exposing the text content of an Originator element.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import javax.xml.bind.annotation.XmlValue;

public class Originator {

	@XmlValue
	private String value;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	} 

}
