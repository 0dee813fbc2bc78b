/*
 * Creates an IProjectDiffMiner and configures it with the caller's connector and parameter maps;
 * the type argument is unused, so every call returns this one class.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.IProjectDiffMiner;

import java.util.Map;

public class IProjectDiffMinerFactory extends MiningFactory {

	@Override
	public IProjectDiffMiner createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		IProjectDiffMiner miner=new IProjectDiffMiner();
		miner.setConnectors(connectors);
		miner.setParameters(parameters);
		return miner;
	}

}
