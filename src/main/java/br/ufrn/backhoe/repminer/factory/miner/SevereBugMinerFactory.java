package br.ufrn.backhoe.repminer.factory.miner;

import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.enums.SevereBugIssueZillaConstants;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.SevereBugBugzillaCsvMiner;
import br.ufrn.backhoe.repminer.miner.SevereBugBugzillaMiner;
import br.ufrn.backhoe.repminer.miner.SevereBugClearQuestMiner;
import br.ufrn.backhoe.repminer.miner.SevereBugIssueZillaMiner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Factory class for the {@link SevereBugBugzillaCsvMiner},
 * {@link SevereBugBugzillaMiner},{@link SevereBugIssueZillaMiner} and
 * {@link SevereBugClearQuestMiner} classes.
 * 
 */
public class SevereBugMinerFactory extends MiningFactory {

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

		// Each severe-bug type gets its own miner, set up with the same connectors and parameters.
		// Unsupported types return null, so callers must check the result.
		switch (type) {
		case SEVERE_BUG_BUGZILLA_CSV_MINER:
			SevereBugBugzillaCsvMiner sbbm = new SevereBugBugzillaCsvMiner();
			sbbm.setConnectors(connectors);
			sbbm.setParameters(parameters);
			return sbbm;
		case SEVERE_BUG_BUGZILLA_MINER:
			SevereBugBugzillaMiner sdbm = new SevereBugBugzillaMiner();
			sdbm.setConnectors(connectors);
			sdbm.setParameters(parameters);
			return sdbm;
		case SEVERE_BUG_ISSUEZILA_MINER:
			SevereBugIssueZillaMiner sbm = new SevereBugIssueZillaMiner();
			sbm.setConnectors(connectors);
			sbm.setParameters(parameters);
			return sbm;
		case SEVERE_BUG_CLEARQUEST_MINER:
			SevereBugClearQuestMiner sbqqm = new SevereBugClearQuestMiner();
			sbqqm.setConnectors(connectors);
			sbqqm.setParameters(parameters);
			return sbqqm;
		default:
			return null;
		}

	}

	/**
	 * Method for creating the list of subprojects of a project.
	 * 
	 * @param project
	 *            name of the base project of the subprojects to be created.
	 * @return the subprojects of the given project, or an empty list
	 */
	public List<String> createSubProjectsList(String project) {

		// Starts empty, so any project other than the ArgoUML constant yields an empty list rather
		// than null.
		List<String> subprojects = new ArrayList<String>();

		// project must not be null, because equals is called on it. The match is case-sensitive
		// against the constant's value.
		if (project.equals(SevereBugIssueZillaConstants.ARGOUML.getValue())) {
			// Replaces the empty list with whatever list the ArgoUML constant supplies.
			subprojects = SevereBugIssueZillaConstants.ARGOUML
					.getArgoUmlSubProjects();
		}

		return subprojects;

	}

}
