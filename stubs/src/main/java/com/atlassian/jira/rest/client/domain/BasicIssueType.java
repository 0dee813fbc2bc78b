// Stand-in for com.atlassian.jira.rest.client.domain.BasicIssueType of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

/**
 * The issue type, e.g. "Bug".
 */
public class BasicIssueType {

	private final String name;

	public BasicIssueType(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
