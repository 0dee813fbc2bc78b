/*
 * Builds a DeveloperClassificationMiner, injects the caller's connector map and then its parameter
 * map, and returns it; the type argument plays no part in the choice of class.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.DeveloperClassificationMiner;

import java.util.Map;

public class DeveloperClassificationMinerFactory extends MiningFactory {

	@Override
	public DeveloperClassificationMiner createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		DeveloperClassificationMiner miner=new DeveloperClassificationMiner();
		miner.setConnectors(connectors);
		miner.setParameters(parameters);
		return miner;
	}

}
