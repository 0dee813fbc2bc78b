/*
 * Runs the severe-bug miner against a Bugzilla instance over a fixed list of product names. The
 * products array goes into an untyped parameter map under the key "products", and the connector
 * goes into a map under the Bugzilla type. The factory's result is cast before executeMining runs,
 * and every step sits inside one try whose catch prints the failure.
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

public class SevereBugBugzillaUI {

	public static void main(String[] args) {
		try{
			String user = "miner@mail.example";
			String password = "<BUGZILLA_PASSWORD>";
			String url = "https://issues.apache.org/bugzilla/xmlrpc.cgi";
			
			BugzillaConnectorFactory fac = new BugzillaConnectorFactory();
			
			BugzillaConnector connector = fac.createConnector(user, password, url);
			
			Map parameters = new HashMap();
			
			String[] products = {
					"Tomcat 3",
					"Tomcat 4",
					"Tomcat 5",
					"Tomcat 6", 
					"Tomcat 7", 
					"Tomcat 8", 
					"Tomcat Connectors",  
					"Tomcat Modules",  
					"Tomcat Native"
			};
			
			// The whole array is stored under one key, so the miner receives all product names
			// together.
			parameters.put("products", products);
			
			Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
			connectors.put(ConnectorType.BUGZILLA, connector);
			
			SevereBugMinerFactory bFactory = new SevereBugMinerFactory();
			// The cast throws ClassCastException if the factory returns another miner type, which
			// the catch prints.
			SevereBugBugzillaMiner miner = (SevereBugBugzillaMiner) bFactory.createMiner(connectors, parameters, MinerType.SEVERE_BUG_BUGZILLA_MINER);
			miner.executeMining();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
}
