/*
 * Produces an ExtractSVNLogMiner configured with the given connector and parameter maps, whatever
 * MinerType is passed.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.ExtractSVNLogMiner;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.util.Map;

public class ExtractSVNLogMinerFactory extends MiningFactory {

	/**
	 * Declares Miner as the return type, unlike the sibling factories, so callers that need
	 * ExtractSVNLogMiner's own methods must cast the result.
	 */
	@Override
	public Miner createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		ExtractSVNLogMiner svnlogminer = new ExtractSVNLogMiner();
		svnlogminer.setConnectors(connectors);
		svnlogminer.setParameters(parameters);
		return svnlogminer;
	}

}
