// Stand-in for com.atlassian.jira.rest.client.JiraRestClient of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client;

/**
 * Entry point to a Jira server: hands out the clients for its REST resources.
 */
public interface JiraRestClient {

	/**
	 * @return the client for issues
	 */
	IssueRestClient getIssueClient();

	/**
	 * @return the client for JQL searches
	 */
	SearchRestClient getSearchClient();
}
