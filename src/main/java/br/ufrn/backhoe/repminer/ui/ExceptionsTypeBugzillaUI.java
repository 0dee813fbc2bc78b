/*
 * Reads Bugzilla credentials, host, project and an exception regex from a classpath properties
 * file. It then runs the Bugzilla exception-classification miner. A Bugzilla2 connector is made
 * from those values and stored under ConnectorType.BUGZILLA. The host, project and regex are
 * passed as a String-to-String parameter map. Everything runs inside one try, so any failure is
 * printed.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Bugzilla2Connector;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.Bugzilla2ConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.ClassificationOfExceptionsMinerFactory;
import br.ufrn.backhoe.repminer.miner.ClassificationOfExceptionsMiner;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ExceptionsTypeBugzillaUI {

	public static void main(String[] args) {

		try {
			
			// Properties
			Properties prop = new Properties();
			// If the resource is missing, the stream is null and load throws NullPointerException,
			// which is caught below.
			prop.load(ExceptionsTypeBugzillaUI.class.getClassLoader().getResourceAsStream("repositories.properties"));
					
			// getProperty returns null for any absent key, and those nulls flow into the connector
			// and the parameters.
			String bugzillaUser = prop.getProperty("bugzillauser");
			String bugzillaPassword = prop.getProperty("bugzillapass");
			String bugzillaUrl = prop.getProperty("bugzilla_host");
			String bugzillaProject = prop.getProperty("bugzilla_project");
			String regexpException = prop.getProperty("regexp_exception");
						
			Bugzilla2ConnectorFactory factory2 = new Bugzilla2ConnectorFactory();
			Bugzilla2Connector bugzilla2Connector = factory2.createConnector(bugzillaUser, bugzillaPassword, bugzillaUrl);
			
			Map<String, String> parameters = new HashMap<String, String>();
			// These parameter keys match the property names they were read from.
			parameters.put("bugzilla_host", bugzillaUrl);
			parameters.put("bugzilla_project", bugzillaProject);
			parameters.put("regexp_exception", regexpException);
			
			// Create connectors
			Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();

			// A Bugzilla2Connector is stored under the BUGZILLA key, the one the miner is given to
			// look it up by.
			connectors.put(ConnectorType.BUGZILLA, bugzilla2Connector);
			
			ClassificationOfExceptionsMinerFactory minerFactory = new ClassificationOfExceptionsMinerFactory();
			// The explicit MinerType selects the Bugzilla variant from this factory.
			ClassificationOfExceptionsMiner miner = minerFactory.createMiner(connectors, parameters,  MinerType.CLASSIFICATION_EXCEPTIONS_BUGZILLA);
			miner.executeMining();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
