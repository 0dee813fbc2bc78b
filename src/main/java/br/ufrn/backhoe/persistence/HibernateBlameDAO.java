/*
 * Loads, saves and lists Blame entities with HQL over the inherited Hibernate currentSession.
 * Callers open a transaction with beginTransaction, make their persist, update or remove calls,
 * then pass the same Transaction to commit, which writes the pending changes to the database.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Blame;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class HibernateBlameDAO extends BlameDAO
{

    public HibernateBlameDAO() {
        super();
    }

    @Override
    public Blame load(Long id) {
        Query query = currentSession.createQuery("from Blame c where c.id = :id");
        query.setParameter("id", id);
        // uniqueResult gives null when no Blame has this id.
        Blame result = (Blame) query.uniqueResult();
        return result;
    }

    @Override
    public void persist(Blame obj) {
        currentSession.persist(obj);
    }

    @Override
    public void update(Blame obj) {
        // update reattaches a detached Blame and throws if the session already holds another
        // instance with the same id.
        currentSession.update(obj);
    }

    @Override
    public void remove(Blame obj) {
        currentSession.delete(obj);
    }

    private Session getCurrentSession() {
        return currentSession;
    }


    @Override
    public void prepareBatchInsert() {
    }

    @Override
    public void addBatch(Blame obj) {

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

    @SuppressWarnings("unchecked")
	@Override
	public List<Blame> getAllBlames() {
		Query query = currentSession.createQuery("from Blame b");
		List<Blame> blames = query.list();
		return blames;
	}
}
