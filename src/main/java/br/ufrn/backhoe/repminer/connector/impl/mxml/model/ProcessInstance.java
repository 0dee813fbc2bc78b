/*
 * JAXB mapping of one process instance with id, description, data and AuditTrailEntry children.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class ProcessInstance {

	@XmlAttribute
	private String id;
	
	@XmlAttribute
	private String description;
	
	@XmlElement
	private Data data;
	
	@XmlElement(name="AuditTrailEntry")
	private List<AuditTrailEntry> entries = new ArrayList<AuditTrailEntry>();

	/**
	 * @return the entries
	 */
	public List<AuditTrailEntry> getEntries() {
		return entries;
	}
	
	/**
	 * XmlTransient keeps JAXB from mapping this getter as a second property; it just exposes the
	 * id attribute.
	 */
	@XmlTransient
	public String getInstanceName(){
		return this.id;
	}

}
