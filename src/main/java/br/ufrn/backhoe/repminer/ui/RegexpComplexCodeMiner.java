/*
 * Runs the complex-code miner over a single repository path on a local Subversion mirror between
 * two parsed dates, with no path filter list. The configuration, path array and null filter go
 * into an untyped parameter map keyed by enum constants. The factory builds the miner from that
 * map and the connector map, and then executeMining runs. A parse or mining failure is printed.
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegexpComplexCodeMiner {

	public static void main(String[] args) {
		String url = "svn://localhost/mirror-owner/asf-mirror/apache-svn-mirror/";
		String user = "svn_user";
		String password = "<SVN_PASSWORD>";
		
		String[] paths = {"jakarta/regexp/"};
		
		// Null rather than an empty list; HashMap accepts null values, so the parameter map below
		// still holds the key, with containsKey true and get returning null.
		List<String> pathsToFilter = null;
		
		SubversionConnectorFactory svnf = new SubversionConnectorFactory();
		
		SubversionConnector svnc = svnf.createConnector("svn_user", "<SVN_PASSWORD>", "svn://localhost/mirror-owner/asf-mirror/apache-svn-mirror/");
		
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svnc);
		
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyyMMdd", null);
		Date initialDate;
		try {
			// With yyyyMMdd these parse to 11 January 2002 and 28 February 2013; a malformed
			// string throws ParseException to the catch.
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
