// Stand-in for com.atlassian.jira.rest.client.domain.BasicResolution of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

/**
 * The resolution of an issue, e.g. "Fixed".
 */
public class BasicResolution {

	private final String name;

	public BasicResolution(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
}
