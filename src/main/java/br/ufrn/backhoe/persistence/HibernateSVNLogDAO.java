/*
 * Reads and writes Subversion log entries through a Hibernate session that its own constructor
 * opens from hibernate2.cfg.xml. The two project queries join each log to its changed paths and
 * filter on path prefixes. They rebuild SVNLogEntity objects from flat rows, folding rows of the
 * same log into one entity that carries its list of matching paths. Callers drive transactions
 * explicitly through beginTransaction and commit.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.SVNLogChangedPathEntity;
import br.ufrn.backhoe.repminer.model.SVNLogEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Transaction;

public class HibernateSVNLogDAO extends SVNLogDAO {

	private static final String LOAD_ALL = "from svnlog";

	
	/**
	 * Each new DAO opens a separate session through Session.getSession, so instances do not share
	 * a first-level cache.
	 */
	public HibernateSVNLogDAO() {
		this.currentSession = Session.getSession("hibernate2.cfg.xml");
	}
	
	public void prepareBatchInsert() {}

	public void addBatch(SVNLogEntity obj) {}

	public int[] executeBatch() {
		return null;
	}

	public SVNLogEntity load(Long id) {
		return null;
	}

	public void persist(SVNLogEntity obj) {
		currentSession.persist(obj);
	}

	/**
	 * No flush follows, so the change reaches the database only when the session is flushed or the
	 * transaction is committed.
	 */
	public void update(SVNLogEntity obj) {
		currentSession.update(obj);
	}

	public void remove(SVNLogEntity obj) {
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
	}

	/**
	 * Paths are matched by prefix, so 'trunk/app' becomes 'trunk/app%'. String.valueOf turns a
	 * null name into the text 'null'. Each result row pairs one log with one matching changed
	 * path, so a log touching three matching paths arrives as three rows.
	 */
	@Override
	public List<SVNLogEntity> loadAllSVNlogsPerProject(String projectName) {
		String PROJECTION = "log.id, log.author, log.date, log.message, log.revision, ";
		String PROJECTION_JOIN = "paths.id, paths.copyPath, paths.copyRevision, paths.path, paths.revision, paths.type" ;
		String hql = "SELECT " + PROJECTION + PROJECTION_JOIN + " FROM svnlog log INNER JOIN log.changedPaths paths" + " WHERE paths.path like :projectName";
		Query query = currentSession.createQuery(hql);
		query.setString("projectName", new StringBuilder(String.valueOf(projectName)).append("%").toString());
		List<Object[]> data = query.list();
		List<SVNLogEntity> svnlogs = new ArrayList<SVNLogEntity>();
		for(Object[] obj : data){
			SVNLogEntity svnlog = new SVNLogEntity();
			svnlog.setId((Long)obj[0]);
			svnlog.setAuthor((String)obj[1]);
			svnlog.setDate((Date)obj[2]);
			svnlog.setMessage((String)obj[3]);
			svnlog.setRevision((Long)obj[4]);
			// List.contains and indexOf rely on SVNLogEntity.equals to find the log already built
			// from an earlier row. The earlier instance is reused, so its fields are kept and this
			// row only contributes a path.
			if ( svnlogs.contains(svnlog) ){
				svnlog = svnlogs.get(svnlogs.indexOf(svnlog));
			} else {
				svnlogs.add(svnlog);
			}
			
			// The changedPaths list is created on first use. Only paths that matched the prefix
			// filter are attached, not every path the log changed.
			if ( obj[5] != null ){
				SVNLogChangedPathEntity svnpath = new SVNLogChangedPathEntity();
				svnpath.setId((Long)obj[5]);
				svnpath.setCopyPath((String)obj[6]);
				svnpath.setCopyRevision((Long)obj[7]);
				svnpath.setPath((String)obj[8]);
				svnpath.setRevision((Long)obj[9]);
				svnpath.setType((Character)obj[10]);
				if ( svnlog.getChangedPaths() == null )
					svnlog.setChangedPaths(new ArrayList<SVNLogChangedPathEntity>());
				svnlog.getChangedPaths().add(svnpath);
			}
		}
		return svnlogs;
	}

	@Override
	public List<SVNLogEntity> loadAllSVNlogsBy2Projects(String project1,	String project2) {
		String PROJECTION = "log.id, log.author, log.date, log.message, log.revision, ";
		String PROJECTION_JOIN = "paths.id, paths.copyPath, paths.copyRevision, paths.path, paths.revision, paths.type" ;
		String hql = "SELECT " + PROJECTION + PROJECTION_JOIN + " FROM svnlog log INNER JOIN log.changedPaths paths"
						+ " WHERE paths.path like :project1 "
						+ " OR paths.path like :project2";
		
		Query query = currentSession.createQuery(hql);
		query.setString("project1", new StringBuilder(String.valueOf(project1)).append("%").toString());
		query.setString("project2", new StringBuilder(String.valueOf(project2)).append("%").toString());
		List<Object[]> data = query.list();
		List<SVNLogEntity> svnlogs = new ArrayList<SVNLogEntity>();
		for(Object[] obj : data){
			SVNLogEntity svnlog = new SVNLogEntity();
			svnlog.setId((Long)obj[0]);
			svnlog.setAuthor((String)obj[1]);
			svnlog.setDate((Date)obj[2]);
			svnlog.setMessage((String)obj[3]);
			svnlog.setRevision((Long)obj[4]);
			if ( svnlogs.contains(svnlog) ){
				svnlog = svnlogs.get(svnlogs.indexOf(svnlog));
			} else {
				svnlogs.add(svnlog);
			}
			
			if ( obj[5] != null ){
				SVNLogChangedPathEntity svnpath = new SVNLogChangedPathEntity();
				svnpath.setId((Long)obj[5]);
				svnpath.setCopyPath((String)obj[6]);
				svnpath.setCopyRevision((Long)obj[7]);
				svnpath.setPath((String)obj[8]);
				svnpath.setRevision((Long)obj[9]);
				svnpath.setType((Character)obj[10]);
				if ( svnlog.getChangedPaths() == null )
					svnlog.setChangedPaths(new ArrayList<SVNLogChangedPathEntity>());
				svnlog.getChangedPaths().add(svnpath);
			}
		}
		return svnlogs;
	}
	
}
