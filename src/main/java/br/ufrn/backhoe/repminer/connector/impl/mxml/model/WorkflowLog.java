/*
 * Root JAXB mapping for an MXML workflow log and the type MXMLManager.unmarshall returns. It holds
 * one Data, Source and Process element each, and only the Process has a getter.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="WorkflowLog")
public class WorkflowLog {

	/**
	 * The prefixed names are given as literal attribute names.
	 */
	@XmlAttribute(name="xmlns:xsi")
	private String xmlns_xsi;
	
	@XmlAttribute(name="xsi:noNamespaceSchemaLocation")
	private String xsi_noNamespaceSchemaLocation;
	
	@XmlAttribute
	private String description;
	
	@XmlElement(name="Data")
	private Data data;
	
	@XmlElement(name="Source")
	private Source source;
	
	@XmlElement(name="Process")
	private Process process;

	/**
	 * @return the process
	 */
	public Process getProcess() {
		return process;
	}
	
}
