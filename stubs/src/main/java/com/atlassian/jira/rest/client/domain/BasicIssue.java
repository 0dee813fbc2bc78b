// Stand-in for com.atlassian.jira.rest.client.domain.BasicIssue of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

/**
 * An issue as listed by a search: its key only.
 */
public class BasicIssue {

	private final String key;

	public BasicIssue(String key) {
		this.key = key;
	}

	/**
	 * @return the issue key, e.g. "PROJ-12"
	 */
	public String getKey() {
		return key;
	}
}
