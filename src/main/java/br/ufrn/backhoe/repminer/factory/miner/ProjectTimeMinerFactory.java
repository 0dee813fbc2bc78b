/*
 * Builds one of two project time miners from the requested type. It hands the new miner the shared
 * connector map and the parameter map, then returns it for the caller to run. Any other type
 * yields null.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.ProjectCodeTimeMiner;
import br.ufrn.backhoe.repminer.miner.ProjectTimeMiner;

import java.util.Map;

/**
 * Factory for project time miners.
 * 
 */
public class ProjectTimeMinerFactory extends MiningFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.repminer.factory.miner.MiningFactory#createMiner(java
	 * .util.Map, java.util.Map,
	 * br.ufrn.backhoe.repminer.enums.MinerType)
	 */
	@Override
	public Miner createMiner(Map<ConnectorType, Connector> connectors,
			Map parameters, MinerType type) {
		switch (type) {
		case PROJECT_CODE_TIME_MINER:
			ProjectCodeTimeMiner miner = new ProjectCodeTimeMiner();
			miner.setConnectors(connectors);
			miner.setParameters(parameters);
			return miner;
		case PROJECT_TIME_MINER:
			ProjectTimeMiner ptm = new ProjectTimeMiner();
			ptm.setConnectors(connectors);
			ptm.setParameters(parameters);
			return ptm;
		// Types served by other factories land here, so callers must check for null.
		default:
			return null;
		}
	}
}
