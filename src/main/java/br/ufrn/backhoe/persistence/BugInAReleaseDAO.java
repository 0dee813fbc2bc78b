/*
 * Declares abstract lookups of BugInARelease records: all of them, one by bug id, or those of a
 * product.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugInARelease;

import java.util.List;

public abstract class BugInAReleaseDAO extends AbstractDAO<BugInARelease> {
	
	public abstract List<BugInARelease> loadAll();
	public abstract BugInARelease loadByBugId(String id);
	public abstract List<BugInARelease> loadByProduct(String product);
	

}
