/*
 * Declares the abstract persistence contract for zombie-bug data: repository- and version-based
 * lookups returning strings or untyped row arrays, plus an insert.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.zombiebugs.model.ZombieBug;

import java.util.List;

public abstract class ZombieBugDAO extends AbstractDAO {
	
	public abstract List<String> getIssuesWithSeveralAffectedVersion(String repository);

	public abstract List<Object[]> getAffectedVersionDate(String repository, String version);
	
	public abstract List<Object[]> getReleaseOfProject(String repository);
	
	public abstract void insertZombieBug(ZombieBug zombieBug);
}
