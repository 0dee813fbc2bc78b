/*
 * Writes CodeContribution entities through the inherited Hibernate currentSession. update and
 * remove flush at once, so their SQL runs inside the call, while persist waits for the caller's
 * flush or commit.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.CodeContribution;

public class HibernateCodeContributionDAO extends CodeContributionDAO {

	@Override
	public void prepareBatchInsert() {

	}

	@Override
	public void addBatch(CodeContribution obj) {

	}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public CodeContribution load(Long id) {
		return null;
	}

	@Override
	public void persist(CodeContribution obj) {
		currentSession.persist(obj);
	}

	@Override
	public void update(CodeContribution obj) {
		currentSession.update(obj);
		currentSession.flush();
	}

	@Override
	public void remove(CodeContribution obj) {
		currentSession.delete(obj);
		currentSession.flush();
	}

	
}
