/*
 * Root XML element for the priority-bug report, holding the developer list plus the project totals
 * that each PriorityBugsDeveloper divides by for its team proportions.
 */
package br.ufrn.backhoe.repminer.formatter.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PriorityBugsTeam {
	private List<PriorityBugsDeveloper> developers;
	/**
	 * Both totals default to 0 and must be set before marshalling; otherwise every team proportion
	 * comes out as Infinity or NaN.
	 */
	private double totalOfPriorityBugs;
	private double totalOfBugs;

	@XmlElement(name = "developer")
	public List<PriorityBugsDeveloper> getDevelopers() {
		return developers;
	}

	public void setDevelopers(List<PriorityBugsDeveloper> developers) {
		this.developers = developers;
	}

	@XmlElement(name = "project-total-prioritybugs")
	public double getTotalOfPriorityBugs() {
		return totalOfPriorityBugs;
	}

	public void setTotalOfPriorityBugs(double totalOfPriorityBugs) {
		this.totalOfPriorityBugs = totalOfPriorityBugs;
	}

	@XmlElement(name = "project-total-bugs")
	public double getTotalOfBugs() {
		return totalOfBugs;
	}

	public void setTotalOfBugs(double totalOfBugs) {
		this.totalOfBugs = totalOfBugs;
	}
}
