// Stand-in for com.atlassian.jira.rest.client.domain.BasicPriority of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

/**
 * The priority of an issue.
 */
public class BasicPriority {

	private final String name;

	public BasicPriority(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
