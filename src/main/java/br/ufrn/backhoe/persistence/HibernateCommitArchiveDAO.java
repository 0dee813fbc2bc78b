/*
 * Loads and saves CommitArchive entities, which tie an archive to a revision, over the inherited
 * Hibernate currentSession. Callers open a transaction with beginTransaction, run persist, update
 * or remove, and pass the returned Transaction to commit. The revision lookups fetch either one
 * archive's entry at a revision or every entry recorded for that revision.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.CommitArchive;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class HibernateCommitArchiveDAO extends CommitArchiveDAO
{

    public HibernateCommitArchiveDAO() {
        super();
    }

    @Override
    public CommitArchive load(Long id) {
        Query query = currentSession.createQuery("from CommitArchive ca where ca.id = :id");
        query.setParameter("id", id);
        CommitArchive result = (CommitArchive) query.uniqueResult();
        return result;
    }

    @Override
    public void persist(CommitArchive obj) {
        currentSession.persist(obj);
    }

    @Override
    public void update(CommitArchive obj) {
        currentSession.update(obj);
    }

    @Override
    public void remove(CommitArchive obj) {
        currentSession.delete(obj);
    }

    private Session getCurrentSession() {
        return currentSession;
    }

    @Override
    public CommitArchive loadArchiveByNameAndRevision(String archiveName, long revision) {
        // ca.archive.name navigates to the associated archive, so the query joins it implicitly
        // and matches on its exact name.
        Query query = currentSession
                .createQuery("from CommitArchive ca where ca.archive.name = :name and ca.revision = :revision");
        query.setParameter("name", archiveName);
        query.setParameter("revision", revision);

        List<CommitArchive> commitArchives = query.list();
        
        // Taking the first element of a list, rather than using uniqueResult, returns one of the
        // matches instead of throwing when several rows share the name and revision. An empty
        // result gives null.
        CommitArchive commitArchive = commitArchives.isEmpty() ? null : commitArchives.get(0);
        if (commitArchive != null) {
            return commitArchive;
        }

        return null;
    }

    @Override
    public List<CommitArchive> loadArchiveByRevision(long revision) {
        Query query = currentSession
                .createQuery("from CommitArchive ca where ca.revision =  :revision");
        query.setParameter("revision", revision);

        List<CommitArchive> commitArchives = query.list();

        return commitArchives;

    }

    @Override
    public void prepareBatchInsert() {
		
	}

	@Override
	public void addBatch(CommitArchive obj) {
		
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
