/*
 * Stores and queries ExceptionalIssue entities through the Hibernate session in currentSession,
 * with the JDBC batch hooks left empty. Reads use HQL with uniqueResult, and writes go straight to
 * the session. Commit clears the session afterwards, and persistListOfReports saves a whole list
 * in one transaction, rolling it all back if any entity fails.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.ExceptionalIssue;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Transaction;

public class ExceptionalIssueDAO extends AbstractDAO<ExceptionalIssue> {

	@Override
	public void prepareBatchInsert() {

	}

	@Override
	public void addBatch(ExceptionalIssue obj) {

	}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public ExceptionalIssue load(Long id) {
		Query query = currentSession
				.createQuery("from  ExceptionalIssue e where e.id = :id");

		query.setParameter("id", id);
		// uniqueResult gives null when no row matches and throws if more than one does.
		return (ExceptionalIssue) query.uniqueResult();
	}

	
	public List<ExceptionalIssue> selectDistinctReports() {
		// DISTINCT_ROOT_ENTITY drops duplicate root entities from the result in memory.
		Criteria crit = currentSession
				.createCriteria(ExceptionalIssue.class).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);

		return crit.list();
	}
	
	@Override
	public void persist(ExceptionalIssue obj) {
		
		currentSession.persist(obj);
		
	}

	
	
	@Override
	public void update(ExceptionalIssue obj) {
		
		currentSession.update(obj);		
		
	}

	

	@Override
	public void remove(ExceptionalIssue obj) {
		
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
		// Clearing detaches every loaded entity, so later changes to them are no longer tracked.
		currentSession.clear();
			
	}
	
	public ExceptionalIssue searchByFullName(String nameProject) 
	{
		Query query = currentSession
				.createQuery("from  ExceptionalIssue e where e.repo = :name");

		query.setParameter("name", nameProject);
		System.out.println(" Nome:"+ nameProject );
		  // Returns null when no issue has this repo, while several matches make uniqueResult
		  // throw.
		  return (ExceptionalIssue) query.uniqueResult();
	}
	
	public void persistListOfReports(List<ExceptionalIssue> projs) throws Exception
	{
		System.out.println("Persisting a list of reports... ");
		int i=0;
		Transaction tx = null;
		
		try{
			tx = beginTransaction();
			
			
				// All entities share one transaction, so nothing is stored unless the whole list
				// succeeds.
				for (i = 0; i < projs.size(); i++) {
					ExceptionalIssue issue = projs.get(i);
					persist(issue);

				}
		
			commit(tx);
		}catch(Exception exc)
		{
			// tx stays null if beginning failed, and isActive avoids rolling back a finished
			// transaction.
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			System.out.println("[EXCECAO QUE OCORREU]" + exc.getStackTrace());
			// If commit itself failed, i equals the list size and null is printed instead of an
			// entry.
			System.out.println("[EXCECAO] Ocorreu exce\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdo ao persistir issue:" + (i < projs.size() ? projs.get(i) : null));
			System.out.println("[EXCECAO] do conjunto:");
			for (i = 0; i < projs.size(); i++) {
				ExceptionalIssue issue = projs.get(i);
				System.out.println("[report" + i+" ]" + issue);
			}
			throw exc;
		}
	}
}
