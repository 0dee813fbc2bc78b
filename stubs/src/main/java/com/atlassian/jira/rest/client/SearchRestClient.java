// Stand-in for com.atlassian.jira.rest.client.SearchRestClient of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client;

import com.atlassian.jira.rest.client.domain.SearchResult;

/**
 * Runs JQL searches.
 */
public interface SearchRestClient {

	/**
	 * Fetches one page of the issues matching a JQL query.
	 * 
	 * @param jql
	 *            the query
	 * @param maxResults
	 *            largest number of issues in the page
	 * @param startAt
	 *            offset of the first issue of the page, from 0
	 * @param progressMonitor
	 *            unused, may be null
	 * @return the page, with the total count of matching issues
	 */
	SearchResult searchJql(String jql, int maxResults, int startAt, ProgressMonitor progressMonitor);
}
