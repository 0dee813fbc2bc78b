// Stand-in for com.atlassian.jira.rest.client.domain.BasicProject of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

/**
 * The project an issue belongs to.
 */
public class BasicProject {

	private final String key;

	private final String name;

	public BasicProject(String key, String name) {
		this.key = key;
		this.name = name;
	}

	/**
	 * @return the project key, e.g. "PROJ"
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return the project name
	 */
	public String getName() {
		return name;
	}
}
