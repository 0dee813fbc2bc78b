/*
 * Plain holder of a developer name with counts of priority and non-priority bugs. It has no XML
 * annotations, and both counters start at 0 until set.
 */
package br.ufrn.backhoe.repminer.formatter.model;

public class FotonDeveloper {
	private String name;
	private int priorityBugCounter;
	private int nonPriorityBugCounter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPriorityBugCounter() {
		return priorityBugCounter;
	}

	public void setPriorityBugCounter(int priorityBugCounter) {
		this.priorityBugCounter = priorityBugCounter;
	}

	public int getNonPriorityBugCounter() {
		return nonPriorityBugCounter;
	}

	public void setNonPriorityBugCounter(int nonCriticalBugCounter) {
		this.nonPriorityBugCounter = nonCriticalBugCounter;
	}

}
