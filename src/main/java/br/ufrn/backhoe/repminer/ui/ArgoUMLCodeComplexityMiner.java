/*
 * Sets up a complex-code mining run over trunk of the ArgoUML Subversion mirror. The connector is
 * stored in a map under ConnectorType.SVN. A ConfigurationMining with no start or end date, the
 * paths and a null filter list go into a raw map. ComplexCodeMinerFactory builds the miner from
 * both maps, and executeMining runs it inside the try.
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
 * Collect complex code contributions in ArgoUML
 */
public class ArgoUMLCodeComplexityMiner {

	public static void main(String[] args) {

		String url = "svn://localhost/repo-owner/replication-developer-contribution/argouml-mirror/";
		String user = "svnuser";
		String password = "<SVN_PASSWORD>";
		// The miner reads this array from the parameter map under ComplexCodeConstants.PATHS.
		String[] paths = {"trunk/"};
		
		// Put into the map as a null value under PATHS_TO_FILTER; HashMap allows this.
		List<String> pathsToFilter = null;
		
		//Criação do factory do conector SVNConnector
		SubversionConnectorFactory svnf = new SubversionConnectorFactory();
		//Criação do conector
		SubversionConnector svnc = svnf.createConnector("svnuser", "<SVN_PASSWORD>", "svn://localhost/repo-owner/replication-developer-contribution/argouml-mirror/");
		
		//conectores no mapa de conectores
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		// The map is typed by ConnectorType, and the miner is built from it, so the SVN key is
		// what identifies this connector.
		connectors.put(ConnectorType.SVN, svnc);

		//configuração dos mineradores
		DateUtils.getSimpleDateFormat("yyyyMMdd", null);

		// Exceptions thrown while the connector is made above happen outside this block and are
		// not caught.
		try {
			Date initialDate = null;
			Date finalDate = null;
			
			// Null is passed for both dates; ConfigurationMining decides how a missing bound is
			// treated.
			ConfigurationMining config = new ConfigurationMining(MinerType.COMPLEX_CODE_MINER, initialDate, finalDate);
			Map parameters = new HashMap();
			parameters.put(MinerType.CONFIGURATION, config);
			parameters.put(ComplexCodeConstants.PATHS, paths);
			parameters.put(ComplexCodeConstants.PATHS_TO_FILTER, pathsToFilter);

			ComplexCodeMinerFactory componentfactory = new ComplexCodeMinerFactory();
			// With null as the last argument, no MinerType is handed to the factory.
			ComplexCodeMiner ccm = componentfactory.createMiner(connectors, parameters, null);
			ccm.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
