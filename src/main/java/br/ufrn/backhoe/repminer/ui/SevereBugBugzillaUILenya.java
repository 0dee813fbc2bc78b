/*
 * Runs the plain severe-bug Bugzilla miner for one product. Credentials and address come from a
 * classpath properties file and feed a connector, which is registered under the BUGZILLA key. That
 * map and a one-entry parameter map go to the severe-bug miner factory. Any exception from
 * loading, creation, the cast or mining is printed by the outer catch.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.BugzillaConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.SevereBugMinerFactory;
import br.ufrn.backhoe.repminer.miner.SevereBugBugzillaMiner;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 *        Classe que extrai dados de reparos severos do projeto Lenya do repositório do BUGZILLA
 */
public class SevereBugBugzillaUILenya {
	
	public static void main(String[] args) {
		try {
			
			Properties prop = new Properties();
			// The stream is closed once loaded. A missing resource yields null, so load throws
			// before any property is read.
			try (InputStream in = SevereBugBugzillaUILenya.class.getClassLoader().getResourceAsStream("repositories.properties")) {
				prop.load(in);
			}
			
			// getProperty returns null for an absent key, and that null is passed to the connector
			// factory unchanged.
			String user = prop.getProperty("bugzillauser");
			String password = prop.getProperty("bugzillapass");
			String url = prop.getProperty("bugzilla");
			
			BugzillaConnectorFactory fac = new BugzillaConnectorFactory();
			BugzillaConnector connector = fac.createConnector(user, password, url);
			
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("product", "Lenya");
			
			Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
			
			connectors.put(ConnectorType.BUGZILLA, connector);
			
			SevereBugMinerFactory bFactory = new SevereBugMinerFactory();
			
			// No bugsFile entry is given and the non-CSV miner type is requested; the cast must
			// match that type or it throws.
			SevereBugBugzillaMiner miner = (SevereBugBugzillaMiner) bFactory.createMiner(connectors, parameters, MinerType.SEVERE_BUG_BUGZILLA_MINER); 
			
			miner.executeMining();
			
		} 
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
