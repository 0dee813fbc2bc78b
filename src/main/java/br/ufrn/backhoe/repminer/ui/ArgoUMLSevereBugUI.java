/*
 * Mines severe bugs from the ArgoUML IssueZilla tracker. An IssueZilla connector goes into a map
 * keyed by ConnectorType. The project value and the host go into a raw parameter map. The factory
 * builds a miner for the IssueZilla severe-bug type, which is cast and run.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.IssueZillaConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.enums.SevereBugIssueZillaConstants;
import br.ufrn.backhoe.repminer.factory.connector.IssueZillaConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.SevereBugMinerFactory;
import br.ufrn.backhoe.repminer.miner.SevereBugIssueZillaMiner;

import java.util.HashMap;
import java.util.Map;

public class ArgoUMLSevereBugUI {

	public static void main(String args[]) {

		String user = "";

		String password = "";

		String url = "http://argouml.tigris.org/issues/";
		
		IssueZillaConnectorFactory issuezillanFactory = new IssueZillaConnectorFactory();
		// The same url string is later also put into the parameters under HOST.
		IssueZillaConnector issuezilla = issuezillanFactory.createConnector(user, password, url);

		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.ISSUEZILLA, issuezilla);

		Map parameters = new HashMap();

		// getValue() is called here, so the parameter holds the enum's value, not the constant
		// itself.
		parameters.put(SevereBugIssueZillaConstants.PROJECT, SevereBugIssueZillaConstants.ARGOUML.getValue());
		parameters.put(SevereBugIssueZillaConstants.HOST, url); // Faz sentido mandar o host nesse momento?

		SevereBugMinerFactory minerFactory = new SevereBugMinerFactory();
		// The cast sits outside the try; a factory returning another Miner subtype throws
		// ClassCastException out of main.
		SevereBugIssueZillaMiner miner = (SevereBugIssueZillaMiner) minerFactory.createMiner(connectors, parameters, MinerType.SEVERE_BUG_ISSUEZILA_MINER);

		try {

			// Only exceptions from the mining run are caught and printed.
			miner.executeMining();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
