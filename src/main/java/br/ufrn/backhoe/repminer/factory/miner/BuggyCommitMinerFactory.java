/*
 * Picks one of four BuggyCommitMiner classes from the MinerType value, then hands the new miner
 * the caller's connector and parameter maps. The Apache, ArgoUML and Foton miners are stored in a
 * BuggyCommitMiner variable and returned through that type.
 */
package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.miner.BuggyCommitApacheMiner;
import br.ufrn.backhoe.repminer.miner.BuggyCommitArgoUMLMiner;
import br.ufrn.backhoe.repminer.miner.BuggyCommitFotonMiner;
import br.ufrn.backhoe.repminer.miner.BuggyCommitMiner;

import java.util.Map;

public class BuggyCommitMinerFactory extends MiningFactory {

	@Override
	public BuggyCommitMiner createMiner(Map<ConnectorType, Connector> connectors, Map parameters, MinerType type) {
		// Stays null when the type matches none of the four cases, and that null goes back to the
		// caller unchanged.
		BuggyCommitMiner miner = null;
		
		// A null type makes this switch throw NullPointerException before any miner is built.
		switch (type) {
		case BUGGY_COMMIT_APACHE_MINER:
			miner=new BuggyCommitApacheMiner();
			miner.setConnectors(connectors);
			miner.setParameters(parameters);
			break;
			
		case BUGGY_COMMIT_ARGOUML_MINER:
			miner=new BuggyCommitArgoUMLMiner();
			miner.setConnectors(connectors);
			miner.setParameters(parameters);
			break;
			
		case BUGGY_COMMIT_FOTON_MINER:
			miner=new BuggyCommitFotonMiner();
			miner.setConnectors(connectors);
			miner.setParameters(parameters);
			break;
			
		case BUGGY_COMMIT_MINER:
			miner=new BuggyCommitMiner();
			miner.setConnectors(connectors);
			miner.setParameters(parameters);
			break;
		default:
			break;
		}
		
		return miner;
	}

}
