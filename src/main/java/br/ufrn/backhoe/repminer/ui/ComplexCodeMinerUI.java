/*
 * Collects complex-code contributions for the jmeter and jakarta paths in a date window. Two
 * yyyyMMdd strings are parsed into the window bounds inside the try, so a ParseException is
 * printed rather than thrown. The connector map, the ConfigurationMining, the paths and a filter
 * list feed ComplexCodeMinerFactory, and the miner it returns is then run.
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

/*
 * Collect complex code contributions in apache/jmeter
 */
public class ComplexCodeMinerUI {

	public static void main(String[] args) {

		/*
		 * asf mirror
		 */
		String url = "http://svn.apache.org/repos/asf/";
		String user = "";
		String password = "";
		String[] paths = {"jmeter/", "jakarta/"};
		
		// Wrapping Arrays.asList in an ArrayList makes the one-element filter list growable;
		// Arrays.asList alone is fixed-size.
		List<String> pathsToFilter = new ArrayList<String>(Arrays.asList("/jmeter/"));
		
		//Criação do factory do conector SVNConnector
		SubversionConnectorFactory svnf = new SubversionConnectorFactory();
		//Criação do conector
		SubversionConnector svnc = svnf.createConnector("", "", "http://svn.apache.org/repos/asf/");
		
		//conectores no mapa de conectores
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svnc);

		//configuração dos mineradores
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyyMMdd", null);

		try {
			// Both bounds are parsed before anything is mined, so a malformed string stops the run
			// before executeMining.
			Date initialDate = sdf.parse("19980901");
			Date finalDate = sdf.parse("20130520");
			
			ConfigurationMining config = new ConfigurationMining(MinerType.COMPLEX_CODE_MINER, initialDate, finalDate);
			Map parameters = new HashMap();
			parameters.put(MinerType.CONFIGURATION, config);
			parameters.put(ComplexCodeConstants.PATHS, paths);
			// The filter list is stored under its own key next to PATHS, and the miner receives
			// both.
			parameters.put(ComplexCodeConstants.PATHS_TO_FILTER, pathsToFilter);

			ComplexCodeMinerFactory componentfactory = new ComplexCodeMinerFactory();
			// Passing null as the type leaves the choice of miner to ComplexCodeMinerFactory.
			ComplexCodeMiner ccm = componentfactory.createMiner(connectors, parameters, null);
			ccm.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

}
