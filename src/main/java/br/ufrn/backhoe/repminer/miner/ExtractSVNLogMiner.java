/*
 * Reads the whole Subversion log of the connected repository, from revision 1 to the latest
 * revision, including changed paths. Each entry becomes an SVNLogEntity with changed-path child
 * entities, and these are persisted through the Hibernate DAO in committed batches. performSetup
 * must run first, because it takes the repository handle from the SVN connector that performMining
 * reads from. Any failure during mining is logged, an open transaction is rolled back, and the
 * exception is rethrown.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateSVNLogDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.SVNLogChangedPathEntity;
import br.ufrn.backhoe.repminer.model.SVNLogEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.io.SVNRepository;

public class ExtractSVNLogMiner extends Miner{

	/**
	 * Number of entities persisted per transaction; after this many are persisted, the transaction
	 * is committed and a new one begun.
	 */
	private final int BATCHSIZE = 100000;
	private final Logger logger = Logger.getLogger(ExtractSVNLogMiner.class);
	private HibernateSVNLogDAO svnLogDao;
	private SubversionConnector connector;
	private SVNRepository encapsulation;
	
	
	@Override
	public void validateParameter() throws Exception {
		//TODO: Implement parameter validation behavior
	}

	@Override
	public void performSetup() throws Exception {
		this.connector = (SubversionConnector) this.connectors.get(ConnectorType.SVN);
		this.encapsulation = connector.getEncapsulation();
	}

	@Override
	public void performMining() throws Exception {
		Transaction tx = null;
		try {
			logger.info("initializing code contributions mining");
			logger.info("getting the logs, iteratively");
			
			Collection<SVNLogEntry> logs = null;
			Collection<SVNLogEntry> iteration = null; 
			// The head revision is read once here, so revisions committed while mining runs fall
			// outside the requested range.
			long endRevision = this.encapsulation.getLatestRevision();
			long startRevision = 1L;
			long min = startRevision;
			
			boolean mining = true;
			// A successful log call clears both flags, so both loops end after the first request
			// that returns. A swallowed failure leaves the flags set, and the same request is sent
			// again.
			while(mining){
				boolean trying = true;
				boolean retried = false;
				while(trying){
					try{
						// The empty path targets the repository root, and the null entry
						// collection makes the entries come back as the return value. true asks
						// for changed paths; false lets the history follow copies.
						iteration = this.encapsulation.log(new String[]{""},
								null, min, endRevision, true, false);
						
						mining = false;
						trying = false;
						
						if(logs == null){
							logs = iteration;
						}else{
							logs.addAll(iteration);
						}
						
						logger.info("[" + endRevision + "] of [" + endRevision + "] logs were processed");
					}catch(SVNException svne){
						// Only an error whose message contains the 404 path-not-found text is
						// swallowed and the request made again, once; a second one, such as that
						// of a path missing at the latest revision, and any other SVNException
						// are rethrown.
						if(!svne.getMessage().contains("path not found: 404 Not Found") || retried){
							throw new SVNException(svne.getErrorMessage());
						}
						retried = true;
					}
				}
			}
		
			List<SVNLogEntity> svnlogs = buildSVNLogs(logs);
			
			this.svnLogDao = (HibernateSVNLogDAO) FactoryDAO.getFactoryDAO
				(DAOType.HIBERNATE).getSVNLogDao();
		
			tx = this.svnLogDao.beginTransaction();
			int count = 0;
			for (SVNLogEntity entity : svnlogs) {
				this.svnLogDao.persist(entity);
				
				count++;
			    // The counter restarts after each commit, so every transaction holds at most
			    // BATCHSIZE entities.
			    if( count == this.BATCHSIZE ) {
			    		this.svnLogDao.commit(tx);
			    		tx = this.svnLogDao.beginTransaction();
			    		count = 0;
			    }
			}
			// Commits whatever is left after the last full batch. With 250,000 entities, batches
			// commit at 100,000 and 200,000, and the final 50,000 are committed here.
			this.svnLogDao.commit(tx);								  
			
		} catch (Exception e) {
			// Failures are logged, any open transaction is rolled back, and the failure is rethrown.
			logger.error(e.getMessage());
			e.printStackTrace();
			if (tx != null && tx.isActive()) {
				tx.rollback();
			}
			throw e;
		}

	}
	
	/**
	 * Builds one entity per log entry in the collection's order, copying author, date, message and
	 * revision. Each changed path becomes a child entity stamped with its parent's revision.
	 */
	private List<SVNLogEntity> buildSVNLogs(Collection<SVNLogEntry> entries) {
		
		List<SVNLogEntity> svnlogs = new ArrayList<SVNLogEntity>();
		
		for (SVNLogEntry entry : entries) {
			SVNLogEntity logEntity = new SVNLogEntity();
			logEntity.setAuthor(entry.getAuthor());
			logEntity.setDate(entry.getDate());
			logEntity.setMessage(entry.getMessage());
			logEntity.setRevision(entry.getRevision());
			logEntity.setChangedPaths(new ArrayList<SVNLogChangedPathEntity>());
			
			for (SVNLogEntryPath entryPath : entry.getChangedPaths().values()) {
				SVNLogChangedPathEntity svnPath = new SVNLogChangedPathEntity();
				svnPath.setCopyPath(entryPath.getCopyPath());
				svnPath.setCopyRevision(entryPath.getCopyRevision());
				svnPath.setPath(entryPath.getPath());
				svnPath.setType(entryPath.getType());
				svnPath.setRevision(entry.getRevision());
				logEntity.getChangedPaths().add(svnPath);
			}
			
			svnlogs.add(logEntity);
		}
		
		return svnlogs;
	}

}
