/*
 * Hibernate-backed data access for MercurialCommit entities, running HQL queries and session calls
 * on the currentSession inherited from the DAO base classes. The change-set and revision lookups
 * each use uniqueResult, so each returns null when nothing matches and throws when more than one
 * commit matches.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.MercurialCommit;

import java.util.Collection;

import org.hibernate.Query;

public class HibernateMercurialCommitDAO extends MercurialCommitDAO {


	@Override
	public Collection<MercurialCommit> loadAll() {
		String hql = "from MercurialCommit mc";
		Query query = currentSession.createQuery(hql);
		Collection<MercurialCommit> commits = query.list();
		return commits;
	}

	public void prepareBatchInsert() {}

	public void addBatch(MercurialCommit obj) {}

	public int[] executeBatch() {
		return null;
	}

	/**
	 * Session.load may return an uninitialized proxy without reading the database, so an id that
	 * does not exist fails with ObjectNotFoundException only when the proxy is first used.
	 */
	public MercurialCommit load(Long id) {
		MercurialCommit commit = (MercurialCommit)currentSession.load(MercurialCommit.class, id);
		return commit;
	}

	public void persist(MercurialCommit obj) {
		currentSession.persist(obj);
	}

	/**
	 * The flush sends the UPDATE to the database right away instead of waiting for the transaction
	 * to commit.
	 */
	public void update(MercurialCommit obj) {
		currentSession.update(obj);
		currentSession.flush();
	}

	/**
	 * The flush issues the DELETE immediately, so later native SQL on the same connection no
	 * longer sees the row.
	 */
	public void remove(MercurialCommit obj) {
		currentSession.delete(obj);
		currentSession.flush();
	}

	@Override
	public MercurialCommit loadCommitFromChangeSet(String changeSet) {
		String hql = "from MercurialCommit where changeSet like :changeSet";
		Query query = currentSession.createQuery(hql);
		query.setParameter("changeSet", new StringBuilder("%").append(changeSet).append("%").toString());
		MercurialCommit mc = (MercurialCommit) query.uniqueResult();
		return mc;
	}

	@Override
	public MercurialCommit loadCommitFromRevision(String revision) {
		String hql = "from MercurialCommit where revision like :revision";
		Query query = currentSession.createQuery(hql);
		query.setParameter("revision", revision);
		MercurialCommit mc = (MercurialCommit) query.uniqueResult();
		return mc;
	}

}
