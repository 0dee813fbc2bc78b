/*
 * Computes code metrics for each stored Subversion commit and saves them as ComplexCommit records:
 * lines added and removed, methods added and modified, and files added, modified and deleted.
 * performSetup takes the SVN connector and the "host" parameter and builds an SVNKit client
 * manager. performMining loads the stored commits, drops those whose revision already has metrics,
 * and passes the rest to calculateMetrics inside one transaction. For each changed Java file,
 * calculateMetrics either diffs it against its previous history entry and parses the unified diff
 * text, or annotates a file with a single history entry and treats every line as new. Counting
 * uses line-by-line regex and brace heuristics, and network failures are retried after five-minute
 * pauses.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateCommitArchiveDAO;
import br.ufrn.backhoe.persistence.HibernateCommitDAO;
import br.ufrn.backhoe.persistence.HibernateComplexCommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.Blame;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.CommitArchive;
import br.ufrn.backhoe.repminer.model.ComplexCommit;
import br.ufrn.backhoe.repminer.utils.BlameHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.ISVNOptions;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * The connectors and parameters maps inherited from Miner must already hold an SVN connector and a
 * "host" entry, and performSetup must run before performMining, whose helpers use client,
 * clientManager and repoUrl.
 */
public class ComplexCommitMiner extends Miner {
	
	/**
	 * Archive paths are appended to this value directly with no separator added, so it must join
	 * with each stored archive name to form a valid file URL.
	 */
	private String repoUrl;
	private SubversionConnector repository;
	private HibernateFactoryDAO factoryDAO;
	private HibernateCommitDAO commitDao;
	private HibernateComplexCommitDAO complexCommitDao;
	private HibernateCommitArchiveDAO commitArchiveDao;
	private SVNClientManager clientManager;
	/**
	 * The low-level SVNKit repository from the connector; it serves file history lookups, and its
	 * authentication manager is shared with clientManager.
	 */
	private SVNRepository client;
	private List<Commit> maintenanceCommits;
	private List<Commit> developmentCommits;
	/**
	 * Per-line flags written by removePositiveNegative and read just after by countLines, which
	 * resets both after every line, so a line without a single + or - marker counts as neither.
	 */
	private  boolean addition;
	private  boolean removal;
	
	
	/**
	 * Only the DAO factory is obtained here; the commit and complex-commit DAOs are fetched in
	 * performMining.
	 */
	public ComplexCommitMiner () {
		this.factoryDAO = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
	}
	
	
	private final Logger logger = Logger.getLogger(ComplexCommitMiner.class);
	
		
	@Override
	public void validateParameter() throws Exception {
		
	}

	@Override
	public void performSetup() {	
		logger.info("Iniciando o metodo performSetup()");	
		repository = (SubversionConnector) connectors.get(ConnectorType.SVN);
		repoUrl = (String) parameters.get("host");
		client = repository.getEncapsulation();
		ISVNOptions options = SVNWCUtil.createDefaultOptions(true);

		// The client manager reuses the repository's authentication manager, so diff and annotate
		// calls use the same credentials as the history lookups.
		clientManager = SVNClientManager.newInstance(options, client.getAuthenticationManager());
	}

	@Override
	public void performMining() {
		logger.info("iniciando mineraï¿½ï¿½o 'Complex Commits'");
		this.commitDao = factoryDAO.getCommitDao();
		// The transaction opened here is committed only after calculateMetrics returns, so the
		// persists of the whole run happen between these two calls.
		Transaction tx = this.commitDao.beginTransaction();
		this.complexCommitDao = factoryDAO.getComplexCommitDao();
		List<Commit> commits = this.commitDao.getAllCommits();
		List<Commit> commitsFinal = new ArrayList<Commit>();
		commitsFinal.addAll(commits);
		List<ComplexCommit> complexCommits = this.complexCommitDao.loadAllComplexCommits();
		
		// Drops commits whose revision already has a stored ComplexCommit, so a repeated run
		// measures only new revisions. Removal works on the copy so the inner loop can keep
		// iterating the original list. Example: stored commits r1 to r5 with complex commits for
		// r1 and r2 leave r3, r4 and r5.
		if(!(complexCommits == null || complexCommits.isEmpty())){
			for (ComplexCommit cc : complexCommits) {
				for(Commit c : commits){
					if(c.getRevision() == cc.getRevision()){
						commitsFinal.remove(c);
					}
				}
			}
		}
		
		calculateMetrics(commitsFinal);
		
		
		
		this.commitDao.commit(tx);
		
	}
	/** This method is responsible to calculate all the metrics
	 * The metrics are:
	 *  --> number of lines added, lines removed, methods added, methods modified, classes added, modified and deleted.
	 */
	public void calculateMetrics(final List<Commit> commits){
		
		// One list is reused across all files; it is cleared before each history request and after
		// each file is measured.
		List<SVNFileRevision> revisions = new ArrayList<SVNFileRevision>();
		boolean revisionsExecuted;
		SVNDiffClient diffClient = clientManager.getDiffClient();
		diffClient.getDiffGenerator().setDiffCopied(true);
		
		// Each commit is handled on its own: an exception is printed, that commit is not
		// persisted, and the loop goes on with the next commit.
		for(Commit commit : commits){
			try{
				//Class that holds all the metrics to add at the database.
				ComplexCommit cc = new ComplexCommit();
				cc.setRevision(commit.getRevision());
				List<CommitArchive> commitArchives = commit.getListOfArchives();
				// File counts cover every archive of the commit, whatever its extension, while the
				// line and method metrics below use only non-deleted .java files.
				cc = countNumberOfClasses(cc, commitArchives);
				
				for(CommitArchive commitArchive : commitArchives){
					// A deleted file has no content at its revision to diff or annotate.
					if(commitArchive.getType().equals("D")){
						continue;
					}
					// Only names ending in the Java extension are measured.
					if(!commitArchive.getArchive().getName().endsWith(".java"))
						continue;
					
					//repeat the try to get all the revisions
					revisionsExecuted = false;
					// Connection failures sleep 300000 ms (five minutes) and retry; a path that is
					// not a file at that revision skips the file; any other error propagates and
					// abandons the whole commit. After a successful fetch the body below runs once
					// and the loop ends.
					while(!revisionsExecuted){
						try{
							revisions.clear();
							// Requests the file's history from revision 1 up to this archive's
							// revision; the size of the result decides below whether a previous
							// version exists.
							this.getFileRevisionsOperation(this.client, commitArchive.getArchive().getName(), revisions, 1, commitArchive.getRevision());
							revisionsExecuted = true;
						}catch(Exception e){
							if((e.getCause() instanceof ConnectException) || (e.getCause() instanceof UnknownHostException) || 
									e.getMessage().contains("Connection reset") || e.getMessage().contains("recv failed")){
								 Thread.sleep(300000);
								
								 System.out.println("Falha em capturar as revisoes do arquivo. Tentaremos de novo");
								 revisions = new ArrayList<SVNFileRevision>();
								 continue;			 
							}
							
							if(e.getMessage().contains("is not a file in revision")){
								break;
							}
							throw e;
						}
						//if a revision is greater than 1 then we can perform a normal diff.
						if(revisions.size() > 1){
							cc = calculateMetricsBetweenRevisions(cc, commitArchive, revisions);
						}else{
							cc = calculateMetricsInThisRevision(cc, commitArchive);
						}
						revisions.clear();
					}
				}
				
				// Reached only when every Java file of the commit was measured without an
				// unhandled error.
				this.complexCommitDao.persist(cc);
			}catch (SVNException svne) {
				svne.printStackTrace();
			}catch (IOException ioe) {
				ioe.printStackTrace();
			}catch (Exception e) {
				 e.printStackTrace();
			}
		}//for commits
	}//method
	
	
	 /**
	  * Counts added and removed code lines in unified diff text: each line has its marker stripped
	  * (setting the flags), braces removed, and blank or comment lines skipped. Example: "+ }"
	  * becomes blank and is skipped, "+ int x = 1;" adds one, and "--- a/File.java" has a double
	  * marker and counts as neither. Totals are added to those already in cc, since one commit may
	  * hold several files.
	  */
	 private ComplexCommit countLines(ComplexCommit cc, final ByteArrayOutputStream baous){
		 int additions = 0;
		 int removals = 0;
		 
		 ByteArrayInputStream bais = new ByteArrayInputStream(baous.toByteArray());
		 InputStreamReader isr = new InputStreamReader(bais);
		 BufferedReader br1 = new BufferedReader(isr);
		 
		 try {
			while (br1.ready()) {
				String line = br1.readLine();
				
				//strip the diff marker and remember whether the line was added or removed
				line = this.removePositiveNegative(line);
				// Braces are removed before the comment check so a line holding only braces
				// becomes blank and is dropped by isComment.
				if(line.contains("}")){
					line = line.replace("}", "");
				}
				if(line.contains("{")){
					line = line.replace("{", "");
				}
				
				if (isComment(line)) {
					continue;
				}
				
				if(this.addition){
					additions++;
				}else if(this.removal){
					removals++;
				}
				this.addition = false;
				this.removal = false;
			}
			cc.setAdditions(cc.getAdditions() + additions);
			cc.setRemovals(cc.getRemovals() + removals);
			
			return cc;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} 
		 
		 return cc;
	 }
	 
	 
	 /**
	  * Counts lines of a file's first version from annotate output: every line that is not blank,
	  * a comment or only braces counts as added, and none counts as removed.
	  */
	 private ComplexCommit countLines(ComplexCommit cc, List<Blame> blames){
		 int additions = 0;
		 
		try {
			for(Blame blame : blames){
				String line = blame.getLine();
				if (line.contains("}")) {
					line = line.replace("}", "");
				}
				if (line.contains("{")) {
					line = line.replace("{", "");
				}
				
				if (isComment(line)) {
					continue;
				}
				additions++;
			}
			//In this case all the lines are new
			cc.setAdditions(cc.getAdditions() + additions);
			cc.setRemovals(cc.getRemovals() + 0);
			
			return cc;
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
		 
		 return cc;
	 }

	/**
	 * Detects methods in diff text with a small state machine: outside a method, a line matching
	 * the signature pattern starts one, and text is then gathered until open and close brace
	 * counts are equal and nonzero. The actions gathered since the signature decide, through
	 * verifyAction, whether the finished method counts as added or modified. Example: "+ public
	 * void f() {" then "+ }" give one open and one close with only additions, so methodsAdded
	 * grows by one.
	 */
	private ComplexCommit countMethods(ComplexCommit cc, final ByteArrayOutputStream baous) {
		int openBrakets = 0;
		int closeBrakets = 0;
		boolean found = false;
		String action = "";
		List<String> methods = new ArrayList<String>();
		List<String> actions = new ArrayList<String>();
		ByteArrayInputStream bai = new ByteArrayInputStream(baous.toByteArray());
		BufferedReader br1 = new BufferedReader(new InputStreamReader(bai));
		// Loose signature pattern: an optional modifier, a return type of word characters, angle
		// or square brackets, a name, a parenthesised parameter list with no ")" inside, then
		// optionally "{".
		Pattern pattern = Pattern.compile("((public|protected|private|static|\\s) +)?[\\w\\<\\>\\[\\]]+\\s+(\\w+) *\\([^\\)]*\\) *(\\{?|[^;])");
		Matcher matcher;
		StringBuilder method = new StringBuilder("");
		
		try {
			
			while (br1.ready()) {
				String line = br1.readLine();
				//record in the actions list whether the line is an addition or a removal
				line = countAction(actions, line);
				
				//comments must be ommited
				if (isComment(line)) {
					// A comment or blank line clears the gathered actions whether or not a method
					// is being gathered, so only code lines after it feed verifyAction.
					actions.clear();
					continue;
				}
				matcher = pattern.matcher(line);
				
				if (!found) {
					//Will it be our guess true?
					found = matcher.find();
					if (found) {
						String methodSignature = matcher.group();
						// If anything besides the matched text remains on the line, the whole line
						// is kept as the signature text.
						String continuation = line.replace(methodSignature, "");
						if (continuation.trim().length() > 0) {
							methodSignature = line;
						}
						method.append(methodSignature.trim() + "\n");
						//TO FIX: Review this code. We have to find cases if { appears twice at the same line
						if (method.toString().contains("{")) {
							openBrakets++;
						}
						if (method.toString().contains("}")) {
							closeBrakets++;
						}
						// A signature line holding both braces, such as "void f() { }", completes
						// the method at once.
						if (openBrakets == closeBrakets && openBrakets != 0) {
							methods.add(method.toString());
							found = false;
							openBrakets=0;
							closeBrakets=0;
							method = new StringBuilder("");
							action = verifyAction(actions);
							//Is the action an addition or a modification of a method?
							if(action.equals("method_addition"))
								cc.setMethodsAdded(cc.getMethodsAdded() + 1);
							else
								cc.setMethodsModifieds(cc.getMethodsModifieds() + 1);
							//clear the list
							actions.clear();
						}
					}else{
						//no method found in this line. So clear the list actions.
						actions.clear();
					}
				}else {
					// Each line adds at most one to either count, whatever number of braces it
					// holds.
					if (line.contains("{") | line.contains("}") ) {
						if (line.contains("{")) {
							openBrakets++;
						}
						if (line.contains("}") == true) {
							closeBrakets++;
						}
						method.append(line.trim()+"\n");
					} else {
						method.append(line.trim()+"\n");
					}
					if (openBrakets == closeBrakets && openBrakets != 0) {
						methods.add(method.toString());
						found = false;
						openBrakets=0;
						closeBrakets=0;
						method = new StringBuilder("");
						action = verifyAction(actions);
						//Is the action an addition or a modification of a method?
						if(action.equals("method_addition"))
							cc.setMethodsAdded(cc.getMethodsAdded() + 1);
						else
							cc.setMethodsModifieds(cc.getMethodsModifieds() + 1);
						//clear the list
						actions.clear();
					}
					// A hunk header while gathering means the method's end is not in this hunk;
					// the partial method is dropped and counted as modified.
					if(isDiffChild(line)){
						found = false;
						openBrakets=0;
						closeBrakets=0;
						method = new StringBuilder("");
						this.addition = false;
						this.removal = false;
						//clear the list
						actions.clear();
						//if we have found diff child so, we must have found a method modification and not a new method
						cc.setMethodsModifieds(cc.getMethodsModifieds() + 1);
					}
				}
			}
			
			return cc;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return cc;
	}
	
	/**
	 * Same brace-matching detection over a file's first version, with no action tracking: every
	 * method found counts as added, and its gathered text is appended to cc's method list.
	 */
	private ComplexCommit countMethods(ComplexCommit cc, List<Blame> blames) {
		int openBrakets = 0;
		int closeBrakets = 0;
		boolean found = false;
		List<String> methods = new ArrayList<String>();
		Pattern pattern = Pattern.compile("((public|protected|private|static|\\s) +)?[\\w\\<\\>\\[\\]]+\\s+(\\w+) *\\([^\\)]*\\) *(\\{?|[^;])");
		Matcher matcher;
		StringBuilder method = new StringBuilder("");
		
		try {
			
			for(Blame blame : blames){
				String line = blame.getLine();
				//comments must be ommited
				if (isComment(line)) {
					continue;
				}
				matcher = pattern.matcher(line);
				
				if (!found) {
					//Will it be our guess true?
					found = matcher.find();
					if (found) {
						String methodSignature = matcher.group();
						String continuation = line.replace(methodSignature, "");
						if (continuation.trim().length() > 0) {
							methodSignature = line;
						}
						method.append(methodSignature.trim() + "\n");
						//TO FIX: Review this code. We have to find cases if { appears twice at the same line
						if (method.toString().contains("{")) {
							openBrakets++;
						}
						if (method.toString().contains("}")) {
							closeBrakets++;
						}
						if (openBrakets == closeBrakets && openBrakets != 0) {
							methods.add(method.toString());
							found = false;
							openBrakets=0;
							closeBrakets=0;
							method = new StringBuilder("");
						}
					}
				}else {
					if (line.contains("{") | line.contains("}") ) {
						if (line.contains("{")) {
							openBrakets++;
						}
						if (line.contains("}") == true) {
							closeBrakets++;
						}
						method.append(line.trim()+"\n");
					} else {
						method.append(line.trim()+"\n");
					}
					if (openBrakets == closeBrakets && openBrakets != 0) {
						methods.add(method.toString());
						found = false;
						openBrakets=0;
						closeBrakets=0;
						method = new StringBuilder("");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		cc.getMethods().addAll(methods);
		// This file's methods add to those counted for the commit so far, from diffs or from other
		// first-version files.
		cc.setMethodsAdded(cc.getMethodsAdded() + methods.size());
	
		return cc;
	}

	/**
	 * The method is responsible to count how many archives of the commit were added, modified and deleted.
	 */
	private ComplexCommit countNumberOfClasses(ComplexCommit cc, final List<CommitArchive> commitsArchives){
		// Change type "A" counts as added and "M" as modified; any other type counts as deleted.
		// The three totals overwrite the values in cc rather than add to them.
		int added = 0;
		int modified = 0;
		int deleted = 0;
		
		for (CommitArchive ca : commitsArchives){
			if(ca.getType().equals("A")){
				added++;
			}else if(ca.getType().equals("M")){
				modified++;
			}else{
				deleted++;
			}
		}
		
		cc.setClassesAdded(added);
		cc.setClassesDeleted(deleted);
		cc.setClassesModified(modified);
		
		return cc;
	}
	
	/**
	 * The method is responsible for classifying the commits.
	 */
	private void separateCommits(List<Commit> commits){
		
		developmentCommits = new ArrayList<Commit>();
		maintenanceCommits = new ArrayList<Commit>();
		
		Iterator it = commits.iterator();
		while(it.hasNext()){
			Commit commit = (Commit) it.next();
			/*
			 * Verify if the comment has the following characters:
			 * #
			 * "fix"
			 * "issue"
			 */
			if(commit.getComment() != null && (commit.getComment().contains("#") || commit.getComment().contains("fix") || commit.getComment().contains("issue"))){
				maintenanceCommits.add(commit);
			}else{
				developmentCommits.add(commit);
			}
		}
	}
	
	private StringBuilder findMethods(final List<Blame> blameList){
		
		return null;
	}
	
	/**
	 * Returns the list position of the entry for the given revision; a missing revision throws,
	 * which abandons the current commit in calculateMetrics.
	 */
	private int findIndexOfThisRevision(final List<SVNFileRevision> revisions, long revision) throws Exception{
		for(SVNFileRevision fileRevision : revisions){
			if(fileRevision.getRevision() == revision){
				return revisions.indexOf(fileRevision);
			}
		}
		throw new Exception("Index of this path not found");
		
	}
	
	/**
	 * Matches a unified-diff hunk header such as "@@ -12,7 +12,9 @@" or "@@ -3 +3 @@".
	 */
	private boolean isDiffChild(final String line) {
		Pattern pattern = Pattern.compile("@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?\\s@@");
		Matcher matcher = pattern.matcher(line);
		return (matcher.find());
	}
	
	private boolean isAddition(final String line) {
		Pattern pattern = Pattern.compile("(?<!.+)^\\+\\s.+$");
		Matcher matcher = pattern.matcher(line.trim());
		boolean result1 = matcher.find();
		return result1;
	}
	
	private boolean isRemoval(final String line) {
		Pattern pattern = Pattern.compile("(?<!.+)^-\\s.+$");
		Matcher matcher = pattern.matcher(line.trim());
		boolean result1 = matcher.find();
		return result1;
	}
	
	private boolean isComment(final String line){
		
		//if it is an empty line, so it will be discarted as comments
		if(line.trim().length() == 0){
			return true;
		}
		
		// The checks below run on the trimmed line and return at the first match, covering line
		// comments, block comment openings, star continuation lines and block comment closings.
		Pattern pattern = Pattern.compile("(?<!.+)^//.+$");
		Matcher matcher = pattern.matcher(line.trim());
		boolean result = matcher.find();
		
		if(result){
			return true;
		}
		
		
		pattern = Pattern.compile("(?<!.+)//(?!.+)");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		
		if(result){
			return true;
		}
		
		pattern = Pattern.compile("(?<!.+)\\*(?!.+)");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		
		if(result){
			return true;
		}
		
		pattern = Pattern.compile("(?<!.+)^/\\*.+$");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		
		if(result){
			return true;
		}
		
		
		pattern = Pattern.compile("(?<!.+)^\\*.+$");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		
		if(result){
			return true;
		}
		
		pattern = Pattern.compile("(?<!.+)^\\s+\\*.+$");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		
		if(result){
			return true;
		}
		
		pattern = Pattern.compile("(?<!.+)^\\*+/.+$");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		
		if(result){
			return true;
		}
		
		pattern = Pattern.compile("^(C:|/)");
		matcher = pattern.matcher(line.trim());
		result = matcher.find();
		
		if(result){
			return true;
		}
		
		return false;
	}
	
	private void linkCommitsArchive(final List<Commit> commits){
		HibernateFactoryDAO bf = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
		commitArchiveDao = bf.getCommitArchiveDao();
		
		for(Commit commit : commits){
			List<CommitArchive> commitArchives = commitArchiveDao.loadArchiveByRevision(commit.getRevision());
			commit.setListOfArchives(commitArchives);
			for(CommitArchive commitArchive : commitArchives){
				commitArchive.setCommit(commit);
				commitArchiveDao.update(commitArchive);
			}
			commitDao.update(commit);
		}
	}
	
	/**
	 * Diffs the file between its previous history entry and this archive's revision, then feeds
	 * the diff text to both counters.
	 */
	private ComplexCommit calculateMetricsBetweenRevisions(ComplexCommit cc, CommitArchive commitArchive, List<SVNFileRevision> revisions) throws Exception{
		//Which is the current revision of this commit
		boolean diffExecuted;
		long currentArchiveRevision = commitArchive.getRevision();
		SVNDiffClient diffClient = clientManager.getDiffClient();
		
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		
		int index = findIndexOfThisRevision(revisions, currentArchiveRevision);
		
		SVNFileRevision svnFileRevision = revisions.get(index-1);
		long beforeArchiveRevision = svnFileRevision.getRevision();
		SVNRevision svnRevision = SVNRevision.create(currentArchiveRevision);
		SVNRevision svnBeforeRevision = SVNRevision.create(beforeArchiveRevision);
		SVNURL pathURL =  SVNURL.parseURIDecoded(repoUrl + commitArchive.getArchive().getName());
	
		
		diffExecuted = false;
		// Connection failures wait five minutes and retry with a fresh buffer so partial output is
		// not counted twice. Binary files, missing paths and unrelated objects end the loop, and
		// the counters read whatever the buffer holds.
		while(!diffExecuted){
			try{
				// The earlier revision serves as both peg and start and the commit's revision as
				// end, with depth EMPTY so only this file is diffed.
				diffOperation(diffClient, pathURL, svnBeforeRevision, svnBeforeRevision, svnRevision, SVNDepth.EMPTY, true, content);
				diffExecuted = true;
			}catch(Exception e){
				if((e.getCause() instanceof ConnectException) || (e.getCause() instanceof UnknownHostException) ||
						e.getMessage().contains("Connection reset") || e.getMessage().contains("recv failed")){
					Thread.sleep(300000);
					System.out.println("Falha na conexï¿½o do diff, mas vamos tentar de novo");
					content = new ByteArrayOutputStream();
					continue;
				}
			
				if(e.getMessage().contains("binary file") || e.getMessage().contains("path not found: 404 Not Found") ||
						e.getMessage().contains("not exist in the repository or refers to an unrelated object")){
					diffExecuted = true;
					continue;
				}
				
				throw e;
			}
		}
		
		// Each counter builds its own stream from the buffered bytes, so both read the full diff
		// text.
		cc = countLines(cc, content);
		cc = countMethods(cc, content);
		content.close();
		return cc;
	}
	
	/**
	 * Handles a file with a single history entry: it is annotated with peg, start and end all at
	 * the commit's revision, and every code line and method is counted as new.
	 */
	private ComplexCommit calculateMetricsInThisRevision(ComplexCommit cc, CommitArchive commitArchive) throws Exception{
		//this is the first version of the code, use the blame command to verify the first version of this archive
		SVNLogClient logClient = clientManager.getLogClient();
		SVNRevision svnRevision = SVNRevision.create(commitArchive.getRevision());
		
		if(svnRevision.getNumber() == 8){
			System.out.println("aqui");
		}
		
		SVNURL pathURL = SVNURL.parseURIDecoded(repoUrl + commitArchive.getArchive().getName());
		BlameHandler blameHandler = new BlameHandler();
		boolean blameExecuted = false;
			
		
		// Same retry rule as the diff: connection errors wait five minutes and reset the handler's
		// list; binary files and missing paths stop with whatever was collected.
		while(!blameExecuted){
			
			try{
				
				this.blameOperation(logClient, pathURL, svnRevision, svnRevision, svnRevision, blameHandler);
				blameExecuted = true;
				
			}catch(Exception e){
				if((e.getCause() instanceof ConnectException) || (e.getCause() instanceof UnknownHostException) ||
						e.getMessage().contains("Connection reset") || e.getMessage().contains("recv failed")){
					Thread.sleep(300000);
					System.out.println("Falha da conexï¿½o no blame, mas vamos tentar de novo");
					blameHandler.setBlameList(new ArrayList<Blame>());
					blameExecuted = false;
					continue;
				}
			
				if(e.getMessage().contains("binary file") || e.getMessage().contains("path not found: 404 Not Found")){
					blameExecuted = true;
					continue;
				}
				
				throw e;
			}
		}
		
		List<Blame> blames = blameHandler.getBlameList();
		cc = countLines(cc, blames);
		
		//count methods
		cc = countMethods(cc, blames);
		
		return cc;
	}
	
	/**
	 * Trims the line and strips one leading + or -, setting the matching flag. Lines starting with
	 * "++" or "--", such as diff file headers, and one-character lines keep their marker and leave
	 * the flags untouched. Example: "+ int x;" returns " int x;" with addition true, while "@@ -1
	 * +1 @@" clears both flags.
	 */
	private String removePositiveNegative(final String line){
		String result = line.trim();
		
		//test if the line is not empty
		if(line.trim().length() > 0){
			
			char firstChar = result.charAt(0);
		
			if(firstChar == '+'){
				
				if(line.trim().length() > 1){
					char secondChar = result.charAt(1);
					if(secondChar != '+'){
						result = result.replaceFirst("\\+", "");
						addition = true;
						removal = false;
					}
				}
				
			}else if(firstChar == '-'){
				
				if(line.trim().length() > 1){
					char secondChar = result.charAt(1);
					if(secondChar != '-'){
						result = result.replaceFirst("-", "");
						addition = false;
						removal = true;
					}
				}
				
			}else{
				addition = false;
				removal = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Strips all leading + characters and then all leading - characters, counting each. Only
	 * exactly one + or exactly one - records an action and is put back on the line. Example: "+
	 * return x;" records "addition" and comes back unchanged; "+++ b/F.java" loses three + and
	 * returns " b/F.java" with no action.
	 */
	private String countAction(List<String> actions, String line){
		int positives = 0;
		int negatives = 0;
		
		//test if the line is not empty
		if(line != null && line.trim().length() > 0){
			
			while(line.charAt(0) == '+'){
				positives++;
				line = line.replaceFirst("\\+", "");
				if(line.trim().length() != 0){
					continue;
				}
				break;
			}
			
			
		}
		
		//analyze again
		if(line != null && line.trim().length() > 0){
			while(line.charAt(0) == '-'){
				negatives++;
				line = line.replaceFirst("-", "");
				if(line.trim().length() != 0){
					continue;
				}
				break;
			}
		}
		
		if(positives == 1){
			actions.add("addition");
			//reconstruct the line if possible
			line =  "+" + line;
		}
		if(negatives == 1){
			actions.add("remove");
			//reconstruct the line if possible
			line =  "-" + line;
		}
		
		return line;
	}
	
	//Verify a list of actions in order to verify the type of modification of the file
	private String verifyAction(List<String> actions){
		// A method is an addition only when at least one action was recorded and all are
		// additions. Example: [addition, addition] is an addition; [addition, remove] or an empty
		// list is a modification.
		int additions = 0;
		int removals = 0;
		int nothing = 0;
		
		for(String action : actions){
			if(action.equals("addition")){
				additions++;
			}else if(action.equals("remove")){
				removals++;
			}else{
				nothing++;
			}
		}
		
		//Verify the type of modification in this method
		if(additions > 0 && removals == 0 && nothing == 0){
			return "method_addition";
		}else
			return "method_modify";
	}
	
	/** Operations */
	private void diffOperation(SVNDiffClient diffClient, SVNURL pathURL, SVNRevision svnr1, SVNRevision svnr2, SVNRevision svnr3, SVNDepth depth, boolean x, OutputStream content)
			throws ConnectException, SVNException {
		diffClient.doDiff(pathURL, svnr1, svnr2, svnr3, SVNDepth.EMPTY, true, content);
	}
	
	private void blameOperation(SVNLogClient client, SVNURL pathURL, SVNRevision svnr1, SVNRevision svnr2, SVNRevision svnr3, BlameHandler blameHandler)
			throws ConnectException, SVNException {
		// The annotated lines are gathered in the handler's blame list, which
		// calculateMetricsInThisRevision reads afterwards.
		client.doAnnotate(pathURL, svnr1, svnr2, svnr3, blameHandler);
	}
	
	private void getFileRevisionsOperation(SVNRepository client, String commitArchiveName, final List<SVNFileRevision> revisions, int number, long revision)
			throws ConnectException, SVNException {
		// Fills the given list with the path's history entries between number and revision;
		// calculateMetrics always passes 1 as the start.
		client.getFileRevisions(commitArchiveName, revisions, number, revision);
	}

	
}
