/*
 * Mines severe-bug data for one product from Bugzilla. Settings read from a classpath properties
 * file build a connector, which is stored in a map keyed by ConnectorType. The severe-bug miner
 * factory combines that map with a product parameter to produce the miner that is executed. All
 * checked and unchecked exceptions inside the try end in a printed stack trace.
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
 *        Classe que extrai dados de reparos severos do projeto Taglibs do repositório do BUGZILLA
 */
public class SevereBugBugzillaUITaglibs {
	
	public static void main(String[] args) {
		try {
			
			Properties prop = new Properties();
			// load is given the stream directly; a missing resource makes it null and load throws
			// at once.
			prop.load(SevereBugBugzillaUITaglibs.class.getClassLoader().getResourceAsStream("repositories.properties"));
			
			String user = prop.getProperty("bugzillauser");
			String password = prop.getProperty("bugzillapass");
			String url = prop.getProperty("bugzilla");
			
			BugzillaConnectorFactory fac = new BugzillaConnectorFactory();
			// The three values may be null if their keys are missing, since getProperty returns
			// null for those.
			BugzillaConnector connector = fac.createConnector(user, password, url);
			
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("product", "Taglibs");
			
			Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
			
			// The miner receives connectors through this map, so the key must be the BUGZILLA
			// constant.
			connectors.put(ConnectorType.BUGZILLA, connector);
			
			SevereBugMinerFactory bFactory = new SevereBugMinerFactory();
			
			SevereBugBugzillaMiner miner = (SevereBugBugzillaMiner) bFactory.createMiner(connectors, parameters, MinerType.SEVERE_BUG_BUGZILLA_MINER); 
			
			miner.executeMining();
			
		} 
		catch (Exception e){
			e.printStackTrace();
		}
	}
}
