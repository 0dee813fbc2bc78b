package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.JiraConnector;

import com.atlassian.jira.rest.client.JiraRestClient;
import com.atlassian.jira.rest.client.internal.jersey.JerseyJiraRestClientFactory;

import java.net.URI;

/**
 * Classe responsável em criar uma instância de conexão com o repositório Jira 
 * de acordo com os parâmetros informados.
 */
public class JiraConnectorFactory extends ConnectorFactory {


	@Override
	public JiraConnector createConnector(String user, String password,
			String url) throws Exception {
		JiraConnector jiraConnector = new JiraConnector();
		JerseyJiraRestClientFactory f = new JerseyJiraRestClientFactory();
		// new URI(url) throws for a malformed url, and the exception propagates. Credentials go
		// with each request as basic HTTP authentication.
		JiraRestClient jc = f.createWithBasicHttpAuthentication(new URI(url),user, password);	
		jiraConnector.setEncapsulation(jc);		
		return jiraConnector;
	}
	
}
