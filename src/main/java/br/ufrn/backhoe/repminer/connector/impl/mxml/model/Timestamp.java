/*
 * JAXB mapping holding a Timestamp element's raw text, which AuditTrailEntry.getDate parses.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import javax.xml.bind.annotation.XmlValue;

public class Timestamp {

	@XmlValue
	private String value;

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

}
