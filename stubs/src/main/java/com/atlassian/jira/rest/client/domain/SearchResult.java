// Stand-in for com.atlassian.jira.rest.client.domain.SearchResult of the Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.domain;

/**
 * One page of a JQL search.
 */
public class SearchResult {

	private final int total;

	private final Iterable<BasicIssue> issues;

	public SearchResult(int total, Iterable<BasicIssue> issues) {
		this.total = total;
		this.issues = issues;
	}

	/**
	 * @return the number of issues matching the query, over all pages
	 */
	public int getTotal() {
		return total;
	}

	/**
	 * @return the issues of this page
	 */
	public Iterable<BasicIssue> getIssues() {
		return issues;
	}
}
