/*
 * Builds exception-classification miners for Bugzilla, Jira or GHTorrent sources. createMiner
 * picks the class from the MinerType and then injects connectors and parameters.
 * createGHTorrentMiner reads repositories.properties from the classpath and builds a GHTorrent
 * connector from the ght_host value. It packs four properties into a parameter map and routes them
 * through createMiner. The issues file and project filter are echoed to the console before the
 * connector is created.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.GHTorrentConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.GHTorrentConnectorFactory;
import br.ufrn.backhoe.repminer.miner.ClassificationOfExceptionsBugzillaMiner;
import br.ufrn.backhoe.repminer.miner.ClassificationOfExceptionsJiraMiner;
import br.ufrn.backhoe.repminer.miner.ClassificationOfExceptionsMiner;
import br.ufrn.backhoe.repminer.miner.ExceptionsGHTorrentMiner;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ClassificationOfExceptionsMinerFactory extends MiningFactory {

	@Override
	public ClassificationOfExceptionsMiner createMiner(Map<ConnectorType, Connector> connectors, Map parameters,
			MinerType type) {
		ClassificationOfExceptionsMiner miner = null;

		switch (type) {
		case CLASSIFICATION_EXCEPTIONS_BUGZILLA:
			miner = new ClassificationOfExceptionsBugzillaMiner();
			break;
		case CLASSIFICATION_EXCEPTIONS_JIRA:
			miner = new ClassificationOfExceptionsJiraMiner();
			break;
		case CLASSIFICATION_EXCEPTIONS_GHTORRENT:
			miner = new ExceptionsGHTorrentMiner();
			break;
		default:
			break;
		}
		// Connectors and parameters are injected once, after the switch, so only a recognised type
		// gets configured; any other type returns null.
		if (miner != null) {
			miner.setConnectors(connectors);
			miner.setParameters(parameters);
		}
		return miner;
	}

	public ExceptionsGHTorrentMiner createGHTorrentMiner() throws IOException {
		Properties prop = new Properties();

		// The stream is closed by try-with-resources; if the resource is missing,
		// getResourceAsStream returns null and prop.load throws NullPointerException.
		try (InputStream input = ClassificationOfExceptionsMinerFactory.class.getClassLoader()
				.getResourceAsStream("repositories.properties")) {

			// carrega o arquivo de propriedades do projeto
			prop.load(input);
		}

		// A key absent from the file yields null, which is still printed as "null" and stored in
		// the HashMap, since HashMap accepts null values.
		String host = prop.getProperty("ght_host");
		String issue_file = prop.getProperty("issues_file");
		String projs_filter = prop.getProperty("projs_filter");
		System.out.println("-------------------------------------------------");
		System.out.println("ISSUES PARA ANALISAR: " + issue_file);
		System.out.println("PROJETOS PARA FILTRAR: " + projs_filter);
		System.out.println("-------------------------------------------------");
		String regexp = prop.getProperty("regexp_exception");

		// The connector is built from ght_host alone; the host also goes into the parameter map so
		// the miner receives it.
		GHTorrentConnectorFactory fac = new GHTorrentConnectorFactory();
		GHTorrentConnector connector = fac.createConnector(host);

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("issues_file", issue_file);
		parameters.put("ght_host", host);
		parameters.put("projs_filter", projs_filter);
		parameters.put("regexp_exception", regexp);

		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.GHTORRENT, connector); /*
															 * adicionando o
															 * connector no Map
															 */

		ClassificationOfExceptionsMinerFactory minerFactory = new ClassificationOfExceptionsMinerFactory();
		// createMiner declares ClassificationOfExceptionsMiner as its return type, so a cast is
		// needed; it holds because the GHTORRENT case constructs an ExceptionsGHTorrentMiner.
		ExceptionsGHTorrentMiner miner = (ExceptionsGHTorrentMiner) minerFactory.createMiner(connectors, parameters,
				MinerType.CLASSIFICATION_EXCEPTIONS_GHTORRENT);

		return miner;
	}
}
