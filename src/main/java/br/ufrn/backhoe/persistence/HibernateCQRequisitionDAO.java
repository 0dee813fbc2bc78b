/*
 * Stores and looks up CQRequisition entities over the inherited Hibernate currentSession. persist,
 * update and remove each commit the session's current transaction right away and then call begin
 * on it again. A transaction must therefore already be open before any of them is called, and each
 * change is saved separately from the next. Lookups go by id, by exact header, or by a
 * case-insensitive header fragment.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.CQRequisition;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Transaction;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.MatchMode;

public class HibernateCQRequisitionDAO extends CQRequisitionDAO {

	public HibernateCQRequisitionDAO() {
		super();
	}

	public CQRequisition load(Long id) {
		Query query = currentSession.createQuery("from CQRequisition cq where cq.id = :id");
		query.setParameter("id", id);
		CQRequisition result = (CQRequisition) query.uniqueResult();
		return result;
	}

	public void persist(CQRequisition obj) {
		currentSession.persist(obj);
		// Committing here writes this object immediately, and the begin that follows leaves the
		// session in a begun transaction for the next call.
		currentSession.getTransaction().commit();
		currentSession.getTransaction().begin();
	}

	public void update(CQRequisition obj) {
		currentSession.update(obj);
		currentSession.flush();
		currentSession.getTransaction().commit();
		currentSession.getTransaction().begin();
	}

	public void remove(CQRequisition obj) {
		currentSession.delete(obj);
		currentSession.flush();
		currentSession.getTransaction().commit();
		currentSession.getTransaction().begin();
	}

	public CQRequisition loadByHeader(String header) {
		Query query = currentSession.createQuery("from CQRequisition cq where cq.header like :header");
		query.setParameter("header", header);
		// uniqueResult throws if more than one requisition has this header and gives null when
		// none does.
		CQRequisition result = (CQRequisition) query.uniqueResult();
		return result;
	}

	@SuppressWarnings("unchecked")
	public List<CQRequisition> loadByHeaderNumber(String header) {
		Criteria criteria = currentSession.createCriteria(CQRequisition.class);
		// ilike with MatchMode.ANYWHERE wraps the value in %, so "12" matches a header such as
		// "req-120" regardless of case.
		criteria.add( Expression.ilike("header", header, MatchMode.ANYWHERE) );
		List<CQRequisition> result = criteria.list();
	
		
		return result;
	}

	public List<CQRequisition> loadAllRequisitions() {
		Query query = currentSession
				.createQuery("from CQRequisition cq");
		return query.list();
	}

	public void prepareBatchInsert() {
		
	}

	public void addBatch(CQRequisition obj) {
		
	}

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

}
