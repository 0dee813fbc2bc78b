/*
 * JUnit 3 test that checks, for each revision linked to issues of one project, how file revisions
 * flagged as merge, branch or property change relate to the path of the revision before them. For
 * every changed .java non-test file in a linked revision, it fetches the file's history up to that
 * revision, wraps and sorts it, and has ProjectAnnotationGraphBuilderRdbNoBranch build a lines
 * model keyed by file revision. It then compares each revision with the next one. setUp has to run
 * first, since it creates the DAO and repository connection used throughout.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.miner.szz.model.SzzFileRevision;
import br.ufrn.backhoe.repminer.miner.szz.workers.ProjectAnnotationGraphBuilderRdbNoBranch;
import br.ufrn.backhoe.repminer.utils.svnutils.SvnOperationsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;

public class CopyRevisionsIdentificationTest extends TestCase {
	
	private static final Logger log = Logger.getLogger(CopyRevisionsIdentificationTest.class);

	private String svnUrl;
	private LinkedIssueSvnDAO dao;
	private List<Long> linkedRevisions;
	private String project;
	private SVNRepository svn;

	/**
	 * Orders by revision number ascending. Equal numbers compare as 0, so Collections.sort, being
	 * stable, keeps their relative order.
	 */
	private Comparator<SzzFileRevision> revisionComp = new Comparator<SzzFileRevision>() {

		@Override
		public int compare(SzzFileRevision o1, SzzFileRevision o2) {
			if (o1.getRevision() > o2.getRevision())
				return 1;
			if (o1.getRevision() < o2.getRevision())
				return -1;
			return 0;
		}

	};
	
	@Override
	protected void setUp() {
		
		svnUrl = "svn://svn-mirror.example/scratch2/Apache/apache-svn-mirror";
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		linkedRevisions = new ArrayList<Long>();		
		project = "ActiveMQ";
		
		svn = new SubversionConnectorFactory().createConnector("", "", svnUrl).getEncapsulation();
		
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void testCrossBranch() throws Exception {
		
		// Replaces the empty list created in setUp with the revisions the DAO returns for the
		// project.
		linkedRevisions = dao.getLinkedRevisionWAffectedVersions(project);
		ProjectAnnotationGraphBuilderRdbNoBranch builder = new ProjectAnnotationGraphBuilderRdbNoBranch(svnUrl, svn);
		
		BufferedReader reader = null;
		
		try {
			
			int countrevisions = 1;
			log.info("number of linkedRevisions: "+linkedRevisions.size());
			
			// for each linked revision    
	    	for(long bugrev : linkedRevisions) {		
	    		
				List<SVNLogEntry> logEntries = new ArrayList<SVNLogEntry>();
		        // Start and end are both bugrev, so at most one entry is expected, and get(0)
		        // below throws if none comes back. Changed paths are requested because the loop
		        // below iterates over them.
		        svn.log(new String[]{""}, logEntries, bugrev, bugrev,
		                true, false);   
		        
		        SVNLogEntry logEntry = logEntries.get(0);   
		        // for all affected paths
		        for (SVNLogEntryPath path : (Collection<SVNLogEntryPath>) logEntry.getChangedPaths().values()) {
		        	List<SVNFileRevision> result= new ArrayList<SVNFileRevision>();
					List<SzzFileRevision> revisions = new LinkedList<SzzFileRevision>();
		        	String path_file = path.getPath();
		        	
	        		String filename = SvnOperationsUtil.getSvnFileName(path_file);        		
	        		log.info("analyzing "+filename+" history ");
			        
	        		// Skips paths where getSvnFileName returns null and names without the
	        		// substring .java; this is a substring test, so Foo.javadoc also passes.
	        		if (filename == null || !filename.contains(".java")) {
	        			continue;
	        		}
	        		
					try {						          		
						// Collects the file's revisions from 0 up to the linked revision. A path
						// that raises SVNException is skipped instead of failing the test.
						svn.getFileRevisions(path_file, result, 0, logEntry.getRevision());
					} catch (SVNException e) {
						continue;
					}	         							        	
		        	
		        	// test files are skipped
					String buggyfile = SvnOperationsUtil.catOperation(svnUrl, path.getPath(), logEntry.getRevision());			
		        	// The text returned by catOperation for the linked revision is what isTestFile
		        	// examines.
		        	boolean testFile = SvnOperationsUtil.isTestFile(buggyfile);

		        	if (testFile) {
		        		continue;
		        	}
		        			        	
			        convertFileRevisions(result, revisions);
			        // Sorted ascending by revision before being handed to the builder.
			        Collections.sort(revisions, revisionComp);

			        // Raw map filled by buildLinesModel; only its keys, the SzzFileRevision
			        // objects, are read back below.
			        Map fileRevisionsLines = new HashMap();
			        
			        builder.buildLinesModel(fileRevisionsLines, revisions);	    
			        
					Object[] fileRevisionsArray = fileRevisionsLines.keySet().toArray();
					// HashMap key order is unspecified, hence the sort. Arrays.asList gives a
					// fixed-size list backed by the array, so sorting in place works, but adding
					// or removing would throw.
					List<SzzFileRevision> fileRevisions = (List) Arrays.asList(fileRevisionsArray);
					Collections.sort(fileRevisions, revisionComp);		
						
					// now we can try to identify branch, merge and property revisions
					for (int i=0;i<fileRevisions.size();i++) {
						// The last revision has no successor, so it is skipped. Each other index i
						// is compared with i+1, e.g. revisions 5, 9, 12 give the pairs (5,9) and
						// (9,12).
						if (i == fileRevisions.size()-1) {
							continue;
						}
						SzzFileRevision szzRev = fileRevisions.get(i);
						SzzFileRevision nextRev = fileRevisions.get(i+1);
						String filename1 = SvnOperationsUtil.getSvnFileName(szzRev.getPath());	
						
						// Flags are taken from the later revision of each pair. Merge and branch
						// revisions must differ in path from the earlier one, property changes
						// must share it.
						if (nextRev.getMergerev()) {	
							log.info(nextRev.getRevision()+"#"+filename1+"#"+" merge found, they must have different paths!");
							assertFalse(szzRev.getPath().equals(nextRev.getPath()));
						}
						
						if (nextRev.getBranchrev()) {	
							log.info(nextRev.getRevision()+"#"+filename1+"#"+" branch revision found, they must have different paths!");
							assertFalse(szzRev.getPath().equals(nextRev.getPath()));
						}
						
						if (nextRev.getChangeproperty()) {	
							log.info(nextRev.getRevision()+"#"+filename1+"#"+" change property found, they must have equal paths!");
							assertTrue(szzRev.getPath().equals(nextRev.getPath()));
						}							
					}
		        }	
		        
				log.info(countrevisions+" revisions"+" of"+" "+linkedRevisions.size()+" "+"were processed ");	
				countrevisions++;		
			};
			
	    	
		} catch (SVNException e) {
			log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			if (reader != null) 
				try {
					reader.close();
				} catch (IOException e) {					
					log.error(e.getMessage());
				}
		}
	}
	
	/**
	 * Appends one SzzFileRevision per SVNFileRevision, in the same order, to the caller's list
	 * without clearing it first.
	 */
	public void convertFileRevisions(List<SVNFileRevision> fileRevisions, List<SzzFileRevision> szzfileRevisions) {
		for (SVNFileRevision rev : fileRevisions) {
			szzfileRevisions.add(new SzzFileRevision(rev));
		}
	}
}
