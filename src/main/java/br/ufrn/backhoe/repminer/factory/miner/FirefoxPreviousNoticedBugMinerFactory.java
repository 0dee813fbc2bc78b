/*
 * Creates a FirefoxPreviousNoticedBugMiner, sets the caller's connector map and then its parameter
 * map, and returns it; the MinerType argument is not consulted, so every call yields this class.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.FirefoxPreviousNoticedBugMiner;

import java.util.Map;

public class FirefoxPreviousNoticedBugMinerFactory extends MiningFactory {

	@Override
	public FirefoxPreviousNoticedBugMiner createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		FirefoxPreviousNoticedBugMiner miner=new FirefoxPreviousNoticedBugMiner();
		miner.setConnectors(connectors);
		miner.setParameters(parameters);
		return miner;
	}

}
