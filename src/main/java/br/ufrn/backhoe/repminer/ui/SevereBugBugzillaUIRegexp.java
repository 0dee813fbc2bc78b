/*
 * Launches the severe-bug Bugzilla miner for a single product. It loads connection settings from a
 * classpath properties file and wraps them in a Bugzilla connector stored under the BUGZILLA key.
 * It then passes that connector map and a product parameter to the severe-bug miner factory and
 * runs the returned miner. Exceptions are caught once, printed, and not rethrown.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.BugzillaConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.SevereBugMinerFactory;
import br.ufrn.backhoe.repminer.miner.SevereBugBugzillaMiner;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *        Classe que extrai dados de reparos severos do projeto Regexp do repositório do BUGZILLA
 */
public class SevereBugBugzillaUIRegexp {
	
	public static void main(String[] args) {
		try {
			
			Properties prop = new Properties();
			// The stream goes straight to load and is not closed in this method. If the resource
			// is missing, load receives null and throws, and the catch prints the error.
			prop.load(SevereBugBugzillaUIRegexp.class.getClassLoader().getResourceAsStream("repositories.properties"));
			
			String user = prop.getProperty("bugzillauser");
			String password = prop.getProperty("bugzillapass");
			String url = prop.getProperty("bugzilla");
			
			BugzillaConnectorFactory fac = new BugzillaConnectorFactory();
			BugzillaConnector connector = fac.createConnector(user, password, url);
			
			Map<String, String> parameters = new HashMap<String, String>();
			// This single entry is the only parameter the factory receives.
			parameters.put("product", "Regexp");
			
			Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
			
			connectors.put(ConnectorType.BUGZILLA, connector);
			
			SevereBugMinerFactory bFactory = new SevereBugMinerFactory();
			
			// The cast relies on the factory returning the class that matches this MinerType,
			// otherwise ClassCastException is raised and printed.
			SevereBugBugzillaMiner miner = (SevereBugBugzillaMiner) bFactory.createMiner(connectors, parameters, MinerType.SEVERE_BUG_BUGZILLA_MINER); 
			
			miner.executeMining();
			
		} 
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
