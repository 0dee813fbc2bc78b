/*
 * Decides whether a commit fixes a bug, given the available connectors keyed by type and a map of
 * named parameters.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.model.Commit;

import java.util.Map;

public interface FindFixBug {
	boolean verifyIsFix(Commit commit,
			Map<ConnectorType, Connector> connectors, Map<String, Object> parameters);
}
