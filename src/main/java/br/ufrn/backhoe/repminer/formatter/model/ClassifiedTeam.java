/*
 * Root XML element that sorts classified developers into five role lists. Each list is written as
 * repeated elements named after its role, with no wrapping element, and a null list writes
 * nothing.
 */
package br.ufrn.backhoe.repminer.formatter.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ClassifiedTeam {
	
	@XmlElement(name = "core-developer")
	private List<ClassifiedDeveloper> coreDevelopers;
	@XmlElement(name = "leader-developer")
	private List<ClassifiedDeveloper> leadersDevelopers;
	@XmlElement(name = "active-developer")
	private List<ClassifiedDeveloper> activeDevelopers;
	@XmlElement(name = "peripheral-developer")
	private List<ClassifiedDeveloper> peripheralDevelopers;
	@XmlElement(name = "bugfixer-developer")
	private List<ClassifiedDeveloper> bugfixerDeveloper;
	
	/**
	 * JAXB needs this no-argument constructor to create the object when reading XML back.
	 */
	public ClassifiedTeam(){	
	}

	/**
	 * Arguments go in the order core, leader, active, peripheral, bugfixer; swapping two lists
	 * silently files developers under the wrong role.
	 */
	public ClassifiedTeam(List<ClassifiedDeveloper> coreDevelopers, List<ClassifiedDeveloper> leadersDevelopers, List<ClassifiedDeveloper> activeDevelopers, List<ClassifiedDeveloper> peripheralDevelopers, List<ClassifiedDeveloper> bugfixerDeveloper) {
		this.coreDevelopers = coreDevelopers;
		this.activeDevelopers = activeDevelopers;
		this.peripheralDevelopers = peripheralDevelopers;
		this.bugfixerDeveloper = bugfixerDeveloper;
		this.leadersDevelopers = leadersDevelopers;
	}
}
