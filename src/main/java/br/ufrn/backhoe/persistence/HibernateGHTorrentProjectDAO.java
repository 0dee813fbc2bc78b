/*
 * Stores and reads GHTorrentProject entities on the inherited currentSession. The two bulk methods
 * differ in transaction scope: persistIssuesPerProject_PerBlocks commits 100 projects per
 * transaction, while persistProjects commits each project alone and rolls back and moves on when
 * one fails. Both go through this class's persist, which prints and swallows its own errors, so
 * failures reaching their catch blocks mostly come from commit. Every commit clears the session.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.GHTorrentProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Transaction;

public class HibernateGHTorrentProjectDAO extends AbstractDAO<GHTorrentProject>{

	@Override
	public void prepareBatchInsert() {
		
	}
	
	@Override
	public void addBatch(GHTorrentProject obj) {
		
	}
	
	@Override
	public int[] executeBatch() {
		return null;
	}
	@Override
	public GHTorrentProject load(Long id) {
		Query query = currentSession.createQuery("from GHTorrentProject e where e.id = :id");
		query.setParameter("id", id);
		GHTorrentProject result = (GHTorrentProject) query.uniqueResult();
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public TreeSet<GHTorrentProject> selectDistinctProjects(){
		// DISTINCT_ROOT_ENTITY removes repeated instances of the same root entity from the result
		// list in memory.
		Criteria crit =  currentSession.createCriteria(GHTorrentProject.class).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY);
		List<GHTorrentProject> claz = crit.list();
		Iterator<GHTorrentProject> iterator = claz.iterator();
		GHTorrentProject pro = null;
		// TreeSet sorts by natural ordering, so GHTorrentProject must be Comparable, and projects
		// that compare as equal keep only one entry.
		TreeSet<GHTorrentProject> setpro = new TreeSet<GHTorrentProject>(claz);
		return setpro; 
	}
	
	@Override
	public void persist(GHTorrentProject obj) {
		try {
			currentSession.persist(obj);
		} catch (Exception exc) {
			System.out.println("[ERROR] "+obj);
			exc.printStackTrace();
		}
	}

	@Override
	public void update(GHTorrentProject obj) {
		currentSession.update(obj);
	}

	@Override
	public void remove(GHTorrentProject obj) {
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
	 * returns a GHTorrentProject given the full name
	 * @param nameProject
	 * @return
	 */
	public GHTorrentProject searchByFullName(String nameProject){
		Query query = currentSession.createQuery("from GHTorrentProject e where e.name = :name");
		query.setParameter("name", nameProject);
		System.out.println(" Nome:"+nameProject);
		GHTorrentProject result = (GHTorrentProject) query.uniqueResult();
		return result;
	}
	
	/***
	 * Persist the projects in the given collection by blocks of
	 *  100 projects, one transaction per block
	 * @param collection
	 */
	public void persistIssuesPerProject_PerBlocks(
			Collection<GHTorrentProject> collection) throws Exception {
		System.out.println("Persisting Issues per project... ");
		Transaction tx = null;
		List<GHTorrentProject> list = new ArrayList<GHTorrentProject>(collection);
		int i = 0;
		
		try {
			//Do the insertion on blocks
			int from = 0;
			int to = 100;
			// Blocks are half-open ranges: for 250 projects the loop runs 0..99, 100..199 and
			// 200..249, the size check in the inner loop ending the last block early.
			while(from<collection.size()) {
				tx = beginTransaction();
				for (i=from; (i<to && i<collection.size()); i++) {
					GHTorrentProject issue = list.get(i);
					persist(issue);
				}
				System.out.println("Persisting Issues per project... from: " + from + "  to: " + to  );
				commit(tx);
				//at the end, updates from and to
				from = to;
				to = from + 100;					
			}
			
		} catch(Exception exc) {
			exc.printStackTrace();
			throw exc;
		}
		
	}
	
	/***
	 * This method just persist all GHT projects analyzed (persist per project).
	 * @param collection
	 */
	public void persistProjects(Collection<GHTorrentProject> collection){
		System.out.println("Persisting Issues per project... ");
		List<GHTorrentProject> list = new ArrayList<GHTorrentProject>(collection);
		for (int i=0; i<collection.size(); i++) {
			Transaction tx = null;
			try {
				GHTorrentProject issue = list.get(i);
				tx = beginTransaction();
				persist(issue);
				commit(tx);		
			} catch(Exception exc) {
				exc.printStackTrace();
				// tx is null when the failure came before beginTransaction returned, and the
				// isActive check skips rollback of a transaction no longer open; clearing drops
				// the failed project so the next iteration starts with an empty session.
				if (tx != null && tx.isActive()) {
					tx.rollback();
				}
				currentSession.clear();
			}
		}
	}
}
