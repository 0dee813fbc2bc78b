/*
 * Mines an SVN repository in fixed-size revision batches, from revision 1 up to the latest, and
 * inserts one row per new commit with raw SQL. retrieveData reads its inputs from the parameter
 * map and runs an SVNKit log over each range. It passes the entries to buildCommits, which skips
 * stored revisions, asks FindFixBugDatabase whether each commit is a fix and links its changed
 * paths. The parameters and connectors fields carry state from retrieveData into buildCommits, so
 * buildCommits relies on retrieveData having set them first.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.persistence.CommitDAO;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.model.Archive;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.CommitArchive;
import br.ufrn.backhoe.repminer.model.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc2.SvnLog;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnRevisionRange;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class RetrieveDataInBatchSVN implements RetrieveData<SVNLogEntry> {

	private static final Logger logger = Logger
			.getLogger(RetrieveDataSVN.class);

	/**
	 * This key and the four below name the entries retrieveData reads; their values are cast to
	 * Long, SubversionConnector, String[], CommitDAO and Boolean in declaration order, and any
	 * other type fails with ClassCastException before the run starts.
	 */
	public static final String BATCH_SIZE = "batchSize";

	public static final String SVN_CONNECTOR = "connector";

	public static final String PROJECT_PATH = "paths";
	
	public static final String DAO = "dao";
	
	public static final String EXISTING_DATA = "existingData";

	private CommitDAO commitDao;

	@SuppressWarnings("rawtypes")
	private Map parameters;

	private Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();

	@Override
	public Collection<SVNLogEntry> retrieveData(Map<String, Object> parameters)
			throws IllegalArgumentException {
		this.parameters = parameters;
		commitDao = (CommitDAO) parameters.get(DAO);
		Long BATCHSIZE = (Long) parameters.get(BATCH_SIZE);
		Boolean existingdata =  (Boolean)parameters.get(EXISTING_DATA);
		SubversionConnector connector = (SubversionConnector) parameters
				.get(SVN_CONNECTOR);
		this.connectors.put(ConnectorType.SVN, connector);
		SVNRepository encapsulation = connector == null ? null : (SVNRepository) connector
				.getEncapsulation();
		String[] paths = (String[]) parameters.get(PROJECT_PATH);

		logger.info("paths: " + paths);

		// Checked together, so any missing value stops the run before the repository is contacted.
		if (BATCHSIZE == null || connector == null || paths == null || existingdata == null) {
			throw new IllegalArgumentException(
					"You should inform the four parameters: batchSize connector paths existingData have you forgot anyone?");
		} else {
			try {
				
				long initRev = 0;
				long finalRev = 0;
				long lastRev = encapsulation.getLatestRevision();
				long maxRevPersisted = 0;
				List<Long> existingRevisions = new ArrayList<Long>();
				boolean existingRevisionsInitialized = false;
				
				// With existingData set, batches that end below the highest stored revision are
				// skipped; otherwise maxRevPersisted stays 0 and every batch is fetched.
				if(existingdata){
					maxRevPersisted = commitDao.getMaxRevisionPersisted();				
				}
				
				boolean shouldStop = false;
				while(!shouldStop){
					// Example with batch size 100 and latest revision 250: ranges 1–100, 101–200,
					// then 201–250 with the stop flag set. Revision 0 is never requested, and the
					// batch size must be positive for finalRev to move forward.
					initRev = finalRev + 1;
					finalRev += BATCHSIZE;
										
					if (finalRev > lastRev){
						finalRev = lastRev;
						shouldStop = true; //critério de parada
					}
					
					if(existingdata ){
						// With maxRevPersisted 180, range 1–100 is skipped, while 101–200 is
						// fetched because it reaches past 180.
						if( finalRev < maxRevPersisted)
							continue;
					}
					
					// Loaded once, on the first batch actually fetched, so skipped batches cost no
					// query.
					if(!existingRevisionsInitialized){
						existingRevisions.addAll(commitDao.loadExistingRevisions(maxRevPersisted));
						existingRevisionsInitialized = true;
					}
						
					SvnOperationFactory svnOperationFactory = new SvnOperationFactory();
					
					try {
						Collection<SVNLogEntry> logEntries = new ArrayList<SVNLogEntry>();
						 
						encapsulation = (SVNRepository) connector
						.getEncapsulation();
						
						svnOperationFactory.setAuthenticationManager(connector.getEncapsulation().getAuthenticationManager());				
						
						SvnLog log = svnOperationFactory.createLog();
						log.addTarget(SvnTarget.fromURL(SVNURL.parseURIEncoded(connector.getRepoUrl())));
						log.setTargetPaths(paths);
						log.addRange(SvnRevisionRange.create(SVNRevision.create(initRev), SVNRevision.create(finalRev)));
						// Changed paths must be discovered because buildCommits reads them from
						// each entry.
						log.setDiscoverChangedPaths(true);
						log.setDepth(SVNDepth.INFINITY);
						log.setUseMergeHistory(true);

						log.run(logEntries);
						List<Commit> commits = buildCommits(logEntries,existingRevisions);
						
						logEntries.clear(); 
						logger.info("Persisting commits from revision ["+initRev+"] to ["+finalRev+"] of "+"["+lastRev+"]");
						
						// One transaction per batch: a failure rolls back only the current batch,
						// earlier batches stay committed, and the rethrown exception ends the
						// whole run through the outer catch.
						Transaction tx = commitDao.beginTransaction();
						// Values are positional, so their order must match the commit table's
						// columns; the revision is passed twice and the first and last values are
						// constant strings. Only commit fields are written, not the archive links
						// built for each commit.
						String sql = "insert into commit values (:param1,:param2,:param3,:param4,:param5,:param6,:param7,:param8);";
						try {
						for (Iterator iterator = commits.iterator(); iterator
								.hasNext();) {
							Commit commit = (Commit) iterator.next();
							commitDao.executeSQLWithEightParams(
									sql,
									"Commit", commit.getRevision(),commit.getAuthor(),
									commit.getComment(),commit.getDate(),commit.getFix(),commit.getRevision(),"szz");
						}

						commitDao.commit(tx);
						} catch (Exception e) {
							tx.rollback();
							throw e;
						}
						
					} finally {
						svnOperationFactory.dispose();
					}
    
				}
				
				// Results go to the database, not to the caller: both returns give null, and any
				// failure after validation is logged and swallowed.
				return null;

			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
			return null;

		}
	}

	/**
	 * Método responsável por converter uma lista de SVNLogEntry em uma lista de
	 * commits
	 * 
	 * @param svnLog
	 * @param existingRevisions
	 * @return List<Commit>
	 */
	@SuppressWarnings("unchecked")
	private  List<Commit> buildCommits(Collection<SVNLogEntry> svnLog,List<Long> existingRevisions) {
		List<CommitArchive> commitArchives = new ArrayList<CommitArchive>();
		List<Commit> commits = new ArrayList<Commit>();
		// Maps a path to the Archive first created for it in this batch; later entries in the
		// batch reuse that Archive.
		@SuppressWarnings("rawtypes")
		Map<String,Archive> controller = new HashMap<String,Archive>();
		// Created per call, so every batch reloads the issue list, and the revisions it records
		// stay with this local instance.
		FindFixBug fbs = FindFixBugFactory.createDatabaseFixBug();
		
		for (Iterator iterator = svnLog.iterator(); iterator.hasNext();) {
			SVNLogEntry entry = (SVNLogEntry)iterator.next();
			
			Long revision = entry.getRevision();
			
			//Este caso ocorre quando a revisão já foi persistida.
			if(existingRevisions.contains(revision)){
				continue;               
			}
			
			Collection<SVNLogEntryPath> changedPaths = entry.getChangedPaths().values();
			Commit commit = null;
			for (Iterator iterator2 = changedPaths.iterator(); iterator2.hasNext();) {
				SVNLogEntryPath changedPath = (SVNLogEntryPath) iterator2.next();
				
				String archiveName = changedPath.getPath();		
				
				
				// Built on the first changed path, so fix detection runs once per entry and an
				// entry with no changed paths yields no commit.
				if (commit == null) {
					String commitMessage = entry.getMessage();
					commit = new Commit();
					commit.setAuthor(entry.getAuthor());
					commit.setComment(commitMessage);
					commit.setDate(entry.getDate());
					commit.setRevision(entry.getRevision());
					if(fbs.verifyIsFix(commit, connectors, this.parameters)){
						commit.setFix(true);
					}
				}
				
				String type = changedPath.getKind().toString();
				
				// Example: if /trunk/A.java changes in r5 and r7 of one batch, r5 makes a new
				// Archive holding a Path at revision 5, and r7 gets a CommitArchive pointing at
				// that same Archive, which keeps only the revision 5 Path.
				if(!controller.containsKey(archiveName)){
					char action = changedPath.getType();
					CommitArchive commitArchive = buildArchive(archiveName,archiveName,entry.getRevision(),action,commit,type);
					commitArchives.add(commitArchive);
					controller.put(archiveName, commitArchive.getArchive());
				}else{
					Archive archive = (Archive) controller.get(archiveName);
					CommitArchive commitArchive = buildArchive(archive,changedPath.getType(),entry.getRevision(),commit,type);
					commitArchives.add(commitArchive);
				}  
			}   
			if(commit != null){
				commit.setListOfArchives(commitArchives);
				commits.add(commit);
				// A fresh list for the next entry, so each commit owns only its own links.
				commitArchives = new ArrayList<CommitArchive>();
			}
		}  
		return commits;
	}

	private CommitArchive buildArchive(String archiveName,String path, long revision,char action,Commit commit,String type){
		CommitArchive commitArchive = new CommitArchive();
		Archive archive = new Archive();
		archive.setName(archiveName);
		Path p = new Path();
		p.setRevision(revision);
		archive.getPaths().add(p);
		commitArchive.setArchive(archive);
		commitArchive.setAction(String.valueOf(action));
		commitArchive.setRevision(revision);
		commitArchive.setCommit(commit);
		commitArchive.setType(type);
		return commitArchive;
	}

	private CommitArchive buildArchive(Archive archive, char action, long revision,Commit commit, String type) {
		CommitArchive commitArchive = new CommitArchive();		
		commitArchive.setArchive(archive);
		commitArchive.setAction(String.valueOf(action));
		commitArchive.setRevision(revision);
		commitArchive.setCommit(commit);
		commitArchive.setType(type);
		return commitArchive;
	}

}
