// Stand-in for com.atlassian.jira.rest.client.IssueRestClient of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client;

import com.atlassian.jira.rest.client.domain.Issue;

/**
 * Reads single issues.
 */
public interface IssueRestClient {

	/**
	 * Fetches one issue with its fields and comments.
	 * 
	 * @param issueKey
	 *            key of the issue, e.g. "PROJ-12"
	 * @param progressMonitor
	 *            unused, may be null
	 * @return the issue
	 */
	Issue getIssue(String issueKey, ProgressMonitor progressMonitor);
}
