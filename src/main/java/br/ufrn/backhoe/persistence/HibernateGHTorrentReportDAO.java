/*
 * Handles GHTorrentReport entities on the inherited currentSession: lookup by id or name, a
 * distinct listing of all reports and a single-transaction bulk save. persistListOfReports ties
 * these together by opening one transaction with beginTransaction, calling persist for each report
 * and ending with commit, which also clears the session.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.GHTorrentReport;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Transaction;

public class HibernateGHTorrentReportDAO extends AbstractDAO<GHTorrentReport>{

	@Override
	public void prepareBatchInsert() {
		
	}
	
	@Override
	public void addBatch(GHTorrentReport obj) {
		
	}
	
	@Override
	public int[] executeBatch() {
		return null;
	}
	@Override
	public GHTorrentReport load(Long id) {
		Query query = currentSession.createQuery("from GHTorrentReport e where e.id = :id");
		query.setParameter("id", id);
                GHTorrentReport result = (GHTorrentReport) query.uniqueResult();
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public List<GHTorrentReport> selectDistinctReports(){
		// With no restriction the criteria selects every report; DISTINCT_ROOT_ENTITY drops
		// repeated instances of the same entity from the list.
		Criteria crit =  currentSession.createCriteria(GHTorrentReport.class).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<GHTorrentReport> claz = crit.list();
		return claz; 
	}
	
	@Override
	public void persist(GHTorrentReport obj) {
		currentSession.persist(obj);
	}

	@Override
	public void update(GHTorrentReport obj) {
		currentSession.update(obj);
	}

	@Override
	public void remove(GHTorrentReport obj) {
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
		currentSession.clear();
	}

	/***
	 * returns an GHTorrentReport given the full name
	 * @param nameProject
	 * @return
	 */
	public GHTorrentReport searchByFullName(String nameProject){
		Query query = currentSession.createQuery("from GHTorrentReport e where e.name = :name");
		query.setParameter("name", nameProject);
		System.out.println(" Nome:"+nameProject);
		// uniqueResult returns null when no report has that name and throws when several do.
		GHTorrentReport result = (GHTorrentReport) query.uniqueResult();
		return result;
	}
	
	/***
	 * Persist the list of report in the given List in a single transaction
	 * @param projs
	 */
	public void persistListOfReports(List<GHTorrentReport> projs) throws Exception {
		System.out.println("Persisting a list of reports... ");
		Transaction tx = null;

		int i = 0;
		
		try {
			// All reports share one transaction, so a single failing report leaves none from this
			// call stored after the rollback below.
			tx = beginTransaction();
			for (i=0; (i<projs.size()); i++) {
				GHTorrentReport issue = projs.get(i);
				persist(issue);
			}
			commit(tx);
		} catch(Exception exc) {
			System.out.println("[EXCECAO QUE OCORREU]" + exc.getStackTrace());
			// i stops at the failing report's index inside the loop; when the failure is in
			// commit, i equals the list size and null is printed instead.
			System.out.println("[EXCECAO] Ocorreu exceï¿½ï¿½o ao persistir issue:" + (i < projs.size() ? projs.get(i) : null));
			System.out.println("[EXCECAO] do conjunto:");
			for (i=0; (i<projs.size()); i++) {
				GHTorrentReport issue = projs.get(i);
				System.out.println("[report"+i +" ]"  +issue);
			}
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw exc;
		}
		
	}
	
}
