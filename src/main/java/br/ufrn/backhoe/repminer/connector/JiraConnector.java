/*
 * Specializes Connector with a Jira REST client as type argument; no members.
 */
package br.ufrn.backhoe.repminer.connector;

import com.atlassian.jira.rest.client.JiraRestClient;

public class JiraConnector extends Connector<JiraRestClient> {

}
