/*
 * Root XML element for the buggy-commit report, with the project name and team totals as
 * attributes and each DeveloperBuggyCommit as a developer element.
 */
package br.ufrn.backhoe.repminer.formatter.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProjectBuggyCommit {
	private String projectName;
	private List<DeveloperBuggyCommit> developers;
	/**
	 * These totals are set directly rather than summed from the developer list, and they serve as
	 * denominators for each developer's team proportions.
	 */
	private double totalOfTeamCommits;
	private double totalOfTeamBuggyCommits;
	
	@XmlAttribute(name = "total-of-commits")
	public double getTotalOfTeamCommits() {
		return totalOfTeamCommits;
	}
	
	public void setTotalOfTeamCommits(double totalOfTeamCommits) {
		this.totalOfTeamCommits = totalOfTeamCommits;
	}
	
	@XmlElement(name = "developer")
	public List<DeveloperBuggyCommit> getDevelopers() {
		return developers;
	}
	
	/**
	 * Setting the list does not link developers back here; each DeveloperBuggyCommit needs
	 * setProject with this instance before its team proportions are read.
	 */
	public void setDevelopers(List<DeveloperBuggyCommit> developers) {
		this.developers = developers;
	}
	
	@XmlAttribute(name = "total-of-buggy-commits")
	public double getTotalOfTeamBuggyCommits() {
		return totalOfTeamBuggyCommits;
	}
	
	public void setTotalOfTeamBuggyCommits(double totalOfTeamBuggyCommits) {
		this.totalOfTeamBuggyCommits = totalOfTeamBuggyCommits;
	}

	@XmlAttribute(name = "project-name")
	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
}
