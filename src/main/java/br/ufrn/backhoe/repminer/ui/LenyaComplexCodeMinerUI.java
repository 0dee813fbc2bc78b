/*
 * Runs the complex-code miner for two repository paths on a local Subversion mirror with a path
 * filter list. The configuration passed to the miner has null for both its initial and final
 * dates. The configuration, paths and filter list go into an untyped parameter map keyed by the
 * enum constants themselves. The factory builds the miner from that map and the connector map
 * before executeMining runs, and any failure inside the try is printed.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ComplexCodeConstants;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.ComplexCodeMinerFactory;
import br.ufrn.backhoe.repminer.miner.ComplexCodeMiner;
import br.ufrn.backhoe.repminer.miner.ConfigurationMining;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LenyaComplexCodeMinerUI {

	public static void main(String[] args) {
		String url = "svn://localhost/mirror-owner/asf-mirror/apache-svn-mirror/";
		String user = "svn_user";
		String password = "<SVN_PASSWORD>";
		
		String[] paths = {"lenya/", "incubator/"};
		
		// An ArrayList copy, so entries can be added, unlike with the fixed-size Arrays.asList
		// view.
		List<String> pathsToFilter = new ArrayList<String>(Arrays.asList("/lenya/"));
		
		SubversionConnectorFactory svnf = new SubversionConnectorFactory();
		
		SubversionConnector svnc = svnf.createConnector("svn_user", "<SVN_PASSWORD>", "svn://localhost/mirror-owner/asf-mirror/apache-svn-mirror/");
		
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svnc);
		
		DateUtils.getSimpleDateFormat("yyyyMMdd", null);
		Date initialDate;
		try {
			// Both dates stay null, so any date handling in the configuration or miner receives
			// null for each bound.
			initialDate = null;
			Date finalDate = null;
			
			ConfigurationMining config = new ConfigurationMining(MinerType.COMPLEX_CODE_MINER, initialDate, finalDate);
			
			Map parameters = new HashMap();
			parameters.put(MinerType.CONFIGURATION, config);
			parameters.put(ComplexCodeConstants.PATHS, paths);
			parameters.put(ComplexCodeConstants.PATHS_TO_FILTER, pathsToFilter);
			
			ComplexCodeMinerFactory ccmf = new ComplexCodeMinerFactory();
			
			ComplexCodeMiner ccm = ccmf.createMiner(connectors, parameters, null);
			
			ccm.executeMining();
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
}
