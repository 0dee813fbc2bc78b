/*
 * One developer's bug totals, given as percentages of the developer's own bugs and of team totals
 * read from the linked PriorityBugsTeam. The team must be set before the team proportions are read
 * or marshalled.
 */
package br.ufrn.backhoe.repminer.formatter.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

public class PriorityBugsDeveloper {
	private String author;
	private double totalPriorityBugs;
	private double totalBugs;
	/**
	 * Kept out of XML, since the team already lists its developers and writing the link back would
	 * form a cycle.
	 */
	private PriorityBugsTeam team;
	private List<DeveloperIssueActivity> issues = new ArrayList<DeveloperIssueActivity>();

	@XmlTransient
	public PriorityBugsTeam getTeam() {
		return team;
	}

	public void setTeam(PriorityBugsTeam team) {
		this.team = team;
	}

	@XmlElement(name = "prioritybugs-proportion")
	public double getPriorityBugsProportion() {
		// For example, 2 priority bugs out of 8 gives 25.0, and if the team has 10 priority bugs
		// the team priority proportion is 20.0. Zero denominators give Infinity or NaN rather than
		// an exception.
		return (totalPriorityBugs * 100d) / totalBugs;
	}

	@XmlElement(name = "team-prioritybugs-proportion")
	public double getTeamPriorityBugsProportion() {
		return (totalPriorityBugs * 100d) / team.getTotalOfPriorityBugs();
	}

	@XmlElement(name = "team-bugs-proportion")
	public double getTeamBugsProportion() {
		return (totalBugs * 100d) / team.getTotalOfBugs();
	}

	@XmlElement(name = "developer-name")
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	@XmlElement(name = "total-priority-bugs")
	public double getTotalPriorityBugs() {
		return totalPriorityBugs;
	}

	public void setTotalPriorityBugs(double totalPriorityBugs) {
		this.totalPriorityBugs = totalPriorityBugs;
	}

	@XmlElement(name = "total-bugs")
	public double getTotalBugs() {
		return totalBugs;
	}

	public void setTotalBugs(double totalBugs) {
		this.totalBugs = totalBugs;
	}

	@XmlTransient
	public List<DeveloperIssueActivity> getIssues() {
		return issues;
	}

	public void setIssues(List<DeveloperIssueActivity> issues) {
		this.issues = issues;
	}
}
