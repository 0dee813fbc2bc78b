/*
 * Provides data access for JiraIssue entities on the inherited currentSession, where each find
 * method restricts to one project and issueType "Bug", then narrows further by resolution or by
 * having linked exceptions. Resolution values come from JiraIssueResolution's getResolution, so
 * the HQL compares against the values held by those enum constants. Writes go through transactions
 * from beginTransaction and commit, which also clears the session, while countRegisters opens and
 * commits its own transaction.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.enums.JiraIssueResolution;
import br.ufrn.backhoe.repminer.model.JiraIssue;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class HibernateJiraIssueDao extends AbstractDAO<JiraIssue> {

	@Override
	public void prepareBatchInsert() {
		
	}
	
	@Override
	public void addBatch(JiraIssue jiraIssue) {
		
	}
	
	@Override
	public int[] executeBatch() {
		return null;
	}
	
	@Override
	public JiraIssue load(Long id) {
		Query query = currentSession.createQuery("from JiraIssue j where j.id = :id");
		query.setParameter("id", id);
		JiraIssue result = (JiraIssue) query.uniqueResult();
		return result;
	}

	@Override
	public void persist(JiraIssue obj) {
		currentSession.persist(obj);
	}

	@Override
	public void update(JiraIssue obj) {
		currentSession.update(obj);
	}

	@Override
	public void remove(JiraIssue obj) {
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
		// be called while another transaction on this session is open.
		transaction.begin();
		Criteria criteria = session.createCriteria(JiraIssue.class);
		criteria.setProjection(Projections.rowCount());
		criteria.add(Restrictions.eq("projectId", project));
		// rowCount returns one row holding the number of issues whose projectId equals project, 0
		// when none do.
		Long counter = (Long) criteria.list().get(0);
		transaction.commit();
		return counter;
	}
	
	public List<JiraIssue> findAllBugIssuesByProject(String project){
		Query query = currentSession.createQuery("from JiraIssue j where j.projectId = :project and j.issueType = :type");
		query.setParameter("project", project);
		query.setParameter("type", "Bug");
		return query.list();
	}
	
	public List<JiraIssue> findInvalidIssuesByProject(String project){
		// Bugs count as invalid here when resolved as INVALID, NOT_A_PROBLEM or REJECTED; a bug
		// with any other resolution is left out.
		Query query = currentSession.createQuery("from JiraIssue j where j.projectId = :project and j.issueType = :type and (j.resolution = :res1 or j.resolution = :res2 or j.resolution = :res3)");
		query.setParameter("project", project);
		query.setParameter("type", "Bug");
		query.setParameter("res1", JiraIssueResolution.INVALID.getResolution());
		query.setParameter("res2", JiraIssueResolution.NOT_A_PROBLEM.getResolution());
		query.setParameter("res3", JiraIssueResolution.REJECTED.getResolution());
		return query.list();
	}
	
	public List<JiraIssue> findDuplicateIssuesByProject(String project){
		// Only bugs whose resolution matches DUPLICATE or DUPLICATE_ISSUE are returned.
		Query query = currentSession.createQuery("from JiraIssue j where j.projectId = :project and j.issueType = :type and (j.resolution = :res1 or j.resolution = :res2)");
		query.setParameter("project", project);
		query.setParameter("type", "Bug");
		query.setParameter("res1", JiraIssueResolution.DUPLICATE.getResolution());
		query.setParameter("res2", JiraIssueResolution.DUPLICATE_ISSUE.getResolution());
		return query.list();
	}
	
	public List<JiraIssue> findIssuesCausedByExceptionByProject(String project){
		// The inner join keeps only bugs with at least one linked exception, and distinct stops a
		// bug with, say, three exceptions from appearing three times.
		Query query = currentSession.createQuery("select distinct j from JiraIssue j inner join j.exceptions where j.projectId = :project and j.issueType = :type");
		query.setParameter("project", project);
		query.setParameter("type", "Bug");
		return query.list();
	}
	
	private org.hibernate.Session getCurrentSession() {
		return currentSession;
	}
}
