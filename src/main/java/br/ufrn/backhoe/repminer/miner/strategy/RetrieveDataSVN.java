package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.repminer.connector.SubversionConnector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc2.SvnLog;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnRevisionRange;
import org.tmatesoft.svn.core.wc2.SvnTarget;

/**
 * A DAO strategy to retrieve log entries
 * from a Subversion repository.
 * 
 */
public class RetrieveDataSVN implements RetrieveData<SVNLogEntry> {
	private static final Logger log = Logger.getLogger(RetrieveDataSVN.class);
	
	/**
	 * The size of the batch queue.
	 */
	public static final String BATCH_SIZE = "batchSize";
	/**
	 * The connector.
	 */
	public static final String SVN_CONNECTOR = "connector";
	/**
	 * The list of paths we want to retrieve from repository.
	 */
	public static final String PROJECT_PATH = "paths";
	
	
	Logger logger = Logger.getLogger(RetrieveDataSVN.class);
	
	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.strategy.RetrieveData#retrieveData(java.util.Map)
	 */
	@Override
	public Collection<SVNLogEntry> retrieveData(Map<String, Object> parameters)
			throws IllegalArgumentException {
		
		// Each parameter is cast directly, so a value of the wrong type throws ClassCastException
		// rather than IllegalArgumentException.
		Long BATCHSIZE = (Long) parameters.get(BATCH_SIZE);
		SubversionConnector connector = (SubversionConnector) parameters.get(SVN_CONNECTOR);
		SVNRepository encapsulation = connector != null ? connector.getEncapsulation() : null;
		
		String[] paths = (String[]) parameters.get(PROJECT_PATH);
		
		log.info("paths: "+paths);
		// All three keys are required. A missing key fails here, but a wrong type has already
		// failed in the casts above.
		if (BATCHSIZE == null || connector == null || paths == null) {
			throw new IllegalArgumentException("You should inform the three parameters: batchSize connector paths have you forgot anyone?");
		}
		 
	    SvnOperationFactory svnOperationFactory = new SvnOperationFactory();    
	    // supply empty collection for results of the logging operation
	    Collection<SVNLogEntry> logEntries = new ArrayList<SVNLogEntry>();

	    try {
	    	encapsulation = connector.getEncapsulation();
	        svnOperationFactory.setAuthenticationManager(connector.getEncapsulation().getAuthenticationManager());
		    
		    final SvnLog log = svnOperationFactory.createLog();
	        log.addTarget(SvnTarget.fromURL(SVNURL.parseURIEncoded(connector.getRepoUrl())));
	        log.setTargetPaths(paths);
	        // The range always runs from revision 0 to the latest revision at call time, so the
	        // whole history of the given paths is read.
	        log.addRange(SvnRevisionRange.create(SVNRevision.create(0), SVNRevision.create(encapsulation.getLatestRevision())));
	        log.setDiscoverChangedPaths(true);

	        log.setDepth(SVNDepth.INFINITY);
	        
	        log.setUseMergeHistory(true);     
	        
	        // Entries are appended to logEntries. On failure the exception is logged and rethrown,
	        // so the caller never receives a partial or empty collection.
	        log.run(logEntries);
	    } catch (Exception e) {
	    	logger.error(e.getMessage());
	    	e.printStackTrace();
	    	throw new IllegalStateException("Could not retrieve the log entries from the repository", e);

	    }
	    finally {
	    	// This runs whether or not the log succeeded, and releases the factory's resources.
	    	svnOperationFactory.dispose();
	    }			
		 
		return logEntries;
	}

}
