/*
 * Runs a buggy-commit mining pass over the tomcat path with a Subversion and a Bugzilla connector.
 * Both connectors go into one map keyed by ConnectorType. A raw parameter map carries the batch
 * size, the SVN connector again, the paths and the product names. The factory picks the Apache
 * miner from the type given, and its result is cast before executeMining runs.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.FindFixBugBugzillaConstants;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.BugzillaConnectorFactory;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.BuggyCommitMinerFactory;
import br.ufrn.backhoe.repminer.miner.BuggyCommitApacheMiner;

import java.util.HashMap;
import java.util.Map;

public class AntcoreBuggyCommitUI {

	public static void main(String[] args) {

		String url = "svn://localhost/repo-owner/asf-mirror/apache-svn-mirror/";
		String user = "svnuser";
		String password = "<SVN_PASSWORD>";
		String burl = "https://issues.apache.org/bugzilla/xmlrpc.cgi";
		String buser = "bugzilla.user@mail.example";
		String bpassword = "<BUGZILLA_PASSWORD>";
		
		
		SubversionConnectorFactory svnFactory = new SubversionConnectorFactory();
		SubversionConnector svn = svnFactory.createConnector(user, password, url);
		
		BugzillaConnectorFactory bugzillanFactory = new BugzillaConnectorFactory();
		BugzillaConnector bugzilla = bugzillanFactory.createConnector(buser, bpassword, burl);
		
		Map parameters = new HashMap();
		// The literal 300L is autoboxed to a Long, so a reader must cast this value to Long; a
		// cast to Integer throws ClassCastException.
		parameters.put("batchSize", 300L);
		// The SVN connector is passed here under the plain key "connector" and also in the
		// connectors map.
		parameters.put("connector", svn);
		
		String[] paths = { "tomcat/" };
		parameters.put("paths", paths);

		String[] products = {

		"Tomcat 3", "Tomcat 4", "Tomcat 5", "Tomcat 6", "Tomcat 7",
				"Tomcat 8", "Tomcat Connectors", "Tomcat Modules",
				"Tomcat Native" };

		// Each of the nine product names is stored as one array under
		// FindFixBugBugzillaConstants.PRODUCTS.
		parameters.put(FindFixBugBugzillaConstants.PRODUCTS, products);
		
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.BUGZILLA, bugzilla);
		connectors.put(ConnectorType.SVN, svn);
		
		BuggyCommitMinerFactory buggyCommitMinerFactory = new BuggyCommitMinerFactory();
		// The cast runs outside the try, so a factory that returns another Miner type ends main
		// with an uncaught ClassCastException.
		BuggyCommitApacheMiner miner = (BuggyCommitApacheMiner)buggyCommitMinerFactory.createMiner( connectors , parameters, MinerType.BUGGY_COMMIT_APACHE_MINER);
		
		try { 
			
			miner.executeMining();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

}
