/*
 * Hibernate DAO for MinedException entities using the inherited session, with lookups by id, by
 * exact name and by issue id. Commit also clears the session, so entities loaded before a commit
 * are detached afterwards and must be reloaded or merged.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.MinedException;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Transaction;

public class MinedExceptionDAO extends AbstractDAO<MinedException> {

	@Override
	public void prepareBatchInsert() {}

	@Override
	public void addBatch(MinedException obj) {}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public MinedException load(Long id) {
		// An HQL query is used here rather than Session.load, so a missing id yields null instead
		// of a proxy.
		Query query = currentSession.createQuery("from MinedException e where e.id = :id");
		query.setParameter("id", id);
		MinedException result = (MinedException) query.uniqueResult();
		return result;
	}

	/**
	 * merge copies the object's state onto a managed instance and leaves the argument itself
	 * unmanaged. It also accepts detached objects, such as those left behind after commit clears
	 * the session.
	 */
	@Override
	public void persist(MinedException obj) {
		currentSession.merge(obj);
	}

	@Override
	public void update(MinedException obj) {
		currentSession.update(obj);
	}

	@Override
	public void remove(MinedException obj) {
		currentSession.delete(obj);
	}

	@Override
	public Transaction beginTransaction() {
		Transaction tx = currentSession.beginTransaction();
		return tx;
	}

	@Override
	public void commit(Transaction transaction) {
		transaction.commit();
		// Clearing empties the first-level cache, so managed entities do not pile up across
		// successive transactions.
		currentSession.clear();
	}

	public MinedException searchByFullName(String nameMinedException) {
		// Exact name match; uniqueResult returns null if none match and throws if several share
		// the name.
		Query query = currentSession.createQuery("from MinedException e where e.name = :name");
		query.setParameter("name", nameMinedException);
		MinedException result = (MinedException) query.uniqueResult();
		return result;
	}
	
	public List<MinedException> findMinedExceptionsPerIssue(Long id) {
		Query query = currentSession.createQuery("from MinedException e where e.ghtorrentissue_id = :id");
		query.setParameter("id", id);
		return query.list();
	}

}
