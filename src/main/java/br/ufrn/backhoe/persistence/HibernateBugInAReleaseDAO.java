/*
 * Persists and queries BugInARelease records over the inherited Hibernate currentSession. Lookups
 * bind plain values to HQL like, so they act as exact matches unless the value itself holds % or
 * _. update flushes at once, while persist waits for the caller's transaction.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.BugInARelease;

import java.util.List;

import org.hibernate.Query;

public class HibernateBugInAReleaseDAO extends BugInAReleaseDAO {
	public HibernateBugInAReleaseDAO() {
	}

	public void prepareBatchInsert() {
		
	}

	public void addBatch(BugInARelease obj) {
		
	}

	public int[] executeBatch() {
		return null;
	}

	public BugInARelease load(Long id) {
		return null;
	}

	public void persist(BugInARelease obj) {
		currentSession.persist(obj);
	}

	public void update(BugInARelease obj) {
		currentSession.update(obj);
		// Flushing sends the UPDATE now, so mapping or constraint errors surface in this call
		// rather than at commit.
		currentSession.flush();
	}

	public void remove(BugInARelease obj) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BugInARelease> loadAll() {
		String hql = "from BugInARelease";
		Query query = currentSession.createQuery(hql);

		List<BugInARelease> bugs = query.list();

		return bugs;
	}

	@Override
	public BugInARelease loadByBugId(String bugId) {
		// Only rows whose product is "Platform" match. A single match is returned, and both zero
		// and several matches give null.
		String hql = "from BugInARelease b where b.bug_id like :bugId and b.product like :product";
		Query query = currentSession.createQuery(hql);
		query.setParameter("bugId", bugId);
		query.setParameter("product", "Platform");
		BugInARelease bug = null;
		List<BugInARelease> bugs = query.list();
		if (bugs.size() > 1)
			System.out.println("here");
		else if (bugs.size() == 1)
			bug = bugs.get(0);
		return bug;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BugInARelease> loadByProduct(String product) {
		String hql = "from BugInARelease bug where bug.product like :product";
		Query query = currentSession.createQuery(hql);
		query.setParameter("product", product);
		return query.list();
	}
}
