/*
 * Reads and writes model Exception entities through the inherited Hibernate currentSession, with
 * HQL lookups by id, by name and by owning issue id. Writes go to the session and reach the
 * database only when a transaction from beginTransaction is passed to commit, which also clears
 * the session.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Exception;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Transaction;

public class HibernateExceptionDAO extends AbstractDAO<Exception> {

	@Override
	public void prepareBatchInsert() {
		
	}
	
	@Override
	public void addBatch(Exception obj) {
		
	}
	
	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public Exception load(Long id) {
		Query query = currentSession.createQuery("from Exception e where e.id = :id");
		query.setParameter("id", id);
		// uniqueResult gives null when no row has this id and throws if more than one row matches.
		Exception result = (Exception) query.uniqueResult();
		return result;
	}

	@Override
	public void persist(Exception obj) {
		currentSession.persist(obj);
	}

	@Override
	public void update(Exception obj) {
		currentSession.update(obj);
	}

	@Override
	public void remove(Exception obj) {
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
		// Clearing after commit detaches every entity the session held, so objects loaded earlier
		// must go through update to be saved again.
		currentSession.clear();
	}

	/***
	 * returns an Exception given the full name (expression like "org.x.x")
	 * @param nameException
	 * @return
	 */
	public Exception searchByFullName(String nameException){
		Query query = currentSession.createQuery("from Exception e where e.name = :name");
		query.setParameter("name", nameException);
		Exception result = (Exception) query.uniqueResult();
		return result;
	}
	
	public List<Exception> findExceptionsPerIssue(Long id) {
		// The filter is on the ghtorrentissue_id property, so all exceptions linked to that issue
		// come back, or an empty list when none are.
		Query query = currentSession.createQuery("from Exception e where e.ghtorrentissue_id = :id");
		query.setParameter("id", id);
		return query.list();
	}
}
