/*
 * Saves, loads and lists DiffChild entities over the inherited Hibernate currentSession, with
 * beginTransaction and commit bracketing the writes.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.DiffChild;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Transaction;

public class HibernateDiffChildDAO extends DiffChildDAO {

	public HibernateDiffChildDAO() {
	}

	public DiffChild load(Long id) {
		Query query = currentSession.createQuery("from DiffChild c where c.id = :id");
		query.setParameter("id", id);
		DiffChild result = (DiffChild) query.uniqueResult();
		return result;
	}

	public void persist(DiffChild obj) {
		// saveOrUpdate inserts a new DiffChild or updates an existing one, depending on whether
		// its identifier marks it as unsaved. Calling persist twice on the same object in one
		// session therefore does not insert it twice.
		currentSession.saveOrUpdate(obj);
	}

	public void update(DiffChild obj) {
		currentSession.update(obj);
	}

	public void remove(DiffChild obj) {
		currentSession.delete(obj);
	}

	@Override
	public void prepareBatchInsert() {
		
	}

	@Override
	public void addBatch(DiffChild obj) {
		
	}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public Transaction beginTransaction() {
		return currentSession.beginTransaction();
	}

	@Override
	public void commit(Transaction transaction) {
		transaction.commit();
	}

	@Override
	public List<DiffChild> loadAllDiffChildren() {
		String	hql = "from DiffChild";
			Query query = currentSession.createQuery(hql);
			
			// Returns all rows unordered.
			List<DiffChild> children = query.list();
			
			return children;
	}
}
