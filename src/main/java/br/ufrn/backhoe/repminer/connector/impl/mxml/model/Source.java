/*
 * JAXB mapping of a Source element, reading only its program attribute.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import javax.xml.bind.annotation.XmlAttribute;

public class Source {

	@XmlAttribute
	private String program;
}
