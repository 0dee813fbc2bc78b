/*
 * Returns a ComplexCommitMinerNoDB configured with the caller's connector and parameter maps; the
 * MinerType argument is never read, so the same class comes back for any type passed.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.ComplexCommitMinerNoDB;

import java.util.Map;

public class ComplexCommitMinerFactory extends MiningFactory {

	@Override
	public ComplexCommitMinerNoDB createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		ComplexCommitMinerNoDB complexCommit = new ComplexCommitMinerNoDB();
		complexCommit.setConnectors(connectors);
		complexCommit.setParameters(parameters);
		return complexCommit;
	}


}
