// Stand-in for com.atlassian.jira.rest.client.domain.BasicStatus of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

/**
 * The status of an issue, e.g. "Closed".
 */
public class BasicStatus {

	private final String name;

	public BasicStatus(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
