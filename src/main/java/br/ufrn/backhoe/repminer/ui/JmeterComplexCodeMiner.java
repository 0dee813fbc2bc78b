/*
 * Runs the complex-code miner over two repository paths on a local Subversion mirror, with a date
 * window and a path filter list. A ConfigurationMining built from the miner type and two parsed
 * dates goes into an untyped parameter map with the paths and filters. That map is keyed by the
 * enum constants themselves rather than their string values. The factory builds the miner from
 * that map and the Subversion connector map, and a parse or mining failure is printed by the
 * single catch.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JmeterComplexCodeMiner {

	public static void main(String[] args) {
		String url = "svn://localhost/mirror-owner/asf-mirror/apache-svn-mirror/";
		String user = "svn_user";
		String password = "<SVN_PASSWORD>";
		
		String[] paths = {"jmeter/", "jakarta/"};
		
		// Copied into an ArrayList, so entries can be added, unlike the fixed-size Arrays.asList
		// view.
		List<String> pathsToFilter = new ArrayList<String>(Arrays.asList("/jmeter/"));
		
		SubversionConnectorFactory svnf = new SubversionConnectorFactory();
		
		SubversionConnector svnc = svnf.createConnector("svn_user", "<SVN_PASSWORD>", "svn://localhost/mirror-owner/asf-mirror/apache-svn-mirror/");
		
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svnc);
		
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyyMMdd", null);
		Date initialDate;
		try {
			// Under yyyyMMdd, "20020111" is 11 January 2002 and "20130228" below is 28 February
			// 2013; a malformed string throws ParseException to the catch.
			initialDate = sdf.parse("20020111");
			Date finalDate = sdf.parse("20130228");
			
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
