/*
 * Runs a buggy-commit mining pass over the ArgoUML Subversion mirror. One connector is made and
 * placed both in the connectors map and in the raw parameter map. The parameter map also holds a
 * batch size and a one-element paths array. The factory returns a BuggyCommitMiner for the ArgoUML
 * miner type without a cast.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.BuggyCommitMinerFactory;
import br.ufrn.backhoe.repminer.miner.BuggyCommitMiner;

import java.util.HashMap;
import java.util.Map;

public class ArgoUMLBuggyCommitUI {

	public static void main(String[] args) {

		String user = "svnuser";

		String password = "<SVN_PASSWORD>";
		
		String url = "svn://localhost/repo-owner/replication-developer-contribution/argouml-mirror/";
		
		String[] paths = {""};
		
		SubversionConnectorFactory svnFactory = new SubversionConnectorFactory();
		SubversionConnector connector = svnFactory.createConnector(user,
				password, url);

		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, connector);

		Map parameters = new HashMap();
		// Stored as a Long by autoboxing; readers must cast it to Long.
		parameters.put("batchSize", 300L);
		parameters.put("paths", paths);
		parameters.put("connector", connector);
		
		
		BuggyCommitMinerFactory buggyCommitMinerFactory = new BuggyCommitMinerFactory();
		// Creation runs outside the try, so only exceptions from executeMining are caught.
		BuggyCommitMiner miner = buggyCommitMinerFactory.createMiner(connectors, parameters, MinerType.BUGGY_COMMIT_ARGOUML_MINER);

		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
