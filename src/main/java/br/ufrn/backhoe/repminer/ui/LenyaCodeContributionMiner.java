/*
 * Mines code contributions for one project from a local Subversion mirror, with the same setup as
 * the other contribution launcher but different paths and project name. The connector sits in both
 * the connector map and the parameter map. The miner is constructed directly, so setConnectors and
 * setParameters must both run before executeMining.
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

public class LenyaCodeContributionMiner {
	
	public static void main(String[] args) {
		
		String user = "svn_user";
		String password = "<SVN_PASSWORD>";
		String url = "svn://localhost/mirror-owner/asf-mirror/apache-svn-mirror/";
		String[] paths = {"incubator/", "lenya/"};
		
		SubversionConnectorFactory svnFactory = new SubversionConnectorFactory();
		SubversionConnector svn = svnFactory.createConnector(user, password, url);
		
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svn);
		
		Map parameters = new HashMap();
		// Repository paths to mine, given as a String array.
		parameters.put(ComplexCommitConstants.PATHS.getValue(), paths);
		parameters.put(ComplexCommitConstants.CONNECTOR.getValue(), svn);
		// The L suffix stores the batch size as a Long, not an Integer.
		parameters.put(ComplexCommitConstants.BATCHSIZE.getValue(), 300L);
		parameters.put(ComplexCommitConstants.EXISTING_DATA.getValue(), false);
		// Project name handed to the miner as a plain string.
		parameters.put(ComplexCommitConstants.PROJECT.getValue(), "lenya");
		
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
