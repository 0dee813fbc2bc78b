/*
 * JAXB mapping of a Process element: id and description attributes plus its ProcessInstance
 * children, held in a list that starts empty.
 */
package br.ufrn.backhoe.repminer.connector.impl.mxml.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class Process {

	@XmlAttribute
	private String id;
	@XmlAttribute
	private String description;
	
	@XmlElement(name="ProcessInstance")
	private List<ProcessInstance> instances = new ArrayList<ProcessInstance>(); 

	/**
	 * @return the instances
	 */
	public List<ProcessInstance> getInstances() {
		return instances;
	}
	
}
