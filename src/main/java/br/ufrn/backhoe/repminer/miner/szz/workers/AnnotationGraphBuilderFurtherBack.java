/*
 * For each revision linked to an issue of the project, fetches that revision's changed Java files
 * from SVN and walks each file's history from oldest to newest, building per-revision line models
 * from the diffs of consecutive revisions. Lines deleted by the fixing revision become graph
 * nodes, and createLinesInPreviousRevisions follows each one back through earlier models, linking
 * matching lines by evolving relationships and recording a bug-introducing code where the trail
 * ends. The collected nodes, evolutions and bug-introducing codes are written in one transaction
 * together with the project's progress marker, and the project is marked finished once every
 * linked revision is done. The static DAO, shared by every worker, is locked around each database
 * step.
 */
package br.ufrn.backhoe.repminer.miner.szz.workers;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.repminer.miner.szz.model.BugIntroducingCode;
import br.ufrn.backhoe.repminer.miner.szz.model.DiffHunk;
import br.ufrn.backhoe.repminer.miner.szz.model.Line;
import br.ufrn.backhoe.repminer.miner.szz.model.LineType;
import br.ufrn.backhoe.repminer.miner.szz.model.NodeDb;
import br.ufrn.backhoe.repminer.miner.szz.model.OnlyAdditionCode;
import br.ufrn.backhoe.repminer.miner.szz.model.SzzFileRevision;
import br.ufrn.backhoe.repminer.miner.szz.util.GraphDatabaseOperationsRdb;
import br.ufrn.backhoe.repminer.utils.svnutils.SvnOperationsUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.neo4j.graphdb.Label;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNRevisionProperty;
import org.tmatesoft.svn.core.internal.util.SVNDate;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Runnable worker for one project; setDao must have been called before run, because
 * buildAnnotationGraph reads and writes through the static liDao.
 */
public class AnnotationGraphBuilderFurtherBack implements Runnable {
	
	private static final Logger log = Logger.getLogger(AnnotationGraphBuilderFurtherBack.class);
	/**
	 * Static, so all workers share it; it is also the monitor that serializes their database reads
	 * and transactions.
	 */
	private static LinkedIssueSvnDAO liDao;
	private SVNRepository encapsulation;
	private Label label;
	/**
	 * Replaced with a new instance for every linked revision, so the nodes it collects belong to
	 * that revision only.
	 */
	private GraphDatabaseOperationsRdb gpho;
	private String project;
	private String repoUrl;
	private String gphpath;
	private boolean entireDb = false;
	/**
	 * Reset for every linked revision and filled by createBicode; its contents are inserted in the
	 * same transaction as the nodes.
	 */
	private List<BugIntroducingCode> bicodes;
	
	/**
	 * Orders ascending by revision number, so after sorting the head of a file's list is its
	 * oldest revision and the tail is the fixing revision.
	 */
	private Comparator<SzzFileRevision> revisionComp = new Comparator<SzzFileRevision>() {
		@Override
		public int compare(SzzFileRevision o1, SzzFileRevision o2) {
			if(o1.getRevision() > o2.getRevision()){
				return 1;
			}else if(o1.getRevision() < o2.getRevision()){
				return -1;
			}else{
				return 0;
			}
		}
	};
	
	/**
	 * The given DAO is handed to GraphDatabaseOperationsRdb's static setter; liDao itself is only
	 * set through setDao.
	 */
	public AnnotationGraphBuilderFurtherBack(SVNRepository encapsulation, LinkedIssueSvnDAO dao, String project, String repoUrl,
			boolean entireDb) {
		this.encapsulation = encapsulation;
		GraphDatabaseOperationsRdb.setDao(dao);
		this.label = label;
		this.project = project;
		this.repoUrl = repoUrl;
		this.entireDb = entireDb;
	}

	public static void setDao(LinkedIssueSvnDAO dao) {
		AnnotationGraphBuilderFurtherBack.liDao = dao;
	}

	@Override
	public void run() {
		try {
			log.info(Thread.currentThread().getName()+"-"+project+" is running.");
			this.buildAnnotationGraph();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean buildAnnotationGraph() throws Exception {
		long lastRevisionProcessed = liDao.getLastRevisionProcessed(project);
		// A zero marker leads to inserting the project's progress row, which
		// updateProjectRevisionsProcessed later moves forward.
		if(lastRevisionProcessed == 0){
			liDao.insertProjectRevisionsProcessed(project);
		}
		
		 List<Long> linkedRevisions=null;
		 SVNLogEntry logEntry=null;
		 
			synchronized (liDao) {
				linkedRevisions=liDao.getLinkedRevisionWAffectedVersions(project);
			}
		 
		AnnotationGraphBuilderFurtherBack.log.info("Project "+project+" starting...");
		AnnotationGraphBuilderFurtherBack.log.info(linkedRevisions.size()+" Linked revisions found...");
		long count = 1;
		for (Long revision : linkedRevisions) {
			
			long rev = revision.longValue();
			// Lets a rerun resume: with a marker of 120 and linked revisions [100, 130], 100 is
			// skipped and only 130 is processed.
			if(rev <= lastRevisionProcessed){
				AnnotationGraphBuilderFurtherBack.log.info("revision "+rev+" was processed already!");
				continue;
			}
			List<SVNLogEntry> logEntries = new ArrayList<SVNLogEntry>();
			try {
				
				// Start and end are both rev, so only that revision's entry is fetched, with
				// changed paths included. A failing fetch is printed and ends the run without
				// moving the marker.
				encapsulation.log(new String[] { "" }, logEntries,rev,rev , true, false);
				
			} catch (SVNException e) {
				e.printStackTrace();	
				throw e;
			}
			
			 // The single entry for rev, whose changed paths drive the loop below.
			 logEntry = logEntries.get(0);
			
			logEntries.clear();
			gpho = new GraphDatabaseOperationsRdb();
			Iterator<SVNLogEntryPath> pathsIter = null;
			// Shared by every changed file of this revision and filled by buildLinesModel before
			// createNodes reads it.
			Map<SzzFileRevision, LinkedList<Line>> linesByRevision = new HashMap<SzzFileRevision , LinkedList<Line>>();
			bicodes = new ArrayList<BugIntroducingCode>();
			pathsIter = logEntry.getChangedPaths().values().iterator();
			while (pathsIter.hasNext()) {
				SVNLogEntryPath path = pathsIter.next();
				
				String changedFilePath = path.getPath();
				
				// Directories and other node kinds are skipped; only file entries are traced.
				if(!path.getKind().toString().equals("file")){
					continue;
				}
				String svnFileName = getSvnFileName(changedFilePath);
				// The check is a substring test, so a name such as "A.java.bak" also passes.
				if(svnFileName==null || !svnFileName.contains(".java")){
					continue;
				}
				LinkedList<SVNFileRevision> fileRevisions = new LinkedList<SVNFileRevision>();
				LinkedList<SzzFileRevision> fileRevisionsSzz = new LinkedList<SzzFileRevision>();
				try {
					// Collects every revision of the file from 0 up to the fixing revision; a path
					// that is not a file there is skipped, and other SVN errors propagate.
					encapsulation.getFileRevisions(changedFilePath, fileRevisions, 0, logEntry.getRevision());
				} catch (SVNException e) {
					if(e.getMessage().contains("is not a file in revision")){
						continue;
					}
					throw e;
				}
				
				log.info("number of revision-files: "+fileRevisions.size());
				// A single revision means there is no older version of the file to trace lines
				// into.
				if(fileRevisions.size() == 1){
					continue;
				}
				convertFileRevisions(fileRevisions, fileRevisionsSzz);
				
				// The test-file check runs on the file's content at the fixing revision, after the
				// revisions were converted.
				if(SvnOperationsUtil.isTestFile(SvnOperationsUtil.catOperation(repoUrl, path.getPath(), logEntry.getRevision()))){
					log.info("test class found! skip it");
					log.info("class: "+changedFilePath);
					continue;
				}
				// Sorting is required: buildLinesModel pairs neighbours in list order and
				// createNodes treats the last element as the fixing revision.
				Collections.sort(fileRevisionsSzz,revisionComp);
				buildLinesModel(linesByRevision, fileRevisionsSzz);
				createNodes(linesByRevision, fileRevisionsSzz, svnFileName);
				fileRevisions.clear();
			}	
			List<NodeDb> nodesToPersist = gpho.getNodesToPersist();
			
			synchronized (AnnotationGraphBuilderFurtherBack.liDao) {
				// The progress marker is updated inside the same transaction as the inserts, so it
				// is committed together with this revision's nodes, evolutions and bug-introducing
				// codes.
				Transaction tx = AnnotationGraphBuilderFurtherBack.liDao.beginTransaction();
				for (NodeDb nodeToPersist : nodesToPersist) {
					AnnotationGraphBuilderFurtherBack.liDao.insertNodeDb(nodeToPersist);
					for (String evo : nodeToPersist.getEvolutions()) {
						AnnotationGraphBuilderFurtherBack.liDao.insertEvolution(evo, nodeToPersist);
					}
				}
				for (BugIntroducingCode bicode : bicodes) {
					AnnotationGraphBuilderFurtherBack.liDao.insertBugIntroducingCode(bicode);
				}
				liDao.updateProjectRevisionsProcessed(project,rev);
				tx.commit();
			}
			nodesToPersist.clear();
			
			gpho = null;
			
			AnnotationGraphBuilderFurtherBack.log.info(count+" processed revisions of "+(linkedRevisions.size())+" for project "+project);
			
			count++;
			
		}
		
		// Runs only after the loop finishes without an exception, recording the project name with
		// the current date.
		String SQL = "insert into szzfinishedproject values (:param1,:param2)";
		synchronized (AnnotationGraphBuilderFurtherBack.liDao) {
			Transaction tx = AnnotationGraphBuilderFurtherBack.liDao.beginTransaction();
			AnnotationGraphBuilderFurtherBack.liDao.executeSQLWithTwoParams(SQL, project, new java.util.Date());
			tx.commit();
		}
		
		return true;
	}

	/**
	 * Builds the line model of each revision from its pair with the next one; the newest revision
	 * has no successor and ends the loop. indexOf is linear, so the cost grows quadratically with
	 * history length. ProjectAnnotationGraphBuilderRdbNoBranch builds its model with it too.
	 */
	void buildLinesModel(Map<SzzFileRevision, LinkedList<Line>> linesByRevision, LinkedList<SzzFileRevision> revisions) throws Exception {
		for (SzzFileRevision rev : revisions) {
			if(revisions.indexOf(rev) == revisions.size()-1){
				break;
			}
			String currentFullPath = rev.getPath();
			ByteArrayOutputStream currentContent = SvnOperationsUtil.catOperation(repoUrl, rev);
			SzzFileRevision nextRev = revisions.get(revisions.indexOf(rev)+1);
			String nextFullPath = nextRev.getPath();
			ByteArrayOutputStream diff = SvnOperationsUtil.diffOperation(repoUrl, rev, nextRev);
			ByteArrayOutputStream nextContent = SvnOperationsUtil.catOperation(repoUrl, nextRev);
			try {
				// The diff is passed into the parameter named content and the older revision's
				// text into the one named diff; the overload below reads them in that order.
				buildLinesModel(linesByRevision, diff, currentContent, nextContent, rev.getRevision(), nextRev.getRevision(), 
						currentFullPath, nextFullPath, rev, nextRev, this.project);
			} finally {
				// Closed in finally so the three buffers are released even if model building
				// throws.
				diff.close();
				currentContent.close();
				nextContent.close();
			}
		}
	}

	/**
	 * Returns the segment after the last slash: "trunk/src/A.java" gives "A.java"; a path of only
	 * slashes splits into an empty array and gives null.
	 */
	private String getSvnFileName(String path){
		if(path == null){
			return null;
		}
		String[] parts = path.split("/");
		if(parts.length == 0){
			return null;
		}
		return parts[parts.length-1];
	}
	/**
	 * Headers and hunks are parsed from the first stream, which is the diff; when there is at
	 * least one hunk the unchanged lines of the older text are renumbered around them, otherwise
	 * every line is copied with its number kept.
	 */
	private void buildLinesModel(Map<SzzFileRevision, LinkedList<Line>> linesByRevision, ByteArrayOutputStream content, ByteArrayOutputStream diff,
					ByteArrayOutputStream nextContent, long previousRevision, long nextRevision, String previousPath,
					String nextPath, SzzFileRevision rev, SzzFileRevision nextRev, String project) throws IOException {
		List<String> headers = getHeaders(content);
		// Besides returning the hunks, this appends every hunk line to the list stored under rev.
		List<DiffHunk> hunks = getHunks(linesByRevision, content, headers, previousPath, nextPath, rev, nextRev, previousRevision, nextRevision);
		
		if(!hunks.isEmpty()){
			buildLinesBeforeAfterBetweeHunks(linesByRevision, hunks, diff, nextContent, previousRevision, nextRevision, 
					previousPath, nextPath, rev, nextRev, project);
		}else{
			cloneLinesToPreviousRevision(linesByRevision, diff, nextContent, previousRevision, nextRevision, 
					previousPath, nextPath, rev, nextRev, project);
		}
		
		headers.clear();
		hunks.clear();
	}

	/**
	 * Reads the older revision's text line by line and adds a Line for each position not covered
	 * by any hunk, then gives every line in the list a new number shifted by the offsets of the
	 * hunks before it.
	 */
	private void buildLinesBeforeAfterBetweeHunks(Map<SzzFileRevision, LinkedList<Line>> linesByRevision, List<DiffHunk> hunks, ByteArrayOutputStream diff, 
			ByteArrayOutputStream nextContent, long previousRevision, long nextRevision, String previousPath, String nextPath, 
				SzzFileRevision rev, SzzFileRevision nextRev, String project) throws IOException{
		
		String fileName = getSvnFileName(previousPath);
		
		
		ByteArrayInputStream bais = new ByteArrayInputStream(diff.toByteArray());
		InputStreamReader isr = new InputStreamReader(bais);
		BufferedReader reader = new BufferedReader(isr);
		// May already hold the hunk lines that getHunks stored for rev; untouched lines are
		// appended after them.
		LinkedList<Line> previousLines = linesByRevision.get(rev);
		if(previousLines == null){
			previousLines = new LinkedList<Line>();
		}
		Line line;
		int lineNumber = 1;
		try {
		// On an in-memory stream ready stays true while unread bytes remain, so the whole text is
		// consumed.
		while (reader.ready()) {
			String content = reader.readLine();
			line = null;
			for (DiffHunk hunk : hunks) {
				// A non-null result marks this old line number as covered by a hunk, and no
				// separate Line is made for it.
				line  = hunk.isLinePreviousRevisionInvolved(lineNumber);
				if(line != null){
					break;
				}
			}
			if(line == null){
				Line l = new Line();
				l.setContent(content);
				l.setRevision(nextRevision);
				l.setPreviousRevision(previousRevision);
				l.setPreviousPath(previousPath);
				l.setNextPath(nextPath);
				l.setPreviousNumber(lineNumber);
				previousLines.add(l);
			}
			lineNumber++;
		}
		} finally {
			reader.close();
			bais = null;
			isr  = null;
			reader = null;
		}
		
		lineNumber = 1;
		// Iterates over hunk lines and untouched lines alike; only the old number of each decides
		// which rule below applies.
		for (Line previousLine : previousLines) {
			Line lastLine = hunks.get(hunks.size()-1).getLastLine();
			Line firstLine = hunks.get(0).getFirstLine();
			// lines between two hunks are shifted by the offset of the preceding hunk
			for (DiffHunk hunk : hunks) {
				int currentHunk;
				// currentHunk is the first old line number of the following hunk, or -1 after the
				// last hunk, where the "< currentHunk" test always fails and the block after the
				// loop handles the line.
				if(hunks.indexOf(hunk)+1 != hunks.size()){
					currentHunk = hunks.get(hunks.indexOf(hunk)+1).getFirstLine().getPreviousNumber();
				}else{
					currentHunk = -1;
				}
				
				if((previousLine.getPreviousNumber() > hunk.getLastLine().getPreviousNumber()) 
							&& previousLine.getPreviousNumber() < currentHunk){
					int diff1 = (hunk.getLastLine().getNumber()-hunk.getLastLine().getPreviousNumber());
					previousLine.setNumber(previousLine.getPreviousNumber()+diff1);
				}
			}
			
			// After the last hunk the last hunk's offset applies; before the first hunk no shift
			// happened, so the old number is kept.
			if(previousLine.getPreviousNumber() > lastLine.getPreviousNumber()){
				int diff1 = (lastLine.getNumber()-lastLine.getPreviousNumber());
				previousLine.setNumber(previousLine.getPreviousNumber()+diff1);
			}else if(previousLine.getPreviousNumber() < firstLine.getPreviousNumber()){
				previousLine.setNumber(previousLine.getPreviousNumber());
			}
			lineNumber++;
		}
		// Stores the list under the older revision; createLinesInPreviousRevisions looks lines up
		// by this key.
		linesByRevision.put(rev, previousLines);
	}
	
	
	
	/**
	 * Used when the diff has no hunks: each line of the older text gets the same old and new
	 * number.
	 */
	private void cloneLinesToPreviousRevision(Map<SzzFileRevision, LinkedList<Line>> linesByRevision, ByteArrayOutputStream content, 
									ByteArrayOutputStream diff, long previousRevision, long nextRevision, 
									String previousPath, String nextPath, SzzFileRevision rev, SzzFileRevision nextRev, String project) throws IOException{
		
		ByteArrayInputStream bais = new ByteArrayInputStream(content.toByteArray());
		InputStreamReader isr = new InputStreamReader(bais);
		BufferedReader reader = new BufferedReader(isr);
		LinkedList<Line> previousLines = linesByRevision.get(rev);
		if(previousLines == null){
			previousLines = new LinkedList<Line>();
		}
		int lineNumber = 1;
		try {
		while (reader.ready()) {
			String lineContent = reader.readLine();
			Line line = new Line();
			
			line.setContent(lineContent);
			line.setPreviousNumber(lineNumber);
			line.setPreviousRevision(previousRevision);
			line.setPreviousPath(previousPath);
			line.setNextPath(nextPath);
			line.setRevision(nextRevision);
			line.setNumber(lineNumber);
			previousLines.add(line);	
			lineNumber++;
		}
		} finally {
			reader.close();
			bais = null;
			isr  = null;
			reader = null;
		}
		linesByRevision.put(rev, previousLines);
		AnnotationGraphBuilderFurtherBack.log.info("no diff between "+previousPath+" and "+nextPath);
		
	}
	
	/**
	 * Diffs the second-to-last revision against the fixing revision, makes a node for each deleted
	 * line that is not blank, a comment, a lone brace or an import, and traces it back from the
	 * second-to-last revision; exceptions are printed and swallowed, so the caller continues with
	 * the next file.
	 */
	private void createNodes(Map<SzzFileRevision, LinkedList<Line>> linesByRevision, LinkedList<SzzFileRevision> revisions, String svnFileName) throws Exception{
		SzzFileRevision last = revisions.getLast();
		// At least two revisions are present, because the caller skips files with a single
		// revision.
		SzzFileRevision previous = revisions.get(revisions.indexOf(last)-1);
		ByteArrayOutputStream diff = SvnOperationsUtil.diffOperation(repoUrl, previous, last);
		List<String> headers=null;
		try {
		  headers = this.getHeaders(diff);
		List<DiffHunk> hunks = SvnOperationsUtil.getHunks(diff,headers,previous.getPath(),last.getPath(), previous.getRevision(),last.getRevision());
		NodeDb node = null;
		
		int hasMatch = 0;
		for (DiffHunk hunk : hunks) {
			for (Line line : hunk.getContent()) {
				if(line.getType() == LineType.DELETION){
					// if line is blank line or comment line skip it
					if(isCommentOrBlankLine(line.getContent()) 
							|| SvnOperationsUtil.isImport(line.getContent())){
						continue;
					}
					node = createNode(line, svnFileName);
					hasMatch = 1;
					createLinesInPreviousRevisions(linesByRevision, line, node, previous, revisions, svnFileName, last);
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			diff.close();
			previous = null;
			last = null;
			diff = null;
			headers = null;
		}
		
	
	}
	
	
	private OnlyAdditionCode createOnlyAdditionCode(Line line, SzzFileRevision revision, SzzFileRevision fixRevision){
		OnlyAdditionCode code = new OnlyAdditionCode();
		code.setPath(line.getPreviousPath());
		code.setRevision(revision.getRevision());
		code.setFixrevision(fixRevision.getRevision());
		code.setCode(line.getContent());
		code.setDate(this.getRevisionDate(fixRevision.getRevisionProperties().getStringValue(SVNRevisionProperty.DATE)));
		return code;
	}
	
	/**
	 * Returns the element before rev, or null when rev is first or absent, since indexOf then
	 * gives 0 or -1.
	 */
	private SzzFileRevision getPrevRev(SzzFileRevision rev, List<SzzFileRevision> revisions){
		SzzFileRevision prevRev = null;
		int indx = revisions.indexOf(rev);
		if(indx > 0){
			prevRev = revisions.get(indx-1);
		}
		return prevRev;
		
	}
	
	
	/**
	 * Recursively follows a line backwards: in the model of the revision before rev, each line
	 * whose number equals this line's old number and whose content, without its sign and spaces,
	 * is equal becomes a node linked to node, and the search continues from there. With no match,
	 * or no earlier revision, a bug-introducing code is recorded at rev. Example: a deleted line
	 * with old number 40 matches the line numbered 40 with equal text in the earlier model.
	 */
	private void createLinesInPreviousRevisions(Map<SzzFileRevision, LinkedList<Line>> linesByRevision, Line line, NodeDb node, 
			SzzFileRevision rev, LinkedList<SzzFileRevision> revisions, String svnFileName, SzzFileRevision fixRevision) {
		String lineContent;
		String prevCompCon;
		SzzFileRevision prevRev = this.getPrevRev(rev, revisions);
		boolean match = false;
		if(prevRev != null){
			LinkedList<Line> prevLines = linesByRevision.get(prevRev);
			lineContent = prepareLineContent(line);
			for (Line pline : prevLines) {
				prevCompCon = prepareLineContent(pline);
				// Lines whose number is -1 are never matched here.
				if(pline.getNumber() == -1){
					continue;
				}else{
					// Only spaces are removed, so tabs still count in the comparison.
					lineContent = lineContent.replaceAll(" ","");
					prevCompCon = prevCompCon.replaceAll(" ","");
					if(pline.getNumber() == line.getPreviousNumber() && lineContent.equals(prevCompCon)){
						match = true;
						AnnotationGraphBuilderFurtherBack.log.info(" found a match to [" + pline.getNumber()+",rev:"+prevRev.getRevision() + "] prev_line_content = "+prevCompCon);
						createLinesInPreviousRevisions(linesByRevision, pline, createNodeAddRel(pline, node, svnFileName), prevRev, revisions, svnFileName, fixRevision);
					}
				}
			}
			
			if(!match){
				// match not found for file in previous revisions..
				// create bicode
					createBicode(rev, fixRevision,line, false);
				
			}
		}else{
			// no one match found for this line
			// in previous revisions
			// create bicode
				createBicode(rev, fixRevision,line, false);
		}
	}
	
	private boolean goFurtherBack(Map<SzzFileRevision, LinkedList<Line>> linesByRevision, Line line, 
			SzzFileRevision rev, LinkedList<SzzFileRevision> revisions, String svnFileName, SzzFileRevision fixRevision) {
		String lineContent;
		String prevCompCon;
		boolean match = false;
		SzzFileRevision prevRev = this.getPrevRev(rev, revisions);
		if(prevRev != null){
			AnnotationGraphBuilderFurtherBack.log.info("prev rev further back found");
			LinkedList<Line> prevLines = linesByRevision.get(prevRev);
			lineContent = prepareLineContent(line);
			lineContent = lineContent.replaceAll(" ","");
			for (Line pline : prevLines) {
				prevCompCon = prepareLineContent(pline);
				prevCompCon = prevCompCon.replaceAll(" ","");
				if(pline.getNumber() == -1){
					for (Line line1 : pline.getEvolutions()) {
						String lineeContent = prepareLineContent(line1);
						lineeContent = lineeContent.replaceAll(" ","");
						if(line1.getNumber()<=line.getNumber()+3 && line1.getNumber() >= line.getNumber()-3){
							if(lineContent.equals(prevCompCon)){
								AnnotationGraphBuilderFurtherBack.log.info((""+prevRev.getRevision())+"#found match 1 level further back "+"in evolutions ");
								match = true;
								createBicode(prevRev, fixRevision,pline, true);
								break;
							}
						}
					}
				}else{
					if(pline.getNumber() <= line.getNumber()+3 && pline.getNumber() >= line.getNumber()-3){
						if(lineContent.equals(prevCompCon)){
							AnnotationGraphBuilderFurtherBack.log.info(("")+prevRev.getRevision()+"#found match 1 level further back!");
							match = true;
							createBicode(prevRev, fixRevision,pline, true);
							break;
						}
					}
				}
			}
		}else{
			AnnotationGraphBuilderFurtherBack.log.info("no prev rev further back found");
		}
	
		return match;
	}
	
	/**
	 * The recorded line number is the line's old number, and the date comes from the svn:date
	 * property of rev; the code is kept in bicodes until the revision's transaction inserts it.
	 */
	private BugIntroducingCode createBicode(SzzFileRevision rev, SzzFileRevision fixRevision,Line line, boolean furtherBack) {
		AnnotationGraphBuilderFurtherBack.log.info(" create bug-intro-code: ["+"r:"+rev.getRevision()+","+line.getContent() +"]");
		BugIntroducingCode code = new BugIntroducingCode();
		code.setFixRevision(fixRevision.getRevision());
		code.setContent(line.getContent());
		code.setLinenumber(line.getPreviousNumber());
		code.setPath(rev.getPath());
		code.setRevision(rev.getRevision());
		code.setProject(this.project);
		code.setFurtherback(furtherBack);
		code.setSzzDate(this.getRevisionDate(rev.getRevisionProperties().getStringValue(SVNRevisionProperty.DATE)));
		
		
		bicodes.add(code);
		return code;
	}
	
	/**
	 * Creates the node for the older line from its old path, number and revision, and links it to
	 * the newer line's node through createEvolvingRelationship.
	 */
	private NodeDb createNodeAddRel(Line line, NodeDb node, String svnFileName) {
		
		NodeDb pNode = null;
		pNode = gpho.createLineNode(line.getPreviousPath(), line.getPreviousNumber(), 
					line.getPreviousRevision(), line.getContent(), this.project,svnFileName);
		gpho.createEvolvingRelationship(pNode, node);
		return pNode;
	}
	
	/**
	 * Creates the node for a line deleted by the fixing revision from its old path, number and
	 * revision.
	 */
	private NodeDb createNode(Line line, String svnFileName) {
		NodeDb node = null;
		String fileRev = svnFileName+"#"+line.getPreviousRevision()+"#"+line.getPreviousNumber();
		node = gpho.createLineNode(line.getPreviousPath(), line.getPreviousNumber(), 
				line.getPreviousRevision(), line.getContent(), this.project, svnFileName);
		return node;
	}
	

	

	/**
	 * Prepare lines for comparison. "+" or "-" characteres are
	 * discarded. Also leading and trailing blank characteres are discarded
	 * 
	 * @param line
	 *            line to be prepared
	 * @return prepared line
	 */
	private String prepareLineContent(Line line) {
		// Only one leading sign is removed: " + int a" gives "int a", while "--x" gives "-x".
		String lineContent = line.getContent().trim();
		if (lineContent.length() > 0)
			if (lineContent.charAt(0) == '+') {
				lineContent = lineContent.replaceFirst("\\+", "").trim();
			} else if (lineContent.charAt(0) == '-') {
				lineContent = lineContent.replaceFirst("-", "").trim();
			}
		return lineContent;
	}
	
	private static boolean isCommentOrBlankLine(String content) {
		content = prepareContent(content);
		Pattern p = null;
		Matcher m = null;
		if (content.length() == 0) {
			return true;
		}

		p = Pattern.compile("^(//)(.*)$");
		m = p.matcher(content.trim());
		if (m.find()) {
			return true;
		}
		p = Pattern.compile("^(/\\*)(.*)$");
		m = p.matcher(content.trim());
		if (m.find()) {
			return true;
		}
		p = Pattern.compile("^(\\*)(.*)$");
		m = p.matcher(content.trim());
		if (m.find()) {
			return true;
		}
		p = Pattern.compile("^(})(\\s*)$");
		m = p.matcher(content.trim());
		if (m.find()) {
			return true;
		}
		p = Pattern.compile("^(\\{)(\\s*)$");
		m = p.matcher(content.trim());
		if (m.find()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Same sign stripping as prepareLineContent, applied to a plain string, then every space is
	 * removed.
	 */
	private static String prepareContent(String content) {
		String lineContent = content.trim();
		if (lineContent.length() > 0)
			if (lineContent.charAt(0) == '+') {
				lineContent = lineContent.replaceFirst("\\+", "").trim();
			} else if (lineContent.charAt(0) == '-') {
				lineContent = lineContent.replaceFirst("-", "").trim();
			}
		return lineContent.replaceAll(" ","");
	}
	

	/**
	 * Collects the trimmed lines of the diff that SvnOperationsUtil accepts as hunk headers, in
	 * diff order.
	 */
	private List<String> getHeaders(ByteArrayOutputStream diff) throws IOException{
		List<String> headers = new ArrayList<String>();
		ByteArrayInputStream bais = new ByteArrayInputStream(diff.toByteArray());
		InputStreamReader isr = new InputStreamReader(bais);
		BufferedReader reader = new BufferedReader(isr);
		try {
		while (reader.ready()) {
				String line = reader.readLine().trim();
				if(SvnOperationsUtil.isHunkHeader(line)){
					headers.add(line);
				}
		    }
		} finally{
			reader.close();
			reader = null;
			isr = null;
			bais = null;
		}
		return headers;
	}
	

	/**
	 * Parses the hunks, then appends every line of every hunk to the list under rev, creating the
	 * list when absent; the list is what buildLinesBeforeAfterBetweeHunks continues filling.
	 */
	private List<DiffHunk> getHunks(Map<SzzFileRevision, LinkedList<Line>> linesByRevision, ByteArrayOutputStream diff, List<String> headers, String previousPath, 
						String nextPath, SzzFileRevision rev, SzzFileRevision nextRev, long previousRevision, long nextRevision) throws IOException{
		
		List<DiffHunk> hunks = SvnOperationsUtil.getHunks(diff, headers,previousPath,nextPath, previousRevision, nextRevision);
		Iterator<DiffHunk> iter = hunks.iterator();
		while(iter.hasNext()){
			DiffHunk hunk = iter.next();
			List<Line> hunkLines = hunk.getContent();
			for (Line line : hunkLines) {
				LinkedList<Line> lines = linesByRevision.get(rev);
				if(lines == null){
					lines = new LinkedList<Line>();
				}
				lines.add(line);
				linesByRevision.put(rev, lines);
			}
		}
		return hunks;
	}
	
	private Date getRevisionDate(String dateString){
		// Reads svn:date, its microseconds and its UTC zone, with SVNKit's parser.
		return SVNDate.parseDate(dateString);
	}
	
	
	/**
	 * Wraps each SVNKit revision and appends it to the target list in the same order, leaving
	 * earlier contents in place.
	 */
	public void convertFileRevisions(LinkedList<SVNFileRevision> fileRevisions, LinkedList<SzzFileRevision> fileRevisionsSzz){
		for (SVNFileRevision svnRevision : fileRevisions) {
			fileRevisionsSzz.add(new SzzFileRevision(svnRevision));
		}
	}
}
