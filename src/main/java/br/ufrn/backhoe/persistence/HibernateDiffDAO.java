/*
 * Saves, loads and lists Diff entities over the inherited Hibernate currentSession. Callers open a
 * transaction with beginTransaction and pass the returned Transaction to commit.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Diff;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class HibernateDiffDAO extends DiffDAO
{

    public HibernateDiffDAO() {
	}

	@Override
    public Diff load(Long id) {
        Query query = currentSession.createQuery("from Diff c where c.id = :id");
        query.setParameter("id", id);
        Diff result = (Diff) query.uniqueResult();
        return result;
    }

    @Override
    public void persist(Diff obj) {
    	// saveOrUpdate inserts a Diff whose identifier marks it as unsaved and updates one that
    	// already has an id, so the same call serves both new and previously stored diffs.
    	currentSession.saveOrUpdate(obj);
    }

    @Override
    public void update(Diff obj) {
        currentSession.update(obj);
    }

    @Override
    public void remove(Diff obj) {
    	currentSession.delete(obj);
    }

    @SuppressWarnings("unchecked")
	@Override
	public List<Diff> getAllDiffs() {
		// Every Diff is loaded into one unordered list.
		List<Diff> diffs = currentSession
				.createQuery("from Diff")
				.list();
		
		return diffs;
	}

    private Session getCurrentSession(){
    	return currentSession;
	}

    @Override
    public void prepareBatchInsert() {
		
	}

	@Override
	public void addBatch(Diff obj) {
		
	}

	@Override
	public int[] executeBatch() {
		return null;
	}

	@Override
	public Transaction beginTransaction() {
		return getCurrentSession().beginTransaction();
	}

	@Override
	public void commit(Transaction transaction) {
		transaction.commit();
	}

}
