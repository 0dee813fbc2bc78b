/*
 * Builds a HowManyBugsOpenedPerDayMiner, injects the given connector and parameter maps, and
 * returns it; the MinerType argument is ignored, so the same class comes back for any type.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.HowManyBugsOpenedPerDayMiner;

import java.util.Map;

public class HowManyBugsOpenedPerDayMinerFactory extends MiningFactory {

	@Override
	public HowManyBugsOpenedPerDayMiner createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		HowManyBugsOpenedPerDayMiner miner=new HowManyBugsOpenedPerDayMiner();
		miner.setConnectors(connectors);
		miner.setParameters(parameters);
		return miner;
	}

}
