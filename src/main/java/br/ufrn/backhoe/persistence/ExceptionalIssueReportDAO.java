/*
 * Stores and queries ExceptionalIssueReport entities through the Hibernate session in
 * currentSession, with the JDBC batch hooks left empty. Reads use HQL keyed by id or repo. persist
 * merges, so detached reports are copied into the session. persistAndCommit saves a report only
 * when its repo is not yet stored, and persistListOfReports saves a list in one transaction,
 * rolling back and logging on failure.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.ExceptionalIssueReport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Transaction;

public class ExceptionalIssueReportDAO extends AbstractDAO<ExceptionalIssueReport> {

	
	@Override
	public void prepareBatchInsert() {
		
	}

	@Override
	public void addBatch(ExceptionalIssueReport obj) {
		
	}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public ExceptionalIssueReport load(Long id) {
		Query query = currentSession
				.createQuery("from ExceptionalIssueReport e where e.id = :id");

		query.setParameter("id", id);
		return (ExceptionalIssueReport) query.uniqueResult();
	}
	
	public boolean exists(String repo)
	{
		Query query = currentSession
				.createQuery("from ExceptionalIssueReport e where e.repo = :repo");

		query.setParameter("repo", repo);
		// exists and searchByFullName run the same repo query, and uniqueResult throws if several
		// reports share the repo.
		ExceptionalIssueReport result =  (ExceptionalIssueReport) query.uniqueResult();
		
		if(result!=null)
			return true;
		
		return false;
	}
	
	public List<ExceptionalIssueReport> selectDistinctReports() {
		Criteria crit = currentSession
				.createCriteria(ExceptionalIssueReport.class).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

		return crit.list();
	}
	
	public void persistAndCommit(ExceptionalIssueReport obj)
	{
		Transaction tx = beginTransaction();
		try {
			// Skips the write when the repo is already stored, so this path never adds a second
			// report for that repo.
			if (searchByFullName(obj.getRepo()) == null)
				currentSession.merge(obj);
			commit(tx);
		} catch (RuntimeException e) {
			// Only RuntimeException is caught, which covers Hibernate's unchecked exceptions, and
			// the rollback runs before rethrowing.
			if (tx.isActive())
				tx.rollback();
			throw e;
		}
	}
	
	@Override
	public void persist(ExceptionalIssueReport obj) {
		System.out.println("Will Persist....");
	    // merge copies obj's state onto a managed instance, while obj itself stays unmanaged.
	    currentSession.merge(obj);
		
		System.out.println("Persisted....");
		
	}

	@Override
	public void update(ExceptionalIssueReport obj) {
		currentSession.update(obj);		
		
	}

	

	@Override
	public void remove(ExceptionalIssueReport obj) {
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
		// Clearing detaches every loaded report, so the session does not keep growing across
		// transactions.
		currentSession.clear();
			
	}
	
	public ExceptionalIssueReport searchByFullName(String nameProject) 
	{
		Query query = currentSession
				.createQuery("from ExceptionalIssueReport e where e.repo = :name");

		query.setParameter("name", nameProject);
		System.out.println(" Nome:"+ nameProject );
		  return (ExceptionalIssueReport) query.uniqueResult();
	}
	
	public void persistListOfReports(List<ExceptionalIssueReport> report) throws Exception
	{
		System.out.println("Persisting a list of reports... ");
		int i=0;
		Transaction tx = null;
		
		try{
			tx = beginTransaction();
			
			
				// Every merge shares one transaction, so a failure on any report undoes the
				// earlier ones too.
				for (i = 0; i < report.size(); i++) {
					ExceptionalIssueReport issue = report.get(i);
					persist(issue);

				}
		
			commit(tx);
		}catch(Exception exc)
		{
			if (tx != null && tx.isActive())
				tx.rollback();
			System.out.println("[EXCECAO QUE OCORREU]" + exc.getStackTrace());
			// i marks the report that failed, and when commit failed, i equals the size and null
			// is printed.
			System.out.println("[EXCECAO] Ocorreu exce\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo ao persistir issue:" + (i < report.size() ? report.get(i) : null));
			System.out.println("[EXCECAO] do conjunto:");
			for (i = 0; i < report.size(); i++) {
				ExceptionalIssueReport issue = report.get(i);
				System.out.println("[report" + i+" ]" + issue);
			}
			throw exc;
		}
	}
	
}
