// Stand-in for com.atlassian.jira.rest.client.domain.Issue of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

import org.joda.time.DateTime;

/**
 * An issue with the fields read from Jira. A field that Jira leaves out or sends as null is null
 * here, except the comments, which are then empty.
 */
public class Issue extends BasicIssue {

	private final String summary;

	private final String description;

	private final DateTime creationDate;

	private final BasicIssueType issueType;

	private final BasicPriority priority;

	private final BasicStatus status;

	private final BasicResolution resolution;

	private final BasicProject project;

	private final Iterable<Comment> comments;

	public Issue(String key, String summary, String description, DateTime creationDate,
			BasicIssueType issueType, BasicPriority priority, BasicStatus status,
			BasicResolution resolution, BasicProject project, Iterable<Comment> comments) {
		super(key);
		this.summary = summary;
		this.description = description;
		this.creationDate = creationDate;
		this.issueType = issueType;
		this.priority = priority;
		this.status = status;
		this.resolution = resolution;
		this.project = project;
		this.comments = comments;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public DateTime getCreationDate() {
		return creationDate;
	}

	public BasicIssueType getIssueType() {
		return issueType;
	}

	public BasicPriority getPriority() {
		return priority;
	}

	public BasicStatus getStatus() {
		return status;
	}

	/**
	 * @return the resolution, null while the issue is unresolved
	 */
	public BasicResolution getResolution() {
		return resolution;
	}

	public BasicProject getProject() {
		return project;
	}

	public Iterable<Comment> getComments() {
		return comments;
	}
}
