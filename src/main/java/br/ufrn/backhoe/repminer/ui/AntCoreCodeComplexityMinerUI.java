/*
 * Builds a Subversion connector and starts a complex-code mining run over the tomcat path. The
 * connector goes into a map keyed by ConnectorType. The path list, a null filter list and a
 * ConfigurationMining with null dates go into a raw parameter map. The factory turns both maps
 * into a ComplexCodeMiner, and executeMining runs it.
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

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * Collect complex code contributions in apache/tomcat
 */
public class AntCoreCodeComplexityMinerUI {

	public static void main(String[] args) {

		String url = "svn://localhost/repo-owner/asf-mirror/apache-svn-mirror/";
		String user = "svnuser";
		String password = "<SVN_PASSWORD>";
		// The paths array is handed to the miner under ComplexCodeConstants.PATHS.
		String[] paths = {"tomcat/"};
		
		// HashMap accepts null values, so this null is stored under PATHS_TO_FILTER rather than
		// being left out.
		List<String> pathsToFilter = null;
		
		//Criação do factory do conector SVNConnector
		SubversionConnectorFactory svnf = new SubversionConnectorFactory();
		//Criação do conector
		SubversionConnector svnc = svnf.createConnector("svnuser", "<SVN_PASSWORD>", "svn://localhost/repo-owner/asf-mirror/apache-svn-mirror/");
		
		//conectores no mapa de conectores
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		// The miner factory receives this map, so the connector must be keyed by
		// ConnectorType.SVN.
		connectors.put(ConnectorType.SVN, svnc);

		//configuração dos mineradores
		DateUtils.getSimpleDateFormat("yyyyMMdd", null);

		// The connector is created above this try, so an exception from it escapes main; only
		// exceptions from here on are caught and printed.
		try {
			// Both dates stay null; what that means is up to ConfigurationMining.
			Date initialDate = null;
			Date finalDate = null;
			
			ConfigurationMining config = new ConfigurationMining(MinerType.COMPLEX_CODE_MINER, initialDate, finalDate);
			// The raw map mixes MinerType and ComplexCodeConstants keys, so any reader has to cast
			// each value it fetches.
			Map parameters = new HashMap();
			parameters.put(MinerType.CONFIGURATION, config);
			parameters.put(ComplexCodeConstants.PATHS, paths);
			parameters.put(ComplexCodeConstants.PATHS_TO_FILTER, pathsToFilter);

			ComplexCodeMinerFactory componentfactory = new ComplexCodeMinerFactory();
			// The third argument is null, so the factory is given no MinerType.
			ComplexCodeMiner ccm = componentfactory.createMiner(connectors, parameters, null);
			ccm.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
