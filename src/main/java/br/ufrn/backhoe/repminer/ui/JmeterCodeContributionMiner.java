/*
 * Mines code contributions for one project from a local Subversion mirror. The connector is placed
 * both in the connector map and in the parameter map. The miner is built directly rather than by a
 * factory, so both setters must run before executeMining.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ComplexCommitConstants;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.miner.CodeContributionsMinerLocalDiff;

import java.util.HashMap;
import java.util.Map;

public class JmeterCodeContributionMiner {
	
	public static void main(String[] args) {
		
		String user = "svn_user";
		String password = "<SVN_PASSWORD>";
		String url = "svn://localhost/mirror-owner/asf-mirror/apache-svn-mirror/";
		String[] paths = {"jakarta/", "jmeter/"};
		
		SubversionConnectorFactory svnFactory = new SubversionConnectorFactory();
		SubversionConnector svn = svnFactory.createConnector(user, password, url);
		
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svn);
		
		Map parameters = new HashMap();
		// Repository paths to mine, passed as a String array under the constant's string value.
		parameters.put(ComplexCommitConstants.PATHS.getValue(), paths);
		parameters.put(ComplexCommitConstants.CONNECTOR.getValue(), svn);
		// The L suffix makes the batch size a Long rather than an Integer.
		parameters.put(ComplexCommitConstants.BATCHSIZE.getValue(), 300L);
		parameters.put(ComplexCommitConstants.EXISTING_DATA.getValue(), false);
		// Project name passed to the miner as a plain string.
		parameters.put(ComplexCommitConstants.PROJECT.getValue(), "jmeter");
		
		CodeContributionsMinerLocalDiff miner = new CodeContributionsMinerLocalDiff();
		miner.setConnectors(connectors);
		miner.setParameters(parameters);
		
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
