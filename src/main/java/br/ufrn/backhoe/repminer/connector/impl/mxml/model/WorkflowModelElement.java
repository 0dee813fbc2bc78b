/*
 * JAXB mapping exposing the text content of a WorkflowModelElement element.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import javax.xml.bind.annotation.XmlValue;

public class WorkflowModelElement {

	@XmlValue
	private String value;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
}
