/*
 * Reads Jira login details, host, project key and an exception regular expression from the
 * classpath resource repositories.properties, builds a Jira connector from them, and runs an
 * exception-classification miner. The connector goes into a map keyed by connector type, and the
 * host, project and regex go into a string parameter map. Both maps and the miner type are given
 * to the miner factory before executeMining is called, and any failure along the way is printed,
 * not rethrown.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.JiraConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.JiraConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.ClassificationOfExceptionsMinerFactory;
import br.ufrn.backhoe.repminer.miner.ClassificationOfExceptionsMiner;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ExceptionsTypeJiraUI {

	public static void main(String[] args) {
		
		try{
			Properties prop = new Properties();
			// If the resource is not on the classpath the stream is null and load throws, which
			// the catch below prints.
			prop.load(ExceptionsTypeJiraUI.class.getClassLoader().getResourceAsStream("repositories.properties"));
			
			// An absent key yields null, which is passed on to the connector factory and parameter
			// map unchecked.
			String jiraUser = prop.getProperty("jira_user");
			String jiraPassword = prop.getProperty("jira_password");
			String jiraUrl = prop.getProperty("jira_host");
			String jiraProject = prop.getProperty("jira_project");
			
			String regexpException = prop.getProperty("regexp_exception");
			
			JiraConnectorFactory factory = new JiraConnectorFactory();
			JiraConnector jiraConnector = factory.createConnector(jiraUser, jiraPassword, jiraUrl);
			
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("jira_host", jiraUrl);
			parameters.put("jira_project", jiraProject);
			parameters.put("regexp_exception", regexpException);
			
			Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
			
			connectors.put(ConnectorType.JIRA, jiraConnector);
			
			ClassificationOfExceptionsMinerFactory minerFactory = new ClassificationOfExceptionsMinerFactory();
			ClassificationOfExceptionsMiner miner = minerFactory.createMiner(connectors, parameters, MinerType.CLASSIFICATION_EXCEPTIONS_JIRA);
			miner.executeMining();
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
}
