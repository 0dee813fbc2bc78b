/*
 * Jira resolution labels with their display text, returned by getResolution; the values use spaces
 * and mixed case, as in "Won't Fix", unlike the constant names.
 */
package br.ufrn.backhoe.repminer.enums;

public enum JiraIssueResolution {

	CAN_NOT_REPRODUCE("Cannot Reproduce"),

	DUPLICATE("Duplicate"),

	DUPLICATE_ISSUE("Duplicate Issue"),

	EMPTY(""),

	INCOMPLETE("Incomplete"),
	
	INVALID("Invalid"),
	
	LATER("Later"),
	
	NOT_A_PROBLEM("Not A Problem"),
	
	REJECTED("Rejected"),
	
	UNRESOLVED("Unresolved"),
	
	WONTFIX("Won't Fix");

	private String resolution;

	private JiraIssueResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getResolution() {
		return resolution;
	}
}
