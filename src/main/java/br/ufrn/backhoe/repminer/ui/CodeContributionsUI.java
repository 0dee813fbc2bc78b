/*
 * Mines code contributions in the tomcat path of a Subversion mirror. The miner is constructed
 * directly, not through a factory. Its connectors and parameters are given through setters before
 * executeMining runs. Parameter keys are the string values of ComplexCommitConstants.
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

public class CodeContributionsUI {

	public static void main(String[] args) {
		
		String user = "svnuser";
		String password = "<SVN_PASSWORD>";
		String url = "svn://localhost/repo-owner/asf-mirror/apache-svn-mirror/";
		String[] paths = {"tomcat/"};
		
		SubversionConnectorFactory svnConnector = new SubversionConnectorFactory();
		SubversionConnector svn = svnConnector.createConnector(user, password, url);
		
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svn);
		
		Map parameters = new HashMap();
		parameters.put(ComplexCommitConstants.PATHS.getValue(), paths);
		// The SVN connector is passed both here and through the connectors map.
		parameters.put(ComplexCommitConstants.CONNECTOR.getValue(),svn);
		// The lowercase l suffix still makes this a long, boxed as Long.
		parameters.put(ComplexCommitConstants.BATCHSIZE.getValue(),300l);
		// Autoboxed to Boolean.FALSE.
		parameters.put(ComplexCommitConstants.EXISTING_DATA.getValue(),false);
		// HashMap keeps the PROJECT key even though its value is null.
		parameters.put(ComplexCommitConstants.PROJECT.getValue(),null);
												
		CodeContributionsMinerLocalDiff miner = new CodeContributionsMinerLocalDiff();
		
		// Both setters run before executeMining, and they are the only way this miner gets its
		// connectors and parameters in this code.
		miner.setConnectors(connectors);
		miner.setParameters(parameters);

		try {

			miner.executeMining();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
