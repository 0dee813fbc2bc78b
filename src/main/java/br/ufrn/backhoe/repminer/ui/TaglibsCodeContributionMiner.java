/*
 * Mines code contributions under one Subversion path. A connector is built from fixed credentials
 * and address. A raw parameter map, keyed by the string values of ComplexCommitConstants, carries
 * the paths, the same connector, a batch size, an existing-data flag and a null project. The miner
 * is created directly, receives connectors and parameters through setters, and then runs, with
 * errors printed.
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

public class TaglibsCodeContributionMiner {
	
	public static void main(String[] args) {
		
		String user = "svnuser";
		String password = "PASSWORD_PLACEHOLDER";
		String url = "svn://localhost/mirror-host/asf-mirror/apache-svn-mirror/";

		String[] paths = new String[]{"jakarta/taglibs/"};

		SubversionConnectorFactory scf = new SubversionConnectorFactory();
		SubversionConnector svn = scf.createConnector(user, password, url);

		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svn);

		// A raw map lets arrays, a connector, a Long, a Boolean and null share one map.
		Map parameters = new HashMap();
		parameters.put(ComplexCommitConstants.PATHS.getValue(), paths);
		parameters.put(ComplexCommitConstants.CONNECTOR.getValue(), svn);	
		// The L suffix boxes this as a Long rather than an Integer.
		parameters.put(ComplexCommitConstants.BATCHSIZE.getValue(), 300L); 
		parameters.put(ComplexCommitConstants.EXISTING_DATA.getValue(), false);
		// HashMap accepts null values, so this key is present with a null value rather than
		// absent.
		parameters.put(ComplexCommitConstants.PROJECT.getValue(), null);

		CodeContributionsMinerLocalDiff miner = new CodeContributionsMinerLocalDiff();
		// Both setters run before executeMining, so the miner has its inputs when mining starts.
		miner.setConnectors(connectors);	
		miner.setParameters(parameters);

		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
