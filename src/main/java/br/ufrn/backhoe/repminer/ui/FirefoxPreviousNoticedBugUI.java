/*
 * Runs a Bugzilla-backed miner with login details written into the code and a parameter map of
 * switches. The connector goes into a map under the Bugzilla type, and the switches go into an
 * untyped map that mixes Boolean and Integer values. Both maps are passed to the miner factory
 * with a null miner type before executeMining runs.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.FirefoxPreviousNoticedBugConstants;
import br.ufrn.backhoe.repminer.factory.connector.BugzillaConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.FirefoxPreviousNoticedBugMinerFactory;
import br.ufrn.backhoe.repminer.miner.FirefoxPreviousNoticedBugMiner;

import java.util.HashMap;
import java.util.Map;

public class FirefoxPreviousNoticedBugUI {
	
	public static void main(String[] args) {
		
		String user = "miner@mail.example";
		String password = "<BUGZILLA_PASSWORD>";
		String url = "https://bugzilla.mozilla.org/xmlrpc.cgi";
		
		BugzillaConnectorFactory bugzillaFactory = new BugzillaConnectorFactory();
		BugzillaConnector bugzilla = bugzillaFactory.createConnector(user, password, url);
		
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.BUGZILLA, bugzilla);
		
		Map parameters = new HashMap();
		// The first two switches are keyed by the constants' string values and the rest by the
		// constants themselves, so a lookup finds each entry only by the same kind of key.
		parameters.put(FirefoxPreviousNoticedBugConstants.POPULATE_ISSUES.getValue(), false);
		parameters.put(FirefoxPreviousNoticedBugConstants.POPULATE_RELEASES.getValue(), false);
		parameters.put(FirefoxPreviousNoticedBugConstants.POPULATE_COMMENTS, false);
		parameters.put(FirefoxPreviousNoticedBugConstants.COMMENTS_WINDOW, 500);
		parameters.put(FirefoxPreviousNoticedBugConstants.POPULATE_PRIORITY_SEVERITY, true);
		parameters.put(FirefoxPreviousNoticedBugConstants.DO_MINING, false);
		
		FirefoxPreviousNoticedBugMinerFactory minerfactory = new FirefoxPreviousNoticedBugMinerFactory();
		
		FirefoxPreviousNoticedBugMiner miner = minerfactory.createMiner(connectors, parameters, null);
		
		// Only mining is guarded here; an exception while building the connector or miner leaves
		// main uncaught.
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
