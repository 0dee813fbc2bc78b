/*
 * One developer's buggy-commit figures, given as percentages of the developer's own commits and of
 * team totals held by the linked ProjectBuggyCommit. The project must be set before the team
 * proportions are read or marshalled.
 */
package br.ufrn.backhoe.repminer.formatter.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class DeveloperBuggyCommit {
	private ProjectBuggyCommit project;
	private String name;
	/**
	 * Each blamed revision counts once toward buggy commits, so a repeated revision number is
	 * counted twice.
	 */
	private List<Long> blamedRevisions = new ArrayList<Long>();
	private double totalOfCommits;
	
	@XmlElement(name = "total-developer-commit")
	public double getTotalOfCommits() {
		return totalOfCommits;
	}

	public void setTotalOfCommits(double totalOfCommits) {
		this.totalOfCommits = totalOfCommits;
	}
	
	@XmlElement(name = "total-developer-buggy-commit")
	public double getTotalOfBuggyCommits(){
		return blamedRevisions.size();
	}
	
	@XmlElement(name = "buggycommit-proportion")
	public double getSelfBuggyCommitProportion(){
		// Double division gives percentages, so 3 blamed revisions over 20 commits gives 15.0; 0
		// commits gives Infinity, or NaN when both are 0.
		return (this.getTotalOfBuggyCommits()*100d)/totalOfCommits;
	}
	
	@XmlElement(name = "team-buggycommit-proportion")
	public double getTeamBuggyCommitProportion(){
		return (this.getTotalOfBuggyCommits()*100d)/project.getTotalOfTeamBuggyCommits();
	}
	
	@XmlElement(name = "team-commit-proportion")
	public double getTeamCommitProportion(){
		return (this.getTotalOfCommits()*100d)/project.getTotalOfTeamCommits();
	}
	
	/**
	 * Left out of XML because the project already lists this developer, and writing the link back
	 * would form a cycle.
	 */
	@XmlTransient
	public ProjectBuggyCommit getProject() {
		return project;
	}
	
	public void setProject(ProjectBuggyCommit project) {
		this.project = project;
	}
	
	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	@XmlTransient
	public List<Long> getBlamedRevisions() {
		return blamedRevisions;
	}
	
	public void setBlamedRevisions(List<Long> blamedRevisions) {
		this.blamedRevisions = blamedRevisions;
	}
	
	/**
	 * Equality rests on names alone, and the argument is cast without a type check, so it must be
	 * a non-null DeveloperBuggyCommit.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		DeveloperBuggyCommit developer = (DeveloperBuggyCommit)obj;
		String name = developer.getName();
		if (this.name.equals(name))
			result = true;
		return result;
	}
}
