/*
 * Reads and writes BugzillaIssue entities over the inherited Hibernate currentSession and answers
 * per-project queries that split issues by resolution. Writes join the transaction the caller
 * opened with beginTransaction. commit both commits and clears the session, so every entity loaded
 * before it becomes detached and needs update to be saved again. countRegisters is the one method
 * that begins and commits a transaction of its own.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.enums.BugzillaIssueResolution;
import br.ufrn.backhoe.repminer.model.BugzillaIssue;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class HibernateBugzillaIssueDAO extends AbstractDAO<BugzillaIssue> {

	public HibernateBugzillaIssueDAO() {
		super();
	}

	public void prepareBatchInsert() {

	}

	public void addBatch(BugzillaIssue obj) {

	}

	public int[] executeBatch() {
		return null;
	}

	public BugzillaIssue load(Long id) {
		Query query = currentSession.createQuery("from BugzillaIssue b where b.id = :id");
		query.setParameter("id", id);
		BugzillaIssue result = (BugzillaIssue) query.uniqueResult();
		return result;
	}

	public void persist(BugzillaIssue obj) {
		currentSession.persist(obj);
	}

	public void update(BugzillaIssue obj) {
		currentSession.update(obj);
	}

	public void remove(BugzillaIssue obj) {
		currentSession.delete(obj);
	}

	@Override
	public Transaction beginTransaction() {
		Transaction tx= currentSession.beginTransaction();
		return tx;
	}

	@Override
	public void commit(Transaction transaction) {
		transaction.commit();
		// Clearing empties the session's first-level cache, so objects saved or loaded so far are
		// no longer tracked and the memory they hold can be reclaimed.
		currentSession.clear();
	}

	public Long countRegisters(String project) {
		Session session = currentSession;
		Transaction transaction = session.getTransaction();
		transaction.begin();
		Criteria criteria = session.createCriteria(BugzillaIssue.class);
		// The row-count projection makes the query return a single number instead of entities,
		// which is cast to Long below.
		criteria.setProjection(Projections.rowCount());
		criteria.add(Restrictions.eq("product", project));
		Long counter = new Long(0);
		List l = null;
		try {
			l = criteria.list();
		} catch (Throwable exc) {
			// Any failure while listing rolls the transaction back and is rethrown unchecked, so
			// the commit below runs only after a successful count.
			transaction.rollback();
			throw new RuntimeException(exc);
		}
		// With no result the count stays 0.
		if (l != null && l.size() > 0)
			counter = (Long) l.get(0);
		transaction.commit();
		return counter;
	}

	public List<BugzillaIssue> findValidIssuesByProject(String project) {

		// Issues whose resolution is null also drop out, since SQL != never holds against null.
		// Duplicate and invalid issues are excluded by their resolution values.
		final Query query = currentSession
				.createQuery("from BugzillaIssue b where b.product = :product and b.resolution != :res1 and b.resolution != :res2");
		query.setParameter("product", project);
		query.setParameter("res1", BugzillaIssueResolution.DUPLICATE.getResolution());
		query.setParameter("res2", BugzillaIssueResolution.INVALID.getResolution());
		return query.list();

	}

	public List<BugzillaIssue> findIssuesCausedByExceptionByProject(String project) {

		// The inner join keeps only issues with at least one exception. distinct returns an issue
		// once even when it has, say, three exceptions.
		final Query query = currentSession
				.createQuery("select distinct b from BugzillaIssue b inner join b.exceptions where b.product = :product");
		query.setParameter("product", project);

		return query.list();
	}

	public List<BugzillaIssue> findAllBugIssuesByProject(String project) {

		final Query query = currentSession.createQuery("from BugzillaIssue b where b.product = :product");
		query.setParameter("product", project);

		return query.list();

	}

	public List<BugzillaIssue> findInvalidIssuesByProject(String project) {

		final Query query = currentSession
				.createQuery("from BugzillaIssue b where b.product = :product and b.resolution = :res1");
		query.setParameter("product", project);
		query.setParameter("res1", BugzillaIssueResolution.INVALID.getResolution());

		return query.list();

	}

	public List<BugzillaIssue> findDuplicateIssuesByProject(String project) {

		final Query query = currentSession
				.createQuery("from BugzillaIssue b where b.product = :product and b.resolution = :res1");
		query.setParameter("product", project);
		query.setParameter("res1", BugzillaIssueResolution.DUPLICATE.getResolution());

		return query.list();

	}

}
