/*
 * Holds one classified developer for XML, where the value becomes the element's text and the
 * continuity number becomes an attribute.
 */
package br.ufrn.backhoe.repminer.formatter.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class ClassifiedDeveloper {
	@XmlAttribute(name = "continuity")
	private int contributionContinuity;
	@XmlValue
	private String value;
	
	public ClassifiedDeveloper() {
	}

	public ClassifiedDeveloper(String value, int continuity) {
		this.value = value;
		this.contributionContinuity = continuity;
	}
}
