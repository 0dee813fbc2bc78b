/*
 * Decides, for each issue of one project, whether its fix revisions only added code, and stores
 * the result through the DAO. For every fix revision it reads the changed paths from the SVN log
 * and skips non-files and text, changelog, pom and markup files. It then diffs each remaining file
 * against its preceding revision, and a deleted line that is neither blank, a comment nor a lone
 * brace marks the issue as not addition-only. The onlyAddition field is shared between
 * performMining and collectOnlyAdditionFixes and is reset for each issue. Diff text is parsed into
 * DiffHunk and Line objects, with added lines linked to the deleted lines they replace.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.szz.model.DiffHunk;
import br.ufrn.backhoe.repminer.miner.szz.model.Line;
import br.ufrn.backhoe.repminer.miner.szz.model.LineType;
import br.ufrn.backhoe.repminer.miner.szz.model.OnlyAdditionCode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNDate;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc2.SvnCat;
import org.tmatesoft.svn.core.wc2.SvnDiff;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class OnlyAdditionAllDataSzz extends Miner {

	private static final Logger log = Logger.getLogger(OnlyAdditionSzzResult.class);
	
	private LinkedIssueSvnDAO dao;
	
	private String project;
	
	private SVNRepository svn;
	
	private String repoUrl;

	/**
	 * Rebuilt for every issue and filled only when that issue's added lines are stored.
	 */
	private List<OnlyAdditionCode> additions;
	
	/**
	 * Reset to true for each issue; an SVN error or any meaningful deleted line sets it to false,
	 * and then nothing is stored for the issue.
	 */
	private boolean onlyAddition;
	
	/**
	 * Orders file revisions ascending by revision number.
	 */
	private Comparator<SVNFileRevision> revisionComp = new Comparator<SVNFileRevision>(){

		@Override
		public int compare(SVNFileRevision arg0, SVNFileRevision arg1) {
			if(arg0.getRevision() > arg1.getRevision()){
				return 1;
			}
			else if(arg0.getRevision()<arg1.getRevision()){
				return -1;
			}
			else{
				return 0;
			}
		}
	
	};
	
	
	public static void main(String[] args) {

		// args[0] is the project name used for the DAO queries; args[1] is the repository URL that
		// is joined directly to each file path when diff URLs are built.
		String project = args[0];
		String repoUrl = args[1];
		
		OnlyAdditionAllDataSzz addSzz = new OnlyAdditionAllDataSzz();
		
		Map<String, Object> mapParam = new HashMap<>();

		SVNRepository encapsulation = new SubversionConnectorFactory().createConnector("","",repoUrl).getEncapsulation();
		
		mapParam.put("project", project);
		mapParam.put("connector", encapsulation);
		mapParam.put("repoUrl", repoUrl);
		
		addSzz.setParameters(mapParam);

		try {
			addSzz.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		project = (String) parameters.get("project");
		svn = (SVNRepository) parameters.get("connector");	
		repoUrl = (String) parameters.get("repoUrl");
	}

	@Override
	public void performMining() throws Exception {
		List<String> issues = dao.getProjectIssues(project);
		
		int indexIssue = 1;
		for(String issue : issues){
			List<String> fixrevisions = dao.getIssueFixrevs(issue);
			int indexRev = 1;
						
			additions = new ArrayList<OnlyAdditionCode>();
			List<Line> lines = new ArrayList<Line>();			
			onlyAddition = true;
			boolean onlyFileAdditions = true;
			
			for(String fixRevision : fixrevisions){				
				long fixRev = Long.valueOf(fixRevision);
				
				LinkedList<SVNLogEntry> entries = new LinkedList<>();
				
				try {
					
					// Fetches the log of exactly fixRev with changed paths included; only the
					// first returned entry is read.
					svn.log(new String[]{""}, entries, fixRev, fixRev, true, false);
					
					SVNLogEntry entry = entries.get(0);
					
					for(SVNLogEntryPath oldEntry : entry.getChangedPaths().values()){
						
						String filePath = oldEntry.getPath();
						
						if(!oldEntry.getKind().toString().equals("file")){
							continue;
						}
						
						String fileNameSVN = getSvnFileName(filePath);
						
						if(fileNameSVN == null){
							continue;
						}
						
						// These are substring tests on the file name, so a name such as
						// "notes.txt.bak" is skipped as well.
						if(fileNameSVN.contains(".txt") || fileNameSVN.contains("CHANGELOG") || 
								fileNameSVN.contains("pom.xml") || fileNameSVN.contains(".html") || 
								fileNameSVN.contains(".xml") || fileNameSVN.contains(".xhtml")){//excessoes
							continue;
						}
						
						LinkedList<SVNFileRevision> fileRevisions = new LinkedList<>();
						// Loads the file's history from revision 0 up to the fix revision; a
						// single entry means nothing earlier exists to diff against.
						svn.getFileRevisions(filePath, fileRevisions, 0, fixRev);
						
						// a newly added file does not break the "only file additions" condition
						if(fileRevisions.size() <= 1 && oldEntry.getType() == 'A'){
							continue;
						}
						
						// Any file that was not newly added clears this flag, even one that is
						// skipped below for lacking an earlier revision.
						onlyFileAdditions = false;
						
						if(fileRevisions.size() <= 1){
							continue;
						}
						
						// The last history entry is diffed against the entry just before it, which
						// becomes the base revision.
						collectOnlyAdditionFixes(lines, fileRevisions.getLast(), fileRevisions);
					}
					
					log.info(indexRev + " revisions processed of " + fixrevisions.size() + " for issue " + issue);					
				} catch (SVNException e) {
					onlyAddition = false;
					e.printStackTrace();
				}	
				
				indexRev++;			
			}
			
			// A single transaction covers everything stored for one issue, so the issue's inserts
			// are committed together.
			if(onlyAddition){
				Transaction t = dao.beginTransaction();
				
				if(onlyFileAdditions){
					log.info("only file additions fix for :" + issue);
					dao.insertOnlyFileAdditionsFix(issue, project);
				}
				else{
					log.info("only additions fix for :" + issue);
					// lines holds the added lines of every fix revision of the issue, so one
					// OnlyAdditionCode is stored per added line in all of them.
					for(Line line : lines){
						OnlyAdditionCode oa = createOnlyAdditionCode(line, issue);
						additions.add(oa);
					}
				
					for(OnlyAdditionCode oa : additions){
						dao.insertOnlyAdditionCode(oa);
					}
				}
				
				t.commit();
			}
			
			log.info(indexIssue  + " issue processed of " + issues.size() + " for project " + project);
			
			indexIssue++;
		}
	}

	private void collectOnlyAdditionFixes(List<Line> lines, SVNFileRevision fileRevision,
			List<SVNFileRevision> revisions) throws Exception {
		
		// Callers pass the last entry of a list with at least two entries, so previousIndex is
		// never negative.
		int previousIndex = revisions.indexOf(fileRevision)-1;
		SVNFileRevision previousFileRevision = revisions.get(previousIndex);
	
		ByteArrayOutputStream diffOperation = diffOperation(repoUrl, previousFileRevision, fileRevision);
				
		List<String> headersInformation = null;
		List<DiffHunk> hunks = null;
						
		try {
			// Headers are read first because getHunks locates each hunk by finding the exact text
			// of its header.
			headersInformation = getHeaders(diffOperation);
			hunks = getHunks(diffOperation, headersInformation, previousFileRevision.getPath(), fileRevision.getPath(), previousFileRevision.getRevision(), fileRevision.getRevision());
				
		    for(DiffHunk hunk: hunks) {
		    	for(Line line: hunk.getContent()) {
			    	// Deletions are only checked, never collected; a deleted "-   } " reduces to
			    	// "}" and keeps onlyAddition true.
			    	if (line.getType() == LineType.DELETION) {
			    		if(!isCommentOrBlankLine(line.getContent())){
			    			this.onlyAddition = false;
			    		}	
			    	} else if (line.getType() == LineType.ADDITION) {
			    		// Added lines are collected even after onlyAddition becomes false, but
			    		// performMining then discards them.
			    		lines.add(line);
					}
				}
		    }
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			diffOperation.close();
		}
	}

	private OnlyAdditionCode createOnlyAdditionCode(Line line, String issueNumber) {
		OnlyAdditionCode onlyAdditionCode = new OnlyAdditionCode();
		
		// Path and revision come from the base side of the diff, while fixrevision takes the newer
		// revision that getHunks sets on added lines.
		onlyAdditionCode.setPath(line.getPreviousPath());
		onlyAdditionCode.setRevision(line.getPreviousRevision());
		onlyAdditionCode.setFixrevision(line.getRevision());
		onlyAdditionCode.setCode(line.getContent());
		// The stored date is the time of mining, not the date of the revision.
		onlyAdditionCode.setDate(new Date());
		onlyAdditionCode.setIssuecode(issueNumber);
			
		return onlyAdditionCode;
	}

	private String getSvnFileName(String path){
		if(path == null){
			return null;
		}
		
		// Trailing empty parts are dropped by split, so "/a/b/" yields "b", and "/" yields an
		// empty array and therefore null.
		String [] splitted = path.split("/");
		
		if(splitted.length == 0){
			return null;
		}
		
		return splitted[splitted.length - 1];
	}
	
	private static  boolean isCommentOrBlankLine(String text) {
		// After the leading "+" or "-" and all spaces are removed, an empty result counts as
		// blank.
		String content = prepareContent(text);
		
		if(content.length()==0)
			return true;
		
		int index = 0;
		
    	if(Pattern.compile("^(//)(.*)$").matcher(content.trim()).find())
    		return true;
    	
    	if(Pattern.compile("^(/\\*)(.*)$").matcher(content.trim()).find())
    		return true;
    	
    	if(Pattern.compile("^(\\*)(.*)$").matcher(content.trim()).find())
    		return true;
    	
    	if(Pattern.compile("^(})(\\s*)$").matcher(content.trim()).find())
    		return true;
    	
    	if(Pattern.compile("^(\\{)(\\s*)$").matcher(content.trim()).find())
    		return true;
    	
		return false;
	}
	
	private static String prepareContent(String contentToBeChecked) {
		String preparedContent = contentToBeChecked.trim();
		
		if(preparedContent.length()>0){
			// Only the first sign is removed, so "--x" becomes "-x".
			if(preparedContent.charAt(0)=='+')
				preparedContent = preparedContent.replaceFirst("\\+", "").trim();
			else if(preparedContent.charAt(0)=='-')
				preparedContent = preparedContent.replaceFirst("\\-", "").trim();
		}
		
		// Only space characters are removed; a tab inside the text stays.
		preparedContent = preparedContent.replaceAll(" ", "");
		
		return preparedContent;
	}
	
	private List<String> getHeaders(ByteArrayOutputStream diff) throws IOException {
		ByteArrayInputStream in;
		in = new ByteArrayInputStream(diff.toByteArray());
		
		List<String> headers = new ArrayList<>();
		// Bytes are decoded with the platform default charset, and each line is trimmed before it
		// is matched against the header pattern.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));

		try {
			while (reader.ready()){

				String line = reader.readLine().trim();

				if (isHunkHeader(line)) {
					headers.add(line);
			    }
			}
		} 
		finally {
			reader.close();                
		}
		
		return headers;
	}
	
	public static List<DiffHunk> getHunks(ByteArrayOutputStream diff, List<String> headersInformation, String previousPath, String nextPath, long previousVersion, long nextVersion) throws IOException {
		List<DiffHunk> hunks = new ArrayList<DiffHunk>();
					
		// The whole diff is read again from the start for each header, so the cost grows with the
		// number of hunks times the length of the diff.
		for (String hunkHeader : headersInformation) {

			LineType previousLineType = LineType.CONTEXT;
			boolean removedByAnother = false;
			boolean headerFound = false;
			List<Line> removedLines = new ArrayList<Line>();
			// Each side's counter starts at its header number, e.g. "@@ -10,3 +12,4 @@" gives 10
			// and 12.
			int prevContextStartingLineNumber = getPrevContextStartingLineNumber(hunkHeader);
			int nextContextStartingLineNumber = getNextContextStartingLineNumber(hunkHeader);
			int prevContextCountingLineNumber = prevContextStartingLineNumber;                        
			int nextContextCountingLineNumber = nextContextStartingLineNumber;
			boolean countingAlreadyStarted = false;
			boolean incremental1 = false;
			boolean incrementalActived = false;

			DiffHunk hunk = new DiffHunk();
			hunk.setHeader(hunkHeader);        
			
			ByteArrayInputStream in;
			in = new ByteArrayInputStream(diff.toByteArray());
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			try {
				String line;
				while (reader.ready()){
					line = reader.readLine();
					
					// If two headers have identical text, each of them matches the first
					// occurrence.
					if(!headerFound && line.trim().equals(hunkHeader)) {
						headerFound = true;
						continue;
					}
					
					if(!headerFound){
						continue;
					}
					
					Line changeLogEntry = new Line();
					
					changeLogEntry.setPreviousPath(previousPath);
					changeLogEntry.setNextPath(nextPath);
					changeLogEntry.setPreviousRevision(previousVersion);
					changeLogEntry.setContent(line);
					
					// The next header ends this hunk; the last hunk runs to the end of the diff.
					if (isHunkHeader(line)) {
						headerFound = false;
			            break;
			         }
					
					if (isDeletion(line)) {
						// A deletion that follows a run of replacing additions starts a new group
						// of removed lines.
						if(removedByAnother) {
							removedLines.clear();
						}
							
						changeLogEntry.setType(LineType.DELETION);
						if(!countingAlreadyStarted) {
							countingAlreadyStarted = true;
							incremental1 = true;
						}
						else if (!incremental1){
							incremental1 = true;
						}
						else {
							prevContextCountingLineNumber++;
						}
						
						changeLogEntry.setPreviousNumber(prevContextCountingLineNumber);
						changeLogEntry.setPreviousRevision(previousVersion);
						removedLines.add(changeLogEntry);
						removedByAnother = false;
						previousLineType = LineType.DELETION;
					}
					else if (isAddition(line)) {
						// An addition directly after a deletion marks the following additions as
						// replacements of the removed lines.
						if(previousLineType == LineType.DELETION) {
							removedByAnother = true;
						}
						changeLogEntry.setType(LineType.ADDITION);
						if(!countingAlreadyStarted) {
							countingAlreadyStarted = true;
							incrementalActived = true;
						}
						else if (incrementalActived){
							nextContextCountingLineNumber++;
						}
						else {
							incrementalActived = true;
						}
						
						changeLogEntry.setNumber(nextContextCountingLineNumber);
						changeLogEntry.setRevision(nextVersion);
						previousLineType = LineType.ADDITION;
						
						// Each addition in a replacement run is linked both ways with every
						// removed line of its group: after "-x", "-y", "+z", "+w", z and w each
						// get x and y as origins.
						if(removedByAnother) {
							changeLogEntry.getOrigins().addAll(removedLines);
							for(Line originalLine:removedLines) 
								originalLine.getEvolutions().add(changeLogEntry);
						}
					}
					else {
						if(!countingAlreadyStarted) {
							countingAlreadyStarted = true;
							incremental1 = true;
							incrementalActived = true;
						}
						else {
							if (!incremental1){
								incremental1 = true;
							}
							else {
								prevContextCountingLineNumber++;
							}
							
							if (incrementalActived){
								nextContextCountingLineNumber++;
							}
							else {
								incrementalActived = true;
							}
						}
						
						changeLogEntry.setType(LineType.CONTEXT);
						changeLogEntry.setPreviousRevision(previousVersion);
						changeLogEntry.setRevision(nextVersion);                            
						changeLogEntry.setPreviousNumber(prevContextCountingLineNumber);
						changeLogEntry.setNumber(nextContextCountingLineNumber);
						previousLineType = LineType.CONTEXT;
						removedByAnother = false;
						removedLines.clear();
					}
					
				    hunk.getContent().add(changeLogEntry);                                
				}
				
				hunks.add(hunk);
			}
			finally {
				reader.close();                
			}
		}
		
		return hunks;
	}

	@Override
	public void validateParameter() throws Exception {
		
	}
	// The returned stream must be closed by the caller; retries until the diff succeeds
	private ByteArrayOutputStream diffOperation(String repoUrl, SVNFileRevision previousFileRevision,
			SVNFileRevision fileRevision) {
		ByteArrayOutputStream diffStream = new ByteArrayOutputStream();
		SvnOperationFactory svnDiffFactory = new SvnOperationFactory();
		
		boolean success = false;
		
		// There is no retry limit: any failure empties the stream, waits 15 seconds and tries
		// again, and the factory is disposed after every attempt.
		while(!success){
			try{
				SVNURL newRepositoryURL = SVNURL.parseURIEncoded(repoUrl+previousFileRevision.getPath());
				SVNURL oldRepositoryURL = SVNURL.parseURIEncoded(repoUrl+fileRevision.getPath());
				SVNRevision newRevision = SVNRevision.create(previousFileRevision.getRevision());
				SVNRevision oldRevision = SVNRevision.create(fileRevision.getRevision());
				
				SvnDiff diff = svnDiffFactory.createDiff();   
				
				// The base revision is the first source and the newer one the second, so "-" lines
				// are the base's text and "+" lines the fix's text.
				diff.setSources(SvnTarget.fromURL(newRepositoryURL, newRevision), SvnTarget.fromURL(oldRepositoryURL, oldRevision));        
				diff.setOutput(diffStream);
				   
				diff.run();
				
				success = true;
			}
			catch(Exception e){
				diffStream.reset();
				try {
					Thread.sleep(15000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				log.info(Thread.currentThread().getName()+ " waited...");
			}
			finally{
				svnDiffFactory.dispose();
			}
		}
	    
		return diffStream;	    
	}
	
	/**
	 * Returns the file's contents at that revision; on failure the error is printed and the stream
	 * is returned with whatever had been written, possibly nothing.
	 */
	private ByteArrayOutputStream catOperation(String repoUrl, SVNFileRevision fileRevision) {
		ByteArrayOutputStream catStream = new ByteArrayOutputStream();
		SvnOperationFactory svnCatFactory = new SvnOperationFactory();
		
		try {	
			SVNURL oldRepositoryURL = SVNURL.parseURIEncoded(repoUrl+fileRevision.getPath());
			SVNRevision oldRevision = SVNRevision.create(fileRevision.getRevision()); 
			SvnCat cat = svnCatFactory.createCat();
			cat.setSingleTarget(SvnTarget.fromURL(oldRepositoryURL, oldRevision));
			cat.setOutput(catStream);
			cat.run();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			svnCatFactory.dispose();
		}
		
		return catStream;
	}
	
	private static boolean isAddition(String line) {
		// Only the first character is checked, so any line that starts with "+" counts as an
		// addition.
		return Pattern.compile("^(\\+)").matcher(line).find();
	}
	
	private static boolean isDeletion(String line) {
		return Pattern.compile("^(\\-)").matcher(line).find();
	}
	
	private static boolean isHunkHeader(String line) {
		// Matches headers with or without a count on each side, e.g. "@@ -5,2 +5,3 @@" or "@@ -5
		// +5,2 @@".
		return Pattern.compile("@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?\\s@@").matcher(line).find();
	}
	
	private static int getPrevContextStartingLineNumber(String header) {
		// The second space-separated token of the header is read: "@@ -5,2 +7,3 @@" gives "-5,2",
		// then "-5", then 5.
		return Integer.valueOf(header.split(" ")[1].split(",")[0].replace("-", "")); 
	}
	
	private static int getNextContextStartingLineNumber(String header) {
		// The third token is read in the same way, so the same header gives 7.
		return Integer.valueOf(header.split(" ")[2].split(",")[0].replace("+", ""));
	}
	
	/**
	 * Reads svn:date, its microseconds and its UTC zone, with SVNKit's parser.
	 */
	private Date getRevisionDate(String iterator) {
		return SVNDate.parseDate(iterator);
	}
}
