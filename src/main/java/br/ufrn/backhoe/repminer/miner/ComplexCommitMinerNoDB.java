/*
 * Mines a Subversion history into per-commit change metrics and stores them through Hibernate.
 * performSetup takes the repository connection and the parameters. performMining then retrieves
 * the log and groups each entry's changed .java paths into a Commit with one CommitArchive per
 * path; it optionally drops revisions that already have stored metrics and hands the rest to
 * calculateMetrics. For each file, calculateMetrics either diffs the commit revision against the
 * file's previous change or, when there is none, blames the whole file, adding line and method
 * totals into one ComplexCommit per commit. The addition and removal fields carry per-line state
 * between removePositiveNegative, countLines and countMethods, and results are committed in
 * transactions of batchSize commits.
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
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveData;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveDataFactory;
import br.ufrn.backhoe.repminer.model.Archive;
import br.ufrn.backhoe.repminer.model.Blame;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.CommitArchive;
import br.ufrn.backhoe.repminer.model.ComplexCommit;
import br.ufrn.backhoe.repminer.model.Path;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.ISVNOptions;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ComplexCommitMinerNoDB extends Miner {	
	private String repoUrl;
	// Read from the "existingData" parameter; when true, revisions that already have a stored
	// ComplexCommit are skipped.
	private boolean existingData;
	private String apacheProject;
	private SubversionConnector connector;
	private SVNClientManager clientManager;
	// Repository session from the connector: calculateMetrics reads file histories through it, and
	// performSetup reuses its authentication manager for the client manager.
	private SVNRepository encapsulation;
	private HibernateFactoryDAO factoryDAO;
	private HibernateCommitDAO commitDao;
	private HibernateComplexCommitDAO complexCommitDao;
	private HibernateCommitArchiveDAO commitArchiveDao;
	// Filled only by separateCommits, which replaces both lists on each call.
	private List<Commit> maintenanceCommits;
	private List<Commit> developmentCommits;
	// Per-line flags: removePositiveNegative sets them from a diff line's leading sign, countLines
	// reads them to choose which total to raise and then clears them, and countMethods clears them
	// at each hunk header.
	private boolean addition;
	private boolean removal;
	
	public ComplexCommitMinerNoDB(){
		// Every DAO used by calculateMetrics comes from this Hibernate factory.
		factoryDAO = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
	}
	
	private final Logger logger = Logger.getLogger(ComplexCommitMiner.class);
	
	@Override
	public void validateParameter() throws Exception {
				
	}

	@Override
	public void performSetup() {
		logger.info("Iniciando o metodo performSetup()");
		
		// calculateMetrics depends on the connector, repository and client manager set here, so
		// this must run before performMining.
		connector = (SubversionConnector) connectors.get(ConnectorType.SVN);
		repoUrl = connector.getRepoUrl();
		apacheProject = (String) parameters.get("project");
		// Unboxing requires the "existingData" parameter to be present; a missing value makes this
		// line throw a NullPointerException.
		existingData = (Boolean) parameters.get("existingData");
		encapsulation = connector.getEncapsulation();
		ISVNOptions options = SVNWCUtil.createDefaultOptions(true);
	    // The client manager takes the repository's authentication manager, so its diff and blame
	    // calls use the same credentials as the log and file-revision requests.
	    clientManager = SVNClientManager.newInstance(options, encapsulation.getAuthenticationManager());
	}
	
	@Override
	public void performMining() {
		// Any exception from retrieval, filtering or metric calculation is logged and printed
		// here, so no exception leaves performMining; mining simply stops early.
		try{
			logger.info("initializing code contributions mining");
			
			RetrieveData<SVNLogEntry> dataRetriever = RetrieveDataFactory.createDataSVN();
			Collection<SVNLogEntry> logs = dataRetriever.retrieveData(parameters);				
			List<Commit> commits = buildCommits(logs);
			
			// Filtering happens before any metric work, so a rerun resumes with the revisions that
			// have no stored result yet.
			if (existingData) {
				commits = filterCommitsToBeProcessed(commits);
			}		
			calculateMetrics(commits);
			
		}catch(Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	// Turns log entries into commits, keeping only entries that touch at least one path containing
	// ".java"; an entry with none yields no Commit. The controller map spans the whole log, so
	// each path gets one Archive object that later changes reuse. Example: if /p/A.java changes in
	// r10 and r12, r10 builds a new Archive with a Path of revision 10, and r12 adds a second
	// CommitArchive, revision 12, pointing to that same Archive.
	private List<Commit> buildCommits(Collection<SVNLogEntry> svnLog){
		logger.info("building archives");
		List<CommitArchive> commitArchives = new ArrayList<CommitArchive>();
		List<Commit> commits = new ArrayList<Commit>();
		Map<String, Archive> controller = new HashMap<String, Archive>();
		for(Iterator it = svnLog.iterator(); it.hasNext();){
			SVNLogEntry entry = (SVNLogEntry) it.next();
			Collection<SVNLogEntryPath> changedPaths = entry.getChangedPaths().values();
			Commit commit = null;
			for (SVNLogEntryPath changedPath : changedPaths) {
				String archiveName = changedPath.getPath();
				// A substring test, so any path with ".java" anywhere in it qualifies.
				if (archiveName.contains(".java")) {
					// The Commit is built lazily on the first qualifying path, so one Commit
					// covers all of the entry's Java paths.
					if (commit == null){
						String commitMessage = entry.getMessage();
						commit = new Commit();
						commit.setAuthor(entry.getAuthor());
						commit.setComment(commitMessage);
						commit.setDate(entry.getDate());
						commit.setRevision(entry.getRevision());
					}
					if (!controller.containsKey(archiveName)) {
						char type = changedPath.getType();
						CommitArchive commitArchive = this.buildArchive(archiveName, archiveName, entry.getRevision(), type, commit);
						commitArchives.add(commitArchive);
						controller.put(archiveName, commitArchive.getArchive());
					} else {
						Archive archive = controller.get(archiveName);
						CommitArchive commitArchive = this.buildArchive(archive, changedPath.getType(), entry.getRevision(), commit);
						commitArchives.add(commitArchive);
					}
				}
			}
			if (commit != null){
				commit.setListOfArchives(commitArchives);
				commits.add(commit);
				// A fresh list is started so the list just handed to this commit is not shared
				// with the next one.
				commitArchives = new ArrayList<CommitArchive>();
			}
		}
		return commits;
	}
	
	// Creates a new Archive named after the path, with a single Path record for the revision where
	// it was first seen, and links the change record to its Commit.
	private CommitArchive buildArchive(String archiveName, String path, long revision, char type, Commit commit){
		CommitArchive commitArchive = new CommitArchive();
		Archive archive = new Archive();
		archive.setName(archiveName);
		br.ufrn.backhoe.repminer.model.Path p = new br.ufrn.backhoe.repminer.model.Path();
		p.setRevision(revision);
		archive.getPaths().add(p);
		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);
		commitArchive.setCommit(commit);
		return commitArchive;
	}
	
	// Used for later changes to an already seen path: the Archive is shared, and only the change
	// type and revision are new.
	private CommitArchive buildArchive(Archive archive, char type, long revision, Commit commit){
		CommitArchive commitArchive = new CommitArchive();
		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);
		commitArchive.setCommit(commit);
		return commitArchive;
	}
	
	// Processes commits in order, one ComplexCommit each. Class counts come from change types;
	// then every non-deleted Java file is measured by diff or blame, and the totals accumulate in
	// the same ComplexCommit before it is persisted. A failure inside one commit discards only
	// that commit's result.
	public void calculateMetrics(List<Commit> commits){
		SVNDiffClient diffClient = clientManager.getDiffClient();
		// Reused for every file and cleared before each history request, so one file's revisions
		// never leak into the next.
		List<SVNFileRevision> revisions = new ArrayList<SVNFileRevision>();
		complexCommitDao = factoryDAO.getComplexCommitDao();
		Transaction tx = complexCommitDao.beginTransaction();
		int commitsProcessed = 0;
		long batchCounter = 0;
		// batchSize must be present as a Long. Example: with 50 and 120 commits, transactions
		// commit after the 50th and 100th persisted commits, and the final commit below writes the
		// last 20. A value of zero or less is never reached by the counter, so everything commits
		// once at the end.
		long batchSize = ((Long) parameters.get("batchSize")).longValue();
		
		diffClient.getDiffGenerator().setDiffCopied(true);
		
		for (Commit commit : commits){
			try {
				ComplexCommit cc = new ComplexCommit();
				cc.setRevision(commit.getRevision());
				List<CommitArchive> commitArchives = commit.getListOfArchives();
				// Class counts are taken from all change records, deletions included, before the
				// loop below skips deleted files.
				cc = countNumberOfClasses(cc, commitArchives);				
				
				int commitArchivesProcessed = 0;
				
				archives:
				for (CommitArchive commitArchive: commitArchives) {
					// A deleted file has no content at the commit revision, so there is nothing to
					// diff or blame.
					if (commitArchive.getType().equals("D") || !(commitArchive.getArchive().getName().contains(".java"))){
						continue;
					}
					boolean revisionsExecuted = false;
					// Retries the history request without limit. A connection failure, unknown
					// host, reset or receive failure waits 300000 ms (five minutes) and tries
					// again. "is not a file in revision" moves on to the next file without
					// counting it. Any other exception ends this commit through the outer catch.
					while (!revisionsExecuted){
						try{
							//pegando as revisoes de um determinado arquivo
							String path = commitArchive.getArchive().getName();
							long revision = commitArchive.getRevision();
							revisions.clear();
							// Fills revisions with the file's changes from revision 1 through the
							// commit revision; more than one entry means an earlier version exists
							// to diff against.
							encapsulation.getFileRevisions(path, revisions, 1, revision);
							revisionsExecuted = true;
						}catch(Exception e){
							if (e.getCause() instanceof ConnectException || e.getCause() instanceof UnknownHostException || e.getMessage().contains("Connection reset") || e.getMessage().contains("recv failed")){
								Thread.sleep(300000);
								System.out.println("Falha em capturar as revisoes do arquivo. Tentaremos de novo");
								revisions = new ArrayList<SVNFileRevision>();
								revisionsExecuted = false;
							}else{
								//arquivo indisponivel nessa revisao: segue para o proximo arquivo
								if (e.getMessage().contains("is not a file in revision")){
									continue archives;
								}else{
									throw e;
								}
							}
						}
					}
					// With zero or one entry the file has no earlier change in range, so
					// calculateMetricsInThisRevision counts its whole content as added.
					if (revisions.size() > 1){
						//pegando todas as linhas que foram adicionadas a classe, dado um determinado commit.
						cc = calculateMetricsBetweenRevisions(cc, commitArchive, revisions);
					}else{
						cc = calculateMetricsInThisRevision(cc, commitArchive);
					}
					revisions.clear();
					// Only files that were actually measured raise this counter, so skipped files
					// leave it below the list size.
					logger.info("[" + ++commitArchivesProcessed + "] of [" + commitArchives.size() + "] archives in the commit processed.");
				}			
				// A 200 ms pause between commits spaces out requests to the repository.
				Thread.sleep(200);				
				complexCommitDao.persist(cc);
				
				logger.info("[" + ++commitsProcessed + "] of [" + commits.size() + "] commits processed.");
				
				// The counter holds the commits persisted since the transaction began; reaching
				// batchSize commits the transaction, opens a new one and restarts the count.
				if (++batchCounter == batchSize) {
					complexCommitDao.commit(tx);
					tx = complexCommitDao.beginTransaction();
					batchCounter = 0;
				}				
			} catch (SVNException svne) {
				svne.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Commits whatever the last, partial batch holds, even when it is empty.
		complexCommitDao.commit(tx);
	}
		
	// Counts the signed lines of unified diff output. removePositiveNegative strips a single
	// leading sign and sets the flags. Braces are then removed, so a brace-only line turns blank
	// and is skipped as a comment, and each remaining line raises additions or removals according
	// to its flag. Example: "+    return x;" adds one, "+}" adds nothing, and an unsigned context
	// line adds nothing. Totals are added to what the ComplexCommit already holds from other
	// files.
	private ComplexCommit countLines(ComplexCommit cc, ByteArrayOutputStream baous){	
		int additions = 0;
		int removals = 0;
		ByteArrayInputStream bais = new ByteArrayInputStream(baous.toByteArray());
		InputStreamReader isr = new InputStreamReader(bais);
		BufferedReader br1 = new BufferedReader(isr);
		try{			
			// ready() stays true while unread bytes remain in the in-memory buffer, so the loop
			// reads the whole diff.
			while (br1.ready()){
				String line = br1.readLine();
				
				line = removePositiveNegative(line);
				
				if (line.contains("}")){
					line = line.replace("}", "");
				}
				if (line.contains("{")){
					line = line.replace("{", "");
				}
				
				if (isComment(line)){
					continue;
				}
				if (addition){
					additions ++;
				} else {
					if (removal){
						removals ++;
					}
				}
				// Clearing here means a later line whose flags removePositiveNegative leaves
				// unchanged, such as one starting "++", is not counted with this line's sign.
				addition = false;
				removal = false;				
			}
			cc.setAdditions(cc.getAdditions() + additions);
			cc.setRemovals(cc.getRemovals() + removals);
			return cc;
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		return cc;
	}
	
	// Counts a blamed first version: braces are stripped so brace-only lines become blank, and
	// blank or comment lines are skipped.
	private ComplexCommit countLines(ComplexCommit cc, List<Blame> blames){		
		int additions = 0;

		try{			
			for (Blame blame : blames){
				String line = blame.getLine();
				
				if (line.contains("}")){
					line = line.replace("}", "");
				}
				if (line.contains("{")){
					line = line.replace("{", "");
				}
				
				if (isComment(line)){
					continue;
				}
				additions ++;
			}
			// Every non-blank, non-comment line of a first version counts as an addition; a first
			// version removes nothing.
			cc.setAdditions(cc.getAdditions() + additions);
			cc.setRemovals(cc.getRemovals() + 0);
			return cc;
		}catch(Exception ioe){
			ioe.printStackTrace();
		}
		return cc;
	}
	
	// Finds method bodies in a diff and classifies each one as added or modified. countAction
	// records in actions whether each line had a single + or -. A line matching the signature
	// pattern starts a method, and per-line brace counting ends it when opening and closing lines
	// balance. verifyAction then calls the method added only if its lines held at least one + and
	// no -. Example: "+ void f() {", "+ x();", "+ }" record three additions, so methodsAdded rises
	// by one.
	private ComplexCommit countMethods(ComplexCommit cc, ByteArrayOutputStream baous){
		int openBrakets = 0;
		int closeBrakets = 0;
		boolean found = false;
		String action = "";
		List<String> methods = new ArrayList<String>();
		List<String> actions = new ArrayList<String>();		
		ByteArrayInputStream bai = new ByteArrayInputStream(baous.toByteArray());
		BufferedReader br1 = new BufferedReader(new InputStreamReader(bai));
		// Matches an optional modifier, a type, a name and a parenthesised parameter list; a line
		// such as "public int size() {" starts a method.
		Pattern pattern = Pattern.compile("((public|protected|private|static|\\s) +)?[\\w\\<\\>\\[\\]]+\\s+(\\w+) *\\([^\\)]*\\) *(\\{?|[^;])");
		StringBuilder method = new StringBuilder("");
		try{
			while (br1.ready()){
				String line = br1.readLine();
				// The line keeps a single leading sign but loses a run of two or more, so headers
				// such as "+++ path" arrive without their signs.
				line = countAction(actions, line);
				if (isComment(line)){
					// Blank and comment lines clear the recorded signs, even in the middle of a
					// method, so only signs after them decide its classification.
					actions.clear();
					continue;
				}
				Matcher matcher = pattern.matcher(line);
				if (!found){								
					found = matcher.find();
					if (found){
						String methodSignature = matcher.group();
						String continuation = line.replace(methodSignature, "");
						
						// If text follows the match, the whole line is kept as the signature.
						if (continuation.trim().length() > 0){
							methodSignature = line;
						}
						method.append(methodSignature.trim()+"\n");
						// Braces are counted once per line, not per character: a line holding "{"
						// raises openBrakets by one however many it has. A one-line method such as
						// "int f() { return 1; }" balances at once and is counted immediately.
						if (method.toString().contains("{")){
							openBrakets++;
						}
						
						if (method.toString().contains("}")){
							closeBrakets++;
						}
						
						if ((openBrakets == closeBrakets) && openBrakets != 0){
							methods.add(method.toString());
							found = false;
							openBrakets = 0;
							closeBrakets = 0;
							method = new StringBuilder("");
							action = verifyAction(actions);
							if (action.equals("method_addition")){
								cc.setMethodsAdded(cc.getMethodsAdded() + 1);
							}else{
								cc.setMethodsModifieds(cc.getMethodsModifieds() + 1);
							}
							actions.clear();
						}
					}else{
						// Lines outside a method drop their signs so they cannot affect the next
						// method found.
						actions.clear();
					}
				}else{
					if (line.contains("{")|line.contains("}")){
						if (line.contains("{")){
							openBrakets++;
						}
						
						if (line.contains("}")){
							closeBrakets++;
						}
						method.append(line.trim() + "\n");
					}else{
						method.append(line.trim() + "\n");
					}
					
					if ((openBrakets == closeBrakets) && openBrakets != 0){
						methods.add(method.toString());
						found = false;
						openBrakets = 0;
						closeBrakets = 0;
						method = new StringBuilder("");
						action = verifyAction(actions);
						if (action.equals("method_addition")){
							cc.setMethodsAdded(cc.getMethodsAdded() + 1);
						}else{
							cc.setMethodsModifieds(cc.getMethodsModifieds() + 1);
						}
						actions.clear();
					}
					
					// A hunk header inside an unfinished method abandons it and counts it as
					// modified, since its end is not in this hunk.
					if (isDiffChild(line)){
						/*pode ter varios @@ nesse arquivo. Sempre que encontrar @@ a procura e iniciada novamente, 
						desconsiderando o metodo que estava sendo lido antes do @@*/
						found = false;
						openBrakets = 0;
						closeBrakets = 0;
						method = new StringBuilder("");
						addition = false;
						removal = false;
						actions.clear();
						cc.setMethodsModifieds(cc.getMethodsModifieds() + 1);
					}
				}
			}
			return cc;			
		}catch(IOException ioe){
			ioe.printStackTrace();
		}
		return cc;		
	}
	
	
	
	// Same signature and brace scan as the diff version, over a blamed first version with no
	// signs: each completed method text is stored in the ComplexCommit's method list and counted
	// as added.
	private ComplexCommit countMethods(ComplexCommit cc, List<Blame> blames){
		int openBrakets = 0;
		int closeBrakets = 0;
		boolean found = false;
		List<String> methods = new ArrayList<String>();
		Pattern pattern = Pattern.compile("((public|protected|private|static|\\s) +)?[\\w\\<\\>\\[\\]]+\\s+(\\w+) *\\([^\\)]*\\) *(\\{?|[^;])");
		StringBuilder method = new StringBuilder("");
		try{
			for (Blame blame : blames){
				String line = blame.getLine();
				if (isComment(line)){
					continue;
				}
				Matcher matcher = pattern.matcher(line);
				if (!found){
					found = matcher.find();
					if (found){
						String methodSignature = matcher.group();
						String continuation = line.replace(methodSignature, "");
						if (continuation.trim().length() > 0){ //a assinatura do metodo pode continuar na mesma linha
							methodSignature = line;
						}
						
						method.append(methodSignature.trim()+"\n");
						if (method.toString().contains("{")){
							openBrakets++;
						}
						
						if (method.toString().contains("}")){
							closeBrakets++;
						}
						if ((openBrakets == closeBrakets) && openBrakets != 0){
							methods.add(method.toString());
							found = false;
							openBrakets = 0;
							closeBrakets = 0;
							method = new StringBuilder("");
						}
					}					
				}else{
					if (line.contains("{")|line.contains("}")){
						if (line.contains("{")){
							openBrakets++;
						}
						
						if (line.contains("}")){
							closeBrakets++;
						}
						method.append(line.trim() + "\n");
					}else{
						method.append(line.trim() + "\n");
					}
					
					if ((openBrakets == closeBrakets) && openBrakets != 0){
						methods.add(method.toString());
						found = false;
						openBrakets = 0;
						closeBrakets = 0;
						method = new StringBuilder("");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		cc.getMethods().addAll(methods);
		// This file's methods add to those counted for the commit so far, from diffs or from other
		// first-version files.
		cc.setMethodsAdded(cc.getMethodsAdded() + methods.size());
		return cc;
	}
	
	
	// Sets, rather than adds to, the three class counts of one commit: type A counts as added, M
	// as modified, and every other type, R included, as deleted. Example: types A, M, M, R give 1
	// added, 2 modified and 1 deleted.
	private ComplexCommit countNumberOfClasses(ComplexCommit cc, List<CommitArchive> commitsArchives){
		int added = 0;
		int modified = 0;
		int deleted = 0;
		for (CommitArchive ca : commitsArchives){
			if (ca.getType().equals("A")){
				added ++;
			}else{
				if (ca.getType().equals("M")){
					modified ++;
				}else{
					deleted ++;
				}
			}
		}
		cc.setClassesAdded(added);
		cc.setClassesDeleted(deleted);
		cc.setClassesModified(modified);
		return cc;
	}

	// Splits commits by message: a non-null message containing "#", "fix" or "issue" marks
	// maintenance, and anything else marks development. The test is case-sensitive, so "Fixed
	// crash" lands in development while "bugfix" lands in maintenance.
	private void separateCommits(List<Commit> commits){
		developmentCommits = new ArrayList<Commit>();
		maintenanceCommits = new ArrayList<Commit>();
		for (Iterator it = commits.iterator(); it.hasNext();) {
			Commit commit = (Commit) it.next();
			if (commit.getComment() != null
					&& (commit.getComment().contains("#")
						|| commit.getComment().contains("fix")
						|| commit.getComment().contains("issue"))) {
				maintenanceCommits.add(commit);
			} else {
				developmentCommits.add(commit);
			}
		}
	}
	
	private StringBuilder findMethods(List<Blame> blameList){
		return null;
		//TODO Filtar apenas os metodos
	}
	
	// Returns the position of the first entry whose revision equals the given number, and throws
	// when no entry has it.
	private int findIndexOfThisRevision(List<SVNFileRevision> revisions, long revision) throws Exception{
		for (SVNFileRevision fileRevision : revisions) {
			if (fileRevision.getRevision() == revision){
				int index = revisions.indexOf(fileRevision);
				return index;
			}
		}
		throw new Exception("Index of this path not found");
	}
	
	private boolean isDiffChild(String line){
		// Matches a unified diff hunk header such as "@@ -12,7 +12,9 @@", or one without line
		// counts, such as "@@ -1 +1 @@".
		Pattern pattern = Pattern.compile("@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?\\s@@");
        Matcher matcher = pattern.matcher(line);
        boolean result = matcher.find();
        return result;
	}
	
	// True for a trimmed line made of "+", whitespace and some text, such as "+ int x;"; "+int x;"
	// is false because whitespace must follow the sign.
	private boolean isAddition(String line){
		Pattern pattern = Pattern.compile("(?<!.+)^\\+\\s.+$");
        Matcher matcher = pattern.matcher(line.trim());
        boolean result = matcher.find();
        return result;
	}
	
	// Same test as isAddition, with "-" as the sign.
	private boolean isRemoval(String line){
		Pattern pattern = Pattern.compile("(?<!.+)^-\\s.+$");
        Matcher matcher = pattern.matcher(line.trim());
        boolean result = matcher.find();
        return result;
	}
	
	/**
	 * dependendo como a string e formada, depois de remover os caracteres reservados de adicao e/ou remocao, a nova string tem maior chance de nao atingir nenhuma expressao regular de comentario. 
	 * ex: - // System.out.println("necessidades latentes");
	 * removendo o "-" ficamos com " // System.out.println("necessidades latentes");" e isso e um comentario que nao pode ser considerado como remocao.
	 * @param line
	 * @return
	 */
	private boolean isComment(String line){
		if (line.trim().length() == 0){
			return true;
		}
		Pattern pattern = Pattern.compile("(?<!.+)^//.+$");
        Matcher matcher = pattern.matcher(line.trim());
        boolean result = matcher.find();
        if (result){
        	return true;
        }
        pattern = Pattern.compile("(?<!.+)//(?!.+)");
        matcher = pattern.matcher(line.trim());
        result = matcher.find();
        if (result){
        	return true;
        }		
        pattern = Pattern.compile("(?<!.+)\\*(?!.+)");
        matcher = pattern.matcher(line.trim());
        result = matcher.find();
        if (result){
        	return true;
        }        
        pattern = Pattern.compile("(?<!.+)^/\\*.+$");
        matcher = pattern.matcher(line.trim());
        result = matcher.find();
        if (result){
        	return true;
        }
        pattern = Pattern.compile("(?<!.+)^\\*.+$");
        matcher = pattern.matcher(line.trim());
        result = matcher.find();
        if (result){
        	return true;
        }  
        pattern = Pattern.compile("(?<!.+)^\\s+\\*.+$");
        matcher = pattern.matcher(line.trim());
        result = matcher.find();
        if (result){
        	return true;
        }
        pattern = Pattern.compile("(?<!.+)^\\*+/.+$");
		matcher = pattern.matcher(line.trim());
        result = matcher.find();
        if (result){
        	return true;
        }
        // The blame record of the annotated file's path (C:\ on Windows, / elsewhere) is also
        // treated as a comment.
        pattern = Pattern.compile("^(C:|/)");
        matcher = pattern.matcher(line.trim());
        result = matcher.find();
        if (result){
        	return true;
        }
		return false;
	}
	
	// Reloads the stored change records for each commit's revision, points every record back at
	// the commit and the commit at its records, and writes both sides through their DAOs.
	private void linkCommitsArchive(List<Commit> commits){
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
	
	// Diffs the file from its previous change to the commit revision, with both read at the commit
	// revision as peg. Example: if revisions lists 3, 7 and 12 for a commit at 12, the diff runs
	// from 7 to 12.
	private ComplexCommit calculateMetricsBetweenRevisions(ComplexCommit cc, CommitArchive commitArchive, List<SVNFileRevision> revisions) throws Exception{
		long currentRevision = commitArchive.getRevision();
		SVNDiffClient diffClient = clientManager.getDiffClient();
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		String path = commitArchive.getArchive().getName();						
		long beforeRevision = getPreviousVersion(revisions).getNumber();
		
		SVNRevision svnRevision = SVNRevision.create(currentRevision);
		SVNRevision svnBeforeRevision = SVNRevision.create(beforeRevision);
		SVNURL pathURL = SVNURL.parseURIEncoded(repoUrl+path);
		boolean diffExecuted = false;
		// Network failures wait five minutes and retry with a new buffer, so output from a failed
		// attempt is not counted twice. Binary files, missing paths and unrelated objects end the
		// loop and count whatever the buffer holds, possibly nothing. Anything else is thrown to
		// calculateMetrics.
		while (!diffExecuted){
			try{
				diffOperation(diffClient, pathURL, svnRevision, svnBeforeRevision, svnRevision, SVNDepth.EMPTY, true, content);
				diffExecuted = true;
			}catch(Exception e){
				if (e.getCause() instanceof ConnectException || e.getCause() instanceof UnknownHostException || e.getMessage().contains("Connection reset") || e.getMessage().contains("recv failed")){
					Thread.sleep(300000);
					System.out.println("Falha na conex\u00ef\u00bf\u00bdo do diff, mas vamos tentar de novo");
					content = new ByteArrayOutputStream();
					diffExecuted = false;
				}else{
					//casos que devemos tratar de acordo com o tipo de erro
					if (e.getMessage().contains("binary file")||e.getMessage().contains("path not found: 404 Not Found")||e.getMessage().contains("not exist in the repository or refers to an unrelated object")){
						diffExecuted = true;
					}else{
						throw e;
					}
				}
			}
		}		
		// Both counters read their own copy of the buffer's bytes, so the diff is scanned once for
		// lines and once for methods.
		cc = countLines(cc, content);
		cc = countMethods(cc, content);
		content.close();
		return cc;
	}
	
	// Blames the file at the commit revision over the range from that revision to itself, so the
	// handler receives every line of that version, and the counters treat all of them as added.
	private ComplexCommit calculateMetricsInThisRevision(ComplexCommit cc, CommitArchive commitArchive) throws Exception{
		SVNLogClient logClient = clientManager.getLogClient();
		String path = commitArchive.getArchive().getName();
		SVNRevision svnRevision = SVNRevision.create(commitArchive.getRevision());
		SVNURL pathURL = SVNURL.parseURIEncoded(repoUrl+path);
		BlameHandler blameHandler = new BlameHandler();
		boolean blameExecuted = false;
		while(!blameExecuted){
			try{
				blameOperation(logClient, pathURL, svnRevision, svnRevision, svnRevision, blameHandler);
				blameExecuted = true;
			}catch(Exception e){
				if (e.getCause() instanceof ConnectException || e.getCause() instanceof UnknownHostException || e.getMessage().contains("Connection reset") || e.getMessage().contains("recv failed")){
					Thread.sleep(300000);
					System.out.println("Falha da conex\u00ef\u00bf\u00bdo no blame, mas vamos tentar de novo");
					// The handler's list is replaced before a retry, so lines from the failed
					// attempt are not counted.
					blameHandler.setBlameList(new ArrayList<Blame>());
					blameExecuted = false;
				}else{
					// Binary files and missing paths end the loop with whatever lines were
					// collected.
					if (e.getMessage().contains("binary file")||e.getMessage().contains("path not found: 404 Not Found")){
						blameExecuted = true;
					}else{
						throw e;
					}
				}
			}
		}				
		List<Blame> blames = blameHandler.getBlameList();
		cc = countLines(cc, blames);
		cc = countMethods(cc, blames);
		return cc;
	}
	
	// Trims the line and removes one leading + or -, setting the matching flag. Lines starting
	// with "++" or "--", a lone sign and blank lines come back trimmed with the flags unchanged;
	// any other first character clears both. Example: "-  foo();" returns "  foo();" with removal
	// set.
	private String removePositiveNegative(String line){
		String result = line.trim();
		if (line.trim().length() > 0) {
			char firstChar = result.charAt(0);
			if (firstChar == '+'){
				if (line.trim().length() > 1) {
					char secondChar = result.charAt(1);
					if (secondChar != '+'){
						result = result.replaceFirst("\\+", "");
						addition = true;
						removal = false;
					}
				}
			}else{
				if (firstChar == '-'){
					if (line.trim().length() > 1) {
						char secondChar = result.charAt(1);
						if (secondChar != '-'){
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
		}
		return result;
	}
	
	// Counts leading + signs, then leading - signs, stripping them; a count of exactly one is
	// recorded in actions and the sign is put back. Example: "+ a" records "addition" and returns
	// "+ a", while "--- path" records nothing and returns " path".
	private String countAction(List<String> actions, String line){
		int positives = 0;
		int negatives = 0;
		
		if (line != null){
			if (line.trim().length() > 0) {
				while (line.charAt(0) == '+'){
					positives++;
					
					line = line.replaceFirst("\\+", "");	
					if (line.trim().length() == 0){
						break;
					}
				}
			}
		}
		
		if (line != null){
			if (line.trim().length() > 0) {
				while (line.charAt(0) == '-'){
					negatives++;
					
					line = line.replaceFirst("-", "");
					if (line.trim().length() == 0){
						break;
					}
				}
			}
		}
		
		if (positives == 1){
			actions.add("addition");
			line = new StringBuilder("+").append(line).toString();
		}
		if (negatives == 1){
			actions.add("remove");
			line = new StringBuilder("-").append(line).toString();
		}
		
		return line;
	}
	
	// Only "addition" and "remove" ever reach this list, so a method counts as added when it had
	// at least one added line and no removed line; a method whose lines were all unsigned context
	// counts as modified.
	private String verifyAction(List<String> actions){
		int additions = 0;
		int removals = 0;
		int nothing = 0;
		for (String action : actions){
			if (action.equals("addition")){
				additions++;
			}else{
				if (action.equals("remove")){
					removals++;
				}else{
					nothing++;
				}
			}
		}
		if (additions > 0 && removals == 0 && nothing == 0){
			return "method_addition";
		}
		return "method_modify";
	}
	
	private void diffOperation(SVNDiffClient diffClient, SVNURL pathURL, SVNRevision svnr1, SVNRevision svnr2, SVNRevision svnr3, SVNDepth depth, boolean x, OutputStream content) throws ConnectException, SVNException{
		// Peg revision first, then start and end; the diff covers the file alone at depth EMPTY
		// and is written into content.
		diffClient.doDiff(pathURL, svnr1, svnr2, svnr3, SVNDepth.EMPTY, true, content);
	}
	
	private void blameOperation(SVNLogClient client, SVNURL pathURL, SVNRevision svnr1, SVNRevision svnr2, SVNRevision svnr3, BlameHandler blameHandler) throws ConnectException, SVNException{ 
		// Peg, start and end revisions are passed in that order; the handler receives each
		// annotated line.
		client.doAnnotate(pathURL, svnr1, svnr2, svnr3, blameHandler);
	}
	
	// Builds change records for every changed path of every entry, Java or not, without Commit
	// links, sharing one Archive per path across the log as buildCommits does.
	private List<CommitArchive> buildArchives(Collection svnLog){
		logger.info("Construindo os arquivos");
		List<CommitArchive> commitArchives = new ArrayList<CommitArchive>();
		Map<String, Archive> controller = new HashMap<String, Archive>();
		for(Iterator it = svnLog.iterator(); it.hasNext();){
			SVNLogEntry entry = (SVNLogEntry) it.next();
			Map<String, SVNLogEntryPath> changedPaths = entry.getChangedPaths();
			for (Map.Entry<String, SVNLogEntryPath> changedPath : changedPaths.entrySet()) {
				SVNLogEntryPath entryPath = changedPath.getValue();
				String archiveName = entryPath.getPath();
				if (!controller.containsKey(archiveName)) {
					String path = entryPath.getPath();
					char type = entryPath.getType();
					CommitArchive commitArchive = this.buildArchive(archiveName, path, entry.getRevision(), type);
					commitArchives.add(commitArchive);
					controller.put(archiveName, commitArchive.getArchive());
				} else {
					Archive archive = controller.get(archiveName);
					CommitArchive commitArchive = this.buildArchive(archive, entryPath.getType(), entry.getRevision());
					commitArchives.add(commitArchive);
				}
			}
		}
		return commitArchives;
	}
	
	private CommitArchive buildArchive(String archiveName, String path, long revision, char type){
		CommitArchive commitArchive = new CommitArchive();
		Archive archive = new Archive();
		archive.setName(archiveName);
		br.ufrn.backhoe.repminer.model.Path p = new br.ufrn.backhoe.repminer.model.Path();
		p.setRevision(revision);
		archive.getPaths().add(p);
		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);
		return commitArchive;
	}
	
	private CommitArchive buildArchive(Archive archive, char type, long revision){
		CommitArchive commitArchive = new CommitArchive();
		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);
		return commitArchive;
	}
	
	// Keeps each log entry that has at least one changed path under "/<project>/" followed by more
	// text, stopping at the first such path, and empties the input collection. Example: for
	// project "alpha", "/alpha/trunk/A.java" keeps its entry, but "/alpha" alone does not.
	public Collection<SVNLogEntry> filterLogsByProject(Collection<SVNLogEntry> logs){
		Collection<SVNLogEntry> filteredCollection = new ArrayList<SVNLogEntry>();
		for (SVNLogEntry logEntry : logs){
			//pegando os caminhos.
			Map<String, SVNLogEntryPath> map = logEntry.getChangedPaths();
			//realizando a filtragem
			for (Map.Entry<String, SVNLogEntryPath> entry : map.entrySet()){
				SVNLogEntryPath entryPath = entry.getValue();
				String path = entryPath.getPath();
				Pattern pattern = Pattern.compile("^(/"+apacheProject+"/)(.+)");
				Matcher m = pattern.matcher(path);
				if (m.find()) {
					filteredCollection.add(logEntry);
					break;
				}
			}
		}
		logs.clear();
		return filteredCollection;
	}
	
	// Returns the second-to-last entry when there are two or more, otherwise the only entry; an
	// empty list makes get(0) throw IndexOutOfBoundsException.
	private SVNRevision getPreviousVersion(List<SVNFileRevision> revisions){
		SVNRevision rev;
		if (revisions.size() > 1){
			rev = SVNRevision.create(revisions.get(revisions.size() - 2).getRevision());
		}else{
			rev = SVNRevision.create(revisions.get(0).getRevision());
		}
		return rev;
	}
	
	private SVNRevision getStartVersion(List<SVNFileRevision> revisions){
		SVNRevision rev = SVNRevision.create(revisions.get(0).getRevision());
		return rev;
	}

	/**
	 * Remove da lista os commits que ja possuem metricas persistidas,
	 * para que os commits ja avaliados nao sejam processados novamente.
	 * @param commits
	 */
	private List<Commit> filterCommitsToBeProcessed(List<Commit> commits){
		// Loads every stored ComplexCommit and removes each commit whose revision matches one,
		// working on a copy so the caller's list is left as it was; calculateMetrics fetches the
		// DAO again when it starts.
		complexCommitDao = (HibernateComplexCommitDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getComplexCommitDao();
		List<Commit> filteredCommits = new ArrayList<Commit>();  
		filteredCommits.addAll(commits);
		List<ComplexCommit> ccs = complexCommitDao.loadAllComplexCommits();
		for (ComplexCommit cc : ccs){
			for (Commit commit : commits){
				if (cc.getRevision() == commit.getRevision()){
					filteredCommits.remove(commit);
				}
			}
		}
		return filteredCommits;
	}
}
