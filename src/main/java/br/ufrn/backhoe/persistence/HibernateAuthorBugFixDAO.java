/*
 * Saves AuthorBugFixes records by passing them to persist on the inherited Hibernate
 * currentSession. The insert is sent when the caller's transaction flushes or commits.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.AuthorBugFixes;

public class HibernateAuthorBugFixDAO extends AuthorBugFixDAO {

	@Override
	public void prepareBatchInsert() {

	}

	@Override
	public void addBatch(AuthorBugFixes obj) {

	}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public AuthorBugFixes load(Long id) {
		return null;
	}

	@Override
	public void persist(AuthorBugFixes obj) {
		currentSession.persist(obj);

	}

	@Override
	public void update(AuthorBugFixes obj) {

	}

	@Override
	public void remove(AuthorBugFixes obj) {

	}

}
