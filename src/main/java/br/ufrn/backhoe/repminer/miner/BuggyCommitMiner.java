package br.ufrn.backhoe.repminer.miner;

/**
 * Base of the miners of buggy commits: each subclass finds the fixing commits of a repository,
 * diffs them against their previous revisions and blames the changed lines, with the parameters
 * and connectors the caller gives. The base itself mines nothing.
 */
public class BuggyCommitMiner extends Miner {

	/**
	 * The buggy-commit miners accept any parameter map; a missing key surfaces when it is read.
	 */
	@Override
	public void validateParameter() throws Exception {
	}

	@Override
	public void performSetup() throws Exception {
	}

	@Override
	public void performMining() throws Exception {
	}
}
