/*
 * Creates an ApacheMailingListsMiner, then injects the connector map and the parameter map the
 * caller supplies, in that order, before returning it.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.ApacheMailingListsMiner;

import java.util.Map;

public class ApacheMailingListsMinerFactory extends MiningFactory {

	@Override
	public ApacheMailingListsMiner createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		// The MinerType argument is never read here, so every call yields this same miner class
		// whatever type is passed.
		ApacheMailingListsMiner miner=new ApacheMailingListsMiner();
		miner.setConnectors(connectors);
		miner.setParameters(parameters);
		return miner;
	}

}
