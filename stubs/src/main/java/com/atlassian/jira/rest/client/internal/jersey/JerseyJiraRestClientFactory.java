// Stand-in for com.atlassian.jira.rest.client.internal.jersey.JerseyJiraRestClientFactory of the
// Jira REST Java Client 1.x.
package com.atlassian.jira.rest.client.internal.jersey;

import com.atlassian.jira.rest.client.JiraRestClient;

import java.net.URI;

/**
 * Creates clients for a Jira server.
 */
public class JerseyJiraRestClientFactory {

	/**
	 * @param serverUri
	 *            base address of the Jira server, e.g. "https://issues.example.org/jira"
	 * @param username
	 *            user sent with every request
	 * @param password
	 *            password sent with every request
	 * @return a client that authenticates each request with basic HTTP authentication
	 */
	public JiraRestClient createWithBasicHttpAuthentication(URI serverUri, String username,
			String password) {
		return new JerseyJiraRestClient(serverUri, username, password);
	}
}
