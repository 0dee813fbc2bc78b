/*
 * Creates a ComplexCodeMiner and sets the supplied connector map and parameter map on it; the
 * MinerType argument is ignored, so every call builds this one class.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.ComplexCodeMiner;

import java.util.Map;

public class ComplexCodeMinerFactory extends MiningFactory {

	@Override
	public ComplexCodeMiner createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		ComplexCodeMiner miner=new ComplexCodeMiner();
		miner.setConnectors(connectors);
		miner.setParameters(parameters);
		return miner;
	}

}
