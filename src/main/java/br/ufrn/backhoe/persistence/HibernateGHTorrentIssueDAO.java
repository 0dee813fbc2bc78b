/*
 * Provides data access for GHTorrentIssue entities on the inherited currentSession: load by id,
 * listing by repository and a per-repository row count, plus write methods that work inside
 * transactions from beginTransaction and commit. The transaction methods and countRegisters reach
 * the session through the private getCurrentSession accessor, which returns the same field the
 * other methods use directly.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.GHTorrentIssue;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class HibernateGHTorrentIssueDAO extends AbstractDAO<GHTorrentIssue> {

	@Override
	public void prepareBatchInsert() {
		
	}
	
	@Override
	public void addBatch(GHTorrentIssue obj) {
		
	}
	
	@Override
	public int[] executeBatch() {
		return null;
	}
	
	@Override
	public GHTorrentIssue load(Long id) {
		Query query = currentSession.createQuery("from GHTorrentIssue j where j.id = :id");
		query.setParameter("id", id);
		GHTorrentIssue result = (GHTorrentIssue) query.uniqueResult();
		return result;
	}

	@Override
	public void persist(GHTorrentIssue obj) {
		currentSession.persist(obj);
	}

	@Override
	public void update(GHTorrentIssue obj) {
		currentSession.update(obj);
	}

	@Override
	public void remove(GHTorrentIssue obj) {
		currentSession.delete(obj);
	}
	
	@Override
	public Transaction beginTransaction() {
		Transaction tx = getCurrentSession().beginTransaction();
		return tx;
	}
	
	@Override
	public void commit(Transaction transaction) {
		transaction.commit();
		getCurrentSession().clear();
	}
	
	/***
	 * This method counts the number of registers per project
	 * @param project
	 * @return
	 */
	public Long countRegisters(String project) {
		org.hibernate.Session session  = getCurrentSession();
		Transaction transaction = session.getTransaction();
		// Because begin works on the session's single current transaction, countRegisters must not
		// be called while another transaction on this session is open; the commit below ends it
		// without clearing the session.
		transaction.begin();
		Criteria criteria = session.createCriteria(GHTorrentIssue.class);
		criteria.setProjection(Projections.rowCount());
		criteria.add(Restrictions.eq("repo", project));
		// The rowCount projection yields a single row holding the match count, so element 0 is the
		// count, which is 0 when no issue has that repo.
		Long counter = (Long) criteria.list().get(0);
		transaction.commit();
		return counter;
	}
	
	public List<GHTorrentIssue> findIssuesPerProject (String project){
		// A null or empty project returns a new empty list without querying the database.
		if(project==null || project.equals("")){
			return new ArrayList<GHTorrentIssue>();
		}
		System.out.println("Finding Issues:" + project);
		Query query = currentSession.createQuery("from GHTorrentIssue j where j.repo = :project");
		query.setParameter("project", project);
		return query.list();
	}
	
	private org.hibernate.Session getCurrentSession() {
		return currentSession;
	}
}
