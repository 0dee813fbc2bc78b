/*
 * Saves and reads ComplexCommit entities over the inherited Hibernate currentSession.
 * AuthorTotalCommitSize objects are persisted through the same session, so both kinds of rows can
 * be written in one transaction. Callers open that transaction with beginTransaction and end it by
 * passing the returned Transaction to commit.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.AuthorTotalCommitSize;
import br.ufrn.backhoe.repminer.model.ComplexCommit;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class HibernateComplexCommitDAO extends ComplexCommitDAO {

	public HibernateComplexCommitDAO() {
	}

	public ComplexCommit load(Long id) {
		Query query = currentSession.createQuery("from ComplexCommit cc where cc.id = :id");
		query.setParameter("id", id);
		ComplexCommit result = (ComplexCommit) query.uniqueResult();
		return result;
	}

	public void persist(ComplexCommit obj) {
		currentSession.persist(obj);
	}
	
	@Override
	public void persistAuthorTotalCommitSize(AuthorTotalCommitSize obj) {
		// Uses the same session as the other writes, so these rows commit together with
		// ComplexCommit changes in the caller's transaction.
		currentSession.persist(obj);
	}

	public void update(ComplexCommit obj) {
		currentSession.update(obj);
	}

	public void remove(ComplexCommit obj) {
		currentSession.delete(obj);
	}

	private Session getCurrentSession() {
		return currentSession;
	}

	public List<ComplexCommit> loadAllComplexCommits(){
		Query query = currentSession.createQuery("from ComplexCommit cc ");
		// Loads every ComplexCommit at once, unordered.
		List<ComplexCommit> result = query.list();
		return result;
	}

	public void prepareBatchInsert() {
		
	}

	public void addBatch(ComplexCommit obj) {
		
	}

	public int[] executeBatch() {
		return null;
	}

	public Transaction beginTransaction() {
		return getCurrentSession().beginTransaction();
	}

	public void commit(Transaction transaction) {
		transaction.commit();
	}
}
