/*
 * Classifies developers from an MXML resource on the classpath and formats the result. The input
 * stream and threshold settings go into a raw parameter map under string keys from
 * DeveloperClassificationConstants. An MXML connector goes into the connector map, and the factory
 * builds the miner. After executeMining, main reads a ClassifiedTeam back out of the same
 * parameter map under "result" and passes it to the formatter.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.MXMLConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DeveloperClassificationConstants;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.MXMLConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.DeveloperClassificationMinerFactory;
import br.ufrn.backhoe.repminer.formatter.DeveloperClassificationFormatter;
import br.ufrn.backhoe.repminer.formatter.model.ClassifiedTeam;
import br.ufrn.backhoe.repminer.miner.DeveloperClassificationMiner;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class BackhoeUI {

	/**
	 * Nothing here is caught, so any exception from loading, mining or formatting ends main.
	 */
	public static void main(String[] args) throws Exception {
		// getResourceAsStream returns null if the resource is absent, and that null is then stored
		// as the MXML_FILE value.
		InputStream is = BackhoeUI.class.getClassLoader().getResourceAsStream("tomcat-extended.mxml");

		Map parameters = new HashMap();

		// The keys are the string values from v(), not the enum constants.
		parameters.put(DeveloperClassificationConstants.MXML_FILE.v(), is);
		parameters.put(DeveloperClassificationConstants.THRESHOLD_TYPE.v(),DeveloperClassificationConstants.RELATIVE_TO_PROJECT.v());
		// The thresholds are autoboxed to Integer, core at 40 and active at 12.
		parameters.put(DeveloperClassificationConstants.THRESHOLD_PERCENTAGE_CORE.v(),40);
		parameters.put(DeveloperClassificationConstants.THRESHOLD_PERCENTAGE_ACTIVE.v(),12);

		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		
		MXMLConnectorFactory mxmlcf = new MXMLConnectorFactory();
		MXMLConnector connector = mxmlcf.createConnector("", "", "");
		connectors.put(ConnectorType.MXML, connector);
		
		DeveloperClassificationMinerFactory factory = new DeveloperClassificationMinerFactory();
		DeveloperClassificationMiner miner = factory.createMiner(connectors, parameters,MinerType.MXML_MINER);
		miner.executeMining();
		
		
		// Mining must leave a ClassifiedTeam in this map under "result"; a missing key gives null
		// to format, and another type throws ClassCastException.
		ClassifiedTeam team = (ClassifiedTeam)parameters.get("result");
		
		DeveloperClassificationFormatter newformatter = new DeveloperClassificationFormatter();
		newformatter.format(team);
		
	}
}
