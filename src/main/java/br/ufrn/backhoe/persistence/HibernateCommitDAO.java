/*
 * Loads, saves and queries Commit entities over the inherited Hibernate currentSession, mostly
 * keyed by revision number. Callers wrap writes between beginTransaction and commit.
 * loadExistingRevisions and getMaxRevisionPersisted show which revisions are already stored.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Commit;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class HibernateCommitDAO extends CommitDAO {

	public HibernateCommitDAO() {
	}

	public Commit load(Long id) {
		Query query = currentSession.createQuery("from Commit c where c.id = :id");
		query.setParameter("id", id);
		Commit result = (Commit) query.uniqueResult();
		return result;
	}

	public void persist(Commit obj) {
		currentSession.persist(obj);
	}

	public void update(Commit obj) {
		currentSession.update(obj);
	}

	public void remove(Commit obj) {
		currentSession.delete(obj);
	}

	public List<Commit> getAllCommits() {
		List<Commit> commits = currentSession
				.createQuery("from Commit").list();
		
		return commits;
	}

	private Session getCurrentSession() {
		return currentSession;
	}

	public Commit getCommitPerRevision(Long revision) {
		Query query = currentSession
				.createQuery("from Commit c where c.revision = :revision");
		query.setParameter("revision", revision);

		// uniqueResult throws if two commits share this revision and gives null if none has it.
		Commit commit = (Commit) query.uniqueResult();

		return commit;
	}

	@Override
	public List<Commit> getAllFixingCommits() {
		Query query = currentSession
				.createQuery("from Commit c where c.fix = :value");
		query.setParameter("value", true);
		
		List<Commit> commits = query.list();
		
		return commits;
	}

	@Override
	public List<Long> loadExistingRevisions() {
		// Selecting only the revision column returns plain Long values rather than whole Commit
		// objects.
		Query query = currentSession.createQuery("select revision from Commit c");

		List<Long> revisions = query.list();

		return revisions;

	}

	@Override
	public List<Long> loadExistingRevisions(Long startRev) {
		// The bound is strict: with stored revisions 5, 6 and 7 and startRev 6, only 7 is
		// returned.
		Query query = currentSession
				.createQuery("select revision from Commit c where c.revision > :startRev");
		query.setParameter("startRev", startRev);

		List<Long> revisions = query.list();

		return revisions;
	}

	@Override
	public Long getMaxRevisionPersisted() {
		Query query = currentSession.createQuery("select max(revision) from Commit c");

		// max over an empty table yields null, so callers get null rather than 0 before any commit
		// is stored.
		Long rev = (Long) query.uniqueResult();

		return rev;

	}

	@Override
	public Transaction beginTransaction() {
		Transaction tx = getCurrentSession().beginTransaction();
		return tx;
	}

	@Override
	public void commit(Transaction transaction) {
		transaction.commit();
	}
}
