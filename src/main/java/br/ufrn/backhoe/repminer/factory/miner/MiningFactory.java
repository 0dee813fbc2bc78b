/*
 * Abstract base for miner factories, whose one method turns a connector map keyed by
 * ConnectorType, a raw parameter map and a MinerType into a Miner.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.util.Map;

public abstract class MiningFactory {
	
	public abstract Miner createMiner(Map<ConnectorType, Connector> connetors, Map parameters, MinerType type);

}
