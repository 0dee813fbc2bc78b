/*
 * Counts bugs opened per day in a Bugzilla instance. A Bugzilla connector goes into an untyped
 * connector map. A start date and a populate flag go into the parameter map. The factory is given
 * no MinerType, and executeMining runs the result.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.factory.connector.BugzillaConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.HowManyBugsOpenedPerDayMinerFactory;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.util.HashMap;
import java.util.Map;

public class BugsPerDayUI {

	public static void main(String[] args) {

		String user = "bugzilla.user@mail.example";

		String password = "<BUGZILLA_PASSWORD>";

		String url = "https://bugzilla.mozilla.org/xmlrpc.cgi";

		BugzillaConnectorFactory bugzillaConnector = new BugzillaConnectorFactory();
		// Runs before the try, so a failure here is not caught.
		BugzillaConnector connector = bugzillaConnector
				.createConnector(user, password, url);

		// Create connectors
		Map connectors = new HashMap();
		// The raw map is not typed, so any key type would be accepted.
		connectors.put(ConnectorType.BUGZILLA, connector);

		// Configure parameters
		Map parameters = new HashMap();
		// The start date is stored as text, not as a Date, so the miner has to parse it.
		parameters.put("startDate", "2008-01-01");
		// Autoboxed to Boolean.TRUE.
		parameters.put("populateIssues", true);

		HowManyBugsOpenedPerDayMinerFactory factory = new HowManyBugsOpenedPerDayMinerFactory();

		Miner miner = factory.createMiner(connectors, parameters, null);

		try {

			miner.executeMining();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
