/*
 * Maps WordOccurrence persistence onto direct calls to the inherited Hibernate session, with no
 * queries of its own.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.WordOccurrence;

public class HibernateWordOccurrenceDAO extends WordOccurrenceDAO {

	@Override
	public void prepareBatchInsert() {}

	@Override
	public void addBatch(WordOccurrence obj) {}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public WordOccurrence load(Long id) {
		// Session.load may hand back a lazy proxy; a nonexistent id fails only when that proxy is
		// first accessed.
		WordOccurrence rc = (WordOccurrence)currentSession.load(WordOccurrence.class, id);
		return rc;
	}

	@Override
	public void persist(WordOccurrence obj) {
		currentSession.persist(obj);
	}

	@Override
	public void update(WordOccurrence obj) {
		// No flush here, so the update is written at the next flush or commit.
		currentSession.update(obj);
	}

	@Override
	public void remove(WordOccurrence obj) {
		currentSession.delete(obj);
	}

}
