// Stand-in for com.atlassian.jira.rest.client.domain.Comment of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

import org.joda.time.DateTime;

/**
 * A comment of an issue.
 */
public class Comment {

	private final String body;

	private final DateTime creationDate;

	public Comment(String body, DateTime creationDate) {
		this.body = body;
		this.creationDate = creationDate;
	}

	/**
	 * @return the comment text
	 */
	public String getBody() {
		return body;
	}

	/**
	 * @return when the comment was created
	 */
	public DateTime getCreationDate() {
		return creationDate;
	}
}
