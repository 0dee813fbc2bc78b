/*
 * Mines Subversion history for per-commit code contribution counts and stores them through
 * Hibernate. performSetup must run first, because it fills the connector, repository, client
 * manager and project fields that the later calls read. performMining fetches log entries and can
 * narrow them to a project folder. buildCommits turns each entry that touches a ".java" path into
 * a Commit with one CommitArchive per such path. calculateMetrics then measures each non-deleted
 * archive, diffing two revisions when the file has earlier history and blaming it when it does
 * not, and persists the results in batches. The addition and removal fields are state shared
 * between removePositiveNegative and the line and method counters.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateCodeContributionDAO;
import br.ufrn.backhoe.persistence.HibernateCommitArchiveDAO;
import br.ufrn.backhoe.persistence.HibernateCommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveData;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveDataFactory;
import br.ufrn.backhoe.repminer.model.Archive;
import br.ufrn.backhoe.repminer.model.Blame;
import br.ufrn.backhoe.repminer.model.CodeContribution;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.CommitArchive;
import br.ufrn.backhoe.repminer.model.ComplexCommit;
import br.ufrn.backhoe.repminer.model.Path;
import br.ufrn.backhoe.repminer.utils.BlameHandler;

import difflib.Delta;
import difflib.DiffRow;
import difflib.DiffRowGenerator;
import difflib.DiffUtils;
import difflib.Patch;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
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
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.core.wc2.SvnCat;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

@SuppressWarnings({"PMD.AvoidThrowingRawExceptionTypes", "PMD.AvoidCatchingGenericException"})
public class CodeContributionsMinerLocalDiff extends Miner {
	
	// Repository root URL. Each archive path is appended to it to build the SVNURL given to cat
	// and blame.
	private String repoUrl;
	private boolean existingData;
	private String apacheProject;
	private SubversionConnector connector;
	private SVNClientManager clientManager;
	// Repository handle from the connector. It serves getFileRevisions and supplies the
	// authentication manager for clientManager.
	private SVNRepository encapsulation;
	private HibernateFactoryDAO factoryDAO;
	private HibernateCommitDAO commitDao;
	private HibernateCodeContributionDAO ccDao;
	private HibernateCommitArchiveDAO commitArchiveDao;
	// Filled only by separateCommits, together with developmentCommits; each call replaces both
	// lists.
	private List<Commit> maintenanceCommits;
	private List<Commit> developmentCommits;
	// Set by removePositiveNegative for the line just read and consumed by countLines. countLines
	// and countMethods reset it and removal to false, so the two flags are never both true.
	private boolean addition;
	private boolean removal;
	
	
	public CodeContributionsMinerLocalDiff() {
		this.factoryDAO = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
	}

	private final Logger logger = Logger.getLogger(ComplexCommitMiner.class);
	
	@Override
	public void validateParameter() throws Exception {

	}

	@Override
	public void performSetup() {
		logger.info("Iniciando o metodo performSetup()");
		// Assumes an SVN connector was registered under ConnectorType.SVN; a connector of another
		// class fails this cast.
		connector = (SubversionConnector) connectors.get(ConnectorType.SVN);
		repoUrl = connector.getRepoUrl();
		apacheProject = (String)parameters.get("project");
		// Unboxing needs a Boolean under "existingData"; a missing entry throws a
		// NullPointerException here.
		existingData = (boolean) parameters.get("existingData"); 
		encapsulation = connector.getEncapsulation();
		ISVNOptions options = SVNWCUtil.createDefaultOptions(true);
        // Reuses the repository's authentication manager, so blame requests from this client use
        // the same credentials as getFileRevisions.
        clientManager = SVNClientManager.newInstance(options, encapsulation.getAuthenticationManager());
	}

	@Override
	public void performMining(){
		try{
			logger.info("initializing code contributions mining");
			RetrieveData<SVNLogEntry> dataRetriever = RetrieveDataFactory.createDataSVN();
			Collection<SVNLogEntry> logs = dataRetriever.retrieveData(parameters);
			// With no "project" parameter every retrieved entry is kept.
			if(apacheProject != null){
				logs = filterLogsByProject(logs);
			}
			List<Commit> commits = buildCommits(logs);
			// The entries are no longer needed once the Commit objects exist, so the collection is
			// emptied before the long metrics phase.
			logs.clear();
			calculateMetrics(commits);
		}catch(Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	// Converts log entries into Commits that cover only paths containing ".java". For example,
	// "Foo.java" and "Foo.java.bak" both pass, while "pom.xml" does not. An entry with no such
	// path produces no Commit. The controller map makes every later change to the same path share
	// the Archive object created at its first appearance.
	private List<Commit> buildCommits(Collection<SVNLogEntry> svnLog){
		logger.info("building archives");
		List<CommitArchive> commitArchives = new ArrayList<>();
		List<Commit> commits = new ArrayList<>();
		Map<String, Archive> controller = new HashMap<>();
		Iterator it = svnLog.iterator();
		 while(it.hasNext()){
			SVNLogEntry entry = (SVNLogEntry) it.next();
			Collection<SVNLogEntryPath> changedPaths = entry.getChangedPaths().values();
			Commit commit = null;
			for (SVNLogEntryPath changedPath : changedPaths) {
				String archiveName = changedPath.getPath();
				if(archiveName.contains(".java")){
					// The Commit is created lazily, so it exists only if at least one path in the
					// entry qualified.
					if(commit == null){
						String commitMessage = entry.getMessage();
						commit = new Commit();
						commit.setAuthor(entry.getAuthor());
						commit.setComment(commitMessage);
						commit.setDate(entry.getDate());
						commit.setRevision(entry.getRevision());
					}
					// First sighting of this path: a new Archive is created with a single Path at
					// this revision.
					if(!controller.containsKey(archiveName)){
						char type = changedPath.getType();
						CommitArchive commitArchive = buildArchive(archiveName, archiveName, entry.getRevision(), type, commit);
						commitArchives.add(commitArchive);
						controller.put(archiveName, commitArchive.getArchive());
					}else{
						// Later sightings reuse the stored Archive, so one Archive links the
						// CommitArchives of every revision that touched that path.
						Archive archive = controller.get(archiveName);
						CommitArchive commitArchive = buildArchive(archive, changedPath.getType(), entry.getRevision(), commit);
						commitArchives.add(commitArchive);
					}
				}
			}
			if(commit != null){
				commit.setListOfArchives(commitArchives);
				commits.add(commit);
				// A fresh list is started after each commit, so each Commit keeps its own list of
				// archives.
				commitArchives = new ArrayList<>();
			}
		 }
		 return commits;
	}
	
	// Builds a new Archive named after the changed path and records one Path at this revision. The
	// CommitArchive stores the SVN change letter, such as "A", "M" or "D", as a one-character
	// string. The path argument is not used beyond the name.
	private CommitArchive buildArchive(String archiveName, String path, long revision, char type, Commit commit){
		CommitArchive commitArchive = new CommitArchive();
		Archive archive = new Archive();
		archive.setName(archiveName);
		Path p = new Path();
		p.setRevision(revision);
		archive.getPaths().add(p);
		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);
		commitArchive.setCommit(commit);
		return commitArchive;
	}
	
	// Links an already known Archive to another revision without adding a Path to it.
	private CommitArchive buildArchive(Archive archive, char type, long revision, Commit commit){
		CommitArchive commitArchive = new CommitArchive();
		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);
		commitArchive.setCommit(commit);
		return commitArchive;
	}
	
	
	// For each commit, builds one CodeContribution whose counts add up over all its archives
	// except deleted ones. Results are persisted every batchSize commits inside one transaction,
	// and any remainder is persisted at the end. An exception while handling a commit skips that
	// commit's CodeContribution entirely and does not advance the batch counter. The "batchSize"
	// parameter must be a Long.
	public void calculateMetrics(List<Commit> commits){
		List<SVNFileRevision> revisions = new ArrayList<>();
		List<CodeContribution> ccs = new ArrayList<>();
		ccDao = factoryDAO.getCodeContributionDAO();
		int commitsProcessed = 0;
		long batchCounter = 0;
		long batchSize = (long)parameters.get("batchSize");
		for(Commit commit : commits){
			try{
				CodeContribution cc = new CodeContribution();
				cc.setRevision(commit.getRevision());
				cc.setAuthor(commit.getAuthor());
				List<CommitArchive> commitArchives = commit.getListOfArchives();
				int commitArchivesProcessed = 0;
				for(CommitArchive commitArchive : commitArchives){
					// Type "D" archives are skipped because a deleted file has no content at the
					// commit's revision to fetch.
					if(!commitArchive.getType().equals("D") && commitArchive.getArchive().getName().contains(".java")){
						boolean revisionsExecuted = false;
						while(!revisionsExecuted){
							try{
								String path = commitArchive.getArchive().getName();
								long revision = commitArchive.getRevision();
								// Collects the file's revisions from 1 up to the commit's revision
								// into the shared list. With more than one entry, the file already
								// had history before this change.
								encapsulation.getFileRevisions(path, revisions, 1, revision);
								revisionsExecuted = true;
							}catch(Exception e){
								// Network failures wait 300000 ms, which is five minutes, start
								// over with an empty list and retry the same archive.
								if(e.getCause() instanceof java.net.ConnectException || 
										e.getCause() instanceof java.net.UnknownHostException ||
										e.getMessage().contains("Connection reset") || 
										e.getMessage().contains("recv failed")){
									Thread.sleep(300000);
									System.out.println("Falha em capturar as revisoes do arquivo. Tentaremos de novo");
									revisions = new ArrayList<>();
									revisionsExecuted = false;
								}else{
									if(e.getMessage().contains("is not a file in revision")){
										// This leaves the retry loop with revisionsExecuted still
										// false, so the archive is skipped without being measured.
										break;
									}else{
										throw e;
									}
								}
							}
						}
						if(revisionsExecuted){
							// For example, a file added in r5 and modified in r9, measured for r9,
							// yields [5, 9] and is diffed. A file added in r9 yields only [9] and
							// is blamed instead.
							if(revisions.size() > 1){
								cc = calculateMetricsBetweenRevisions(cc, commitArchive, revisions);
							}else{
								cc = calculateMetricsInThisRevision(cc, commitArchive);
							}
							// The revisions list is reused for the next archive, so it must be
							// emptied here.
							revisions.clear();
							logger.info(new StringBuilder().append("[").append(++commitArchivesProcessed)
									   .append("] of [").append(commitArchives.size()).append("] archives in the commit processed.").toString());
						}
					}
				}
				ccs.add(cc);
				logger.info(new StringBuilder().append("[").append(++commitsProcessed)
						  .append("] of [").append(commits.size()).append("] commits processed.").toString());
				
				// batchCounter is reset inside the persist loop, so it returns to 0 whenever the
				// batch holds at least one contribution, which it always does here.
				if(++batchCounter == batchSize){
					Transaction tx = ccDao.beginTransaction();
					for(CodeContribution cc1 : ccs){
						ccDao.persist(cc1);
					batchCounter = 0;
					}
					ccDao.commit(tx);
					ccs.clear();
				}
			}catch(SVNException svne){
				svne.printStackTrace();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Persists whatever is left after the last full batch, possibly nothing, in a final
		// transaction.
		Transaction tx = ccDao.beginTransaction();
		for(CodeContribution cc : ccs){
			ccDao.persist(cc);
		}
		ccDao.commit(tx);
	}
	
	
	// Counts added and removed code lines in diff text and adds them to cc's totals. Each line
	// loses its leading diff sign through removePositiveNegative, which also sets the shared
	// flags. Braces are then stripped so that brace-only lines become blank and fall under
	// isComment. For example, "+  int x = 1;" adds one, while "+}" and "- // note" add nothing.
	private ComplexCommit countLines(ComplexCommit cc, ByteArrayOutputStream output){
		int additions = 0;
		int removals = 0;
		ByteArrayInputStream bais = new ByteArrayInputStream(output.toByteArray());
		InputStreamReader isr = new InputStreamReader(bais);
		BufferedReader reader = new BufferedReader(isr);
		try{
			while(reader.ready()){
				String line = reader.readLine();
				line = removePositiveNegative(line);
				if(line.contains("}")){
					line = line.replace("}", "");
				}
				if(line.contains("{")){
					line = line.replace("{", "");
				}
				if(!isComment(line)){
					if(addition){
						additions++;
					}else{
						if(removal){
							removals++;
						}
					}
					// Both flags are cleared after each counted line. On a skipped blank or
					// comment line they remain as that line set them.
					addition=false;
					removal = false;
				}
			}
			cc.setAdditions(cc.getAdditions() + additions);
	        cc.setRemovals(cc.getRemovals() + removals);
		}catch(IOException ioe){
			ioe.printStackTrace();
		}finally{
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cc;
	}
	
	// Blame output has no diff signs, so every line of a file at its first revision counts as
	// added unless isComment rejects it. For example, 40 lines of which 6 are blank or comments
	// add 34 to addedcode.
	private CodeContribution countLines(CodeContribution cc, List<Blame> blames){
		int additions = 0;
		try{
			for(Blame blame : blames){
				String line = blame.getLine();
				if(!isComment(line)){
					additions++;
				}
			}
			cc.setAddedcode(cc.getAddedcode() + additions);
		}catch(Exception ioe){
			ioe.printStackTrace();
		}
		return cc;
	}
	
	
	// Detects methods in diff text by matching a signature regex and then gathering lines until
	// the open and close brace counts match. Each line counts at most one opening and one closing
	// brace. countAction records whether each line was added or removed. When a method closes,
	// verifyAction classifies it from the actions gathered since the last clear: all additions
	// makes it added, anything else makes it modified. A hunk header seen inside a method abandons
	// that method and counts it as modified.
	private ComplexCommit countMethods(ComplexCommit cc, ByteArrayOutputStream output){
		int openBrakets = 0;
		int closeBrakets = 0;
		boolean found = false;
		String action = "";
		List<String> methods = new ArrayList<>();
		List<String> actions = new ArrayList<>();
		ByteArrayInputStream input = new ByteArrayInputStream(output.toByteArray());
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		// Optional modifiers, a return type that allows generics and arrays, a name, a parameter
		// list, then an optional "{" or any character other than ";". A declaration ending in ";"
		// is therefore not taken as a body.
		Pattern pattern = Pattern.compile("((public|protected|private|static|\\s) +)?[\\w\\<\\>\\[\\]]+\\s+(\\w+) *\\([^\\)]*\\) *(\\{?|[^;])");
		StringBuilder method = new StringBuilder("");
		try {
			while(reader.ready()){
				String line = reader.readLine();
				// countAction must run before isComment, because it strips multi-sign prefixes
				// such as "+++" and records the action for this line.
				line = countAction(actions, line);
				if(!isComment(line)){
					Matcher matcher = pattern.matcher(line);
					if(!found){
						found = matcher.find();
						if(found){
							String methodSignature = matcher.group();
							String continuation = line.replace(methodSignature, "");
							// Text left over beside the match, such as the "+" sign of an added
							// signature, makes the whole line the signature so that its braces are
							// still counted.
							if(continuation.trim().length() > 0){
								methodSignature = line;
							}
							method.append(new StringBuilder(methodSignature.trim()).append("\n").toString());
							if(method.toString().contains("{")){
								openBrakets++;
							}
							if(method.toString().contains("}")){
								closeBrakets++;
							}
							// Covers a one-line method such as "public int f() { return 1; }",
							// where one opening and one closing brace complete it at once.
							if(openBrakets == closeBrakets && openBrakets != 0){
								methods.add(method.toString());
								found = false;
								openBrakets = 0;
								closeBrakets = 0;
								method = new StringBuilder("");
								action = verifyAction(actions);
								if(action.equals("method_addition")){
									cc.setMethodsAdded(cc.getMethodsAdded()+1);
								}else{
									cc.setMethodsModifieds(cc.getMethodsModifieds()+1);
								}
								actions.clear();
							}
						}else{
							// Lines before a signature clear their actions, so classification
							// depends only on lines belonging to the method.
							actions.clear();
						}
					}else{
						if(line.contains("{") | line.contains("}")){
							if(line.contains("{")){
								openBrakets++;
							}
							if(line.contains("}")){
								closeBrakets++;
							}
							method.append(new StringBuilder(line.trim()).append("\n").toString());
						}else{
							method.append(new StringBuilder(line.trim()).append("\n").toString());
						}
						if(openBrakets == closeBrakets && openBrakets != 0){
							methods.add(method.toString());
							found = false;
							openBrakets = 0;
							closeBrakets = 0;
							method = new StringBuilder("");
							action = verifyAction(actions);
							if(action.equals("method_addition")){
								cc.setMethodsAdded(cc.getMethodsAdded()+1);
							}else{
								cc.setMethodsModifieds(cc.getMethodsModifieds()+1);
							}
							actions.clear();
						}
						// A hunk header such as "@@ -10,7 +10,9 @@" means the lines that follow
						// come from elsewhere in the file, so a method collected so far cannot be
						// completed and is counted as modified.
						if(isDiffChild(line)){
							found = false;
							openBrakets = 0;
							closeBrakets = 0;
							method = new StringBuilder("");
							addition = false;
							removal = false;
							actions.clear();
							cc.setMethodsModifieds(cc.getMethodsModifieds()+1);
						}
					}
				}else{
					// Comment and blank lines also clear the gathered actions, including those
					// inside a method body.
					actions.clear();
				}
			}
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}finally{
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cc;
	}
	
	// Same brace tracking as the diff version, but over blame lines with no add or remove
	// tracking. Finished methods are appended to cc's method list, and methodsAdded becomes the
	// size of that whole list, so methods already present count too.
	private ComplexCommit countMethods(ComplexCommit cc, List<Blame> blames){
		int openBrakets = 0;
		int closeBrakets = 0;
		boolean found = false;
		List<String> methods = new ArrayList<>();
		Pattern pattern = Pattern.compile("((public|protected|private|static|\\s) +)?[\\w\\<\\>\\[\\]]+\\s+(\\w+) *\\([^\\)]*\\) *(\\{?|[^;])");
		StringBuilder method = new StringBuilder("");
		try {
			for(Blame blame : blames){
				String line = blame.getLine();
				if(!isComment(line)){
					Matcher matcher = pattern.matcher(line);
					if(!found){
						found = matcher.find();
						if(found){
							String methodSignature = matcher.group();
							String continuation = line.replace(methodSignature, "");
							if(continuation.trim().length() > 0){
								methodSignature = line;
							}
							method.append(new StringBuilder(methodSignature.trim()).append("\n").toString());
							if(method.toString().contains("{")){
								openBrakets++;
							}
							if(method.toString().contains("}")){
								closeBrakets++;
							}
							if(openBrakets == closeBrakets && openBrakets != 0){
								methods.add(method.toString());
								found = false;
								openBrakets = 0;
								closeBrakets = 0;
								method = new StringBuilder("");
							}
						}
					}else{
						if(line.contains("{") | line.contains("}")){
							if(line.contains("{")){
								openBrakets++;
							}
							if(line.contains("}")){
								closeBrakets++;
							}
							method.append(new StringBuilder(line.trim()).append("\n").toString());
						}else{
							method.append(new StringBuilder(line.trim()).append("\n").toString());
						}
						if(openBrakets == closeBrakets && openBrakets != 0){
							methods.add(method.toString());
							found = false;
							openBrakets = 0;
							closeBrakets = 0;
							method = new StringBuilder("");
						}
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		cc.getMethods().addAll(methods);
		cc.setMethodsAdded(cc.getMethods().size());
		return cc;
	}
	
	// Classifies archives by change letter: "A" is added, "M" is modified, and every other letter,
	// including "D" and "R", counts as deleted. The three counts replace cc's previous values
	// instead of adding to them.
	private ComplexCommit countNumberOfClasses(ComplexCommit cc, List<CommitArchive> commitsArchives){
		int added = 0;
		int modified = 0;
		int deleted = 0;
		for(CommitArchive ca : commitsArchives){
			if(ca.getType().equals("A")){
				added++;
			}else{
				if(ca.getType().equals("M")){
					modified++;
				}else{
					deleted++;
				}
			}
		}
		cc.setClassesAdded(added);
		cc.setClassesDeleted(deleted);
		cc.setClassesModified(modified);
		return cc;
	}
	
	// The test is case-sensitive, so "Fixes crash" goes to development while "fix crash" or "see
	// #12" goes to maintenance. A null comment goes to development.
	private void separateCommits(List<Commit> commits){
		this.developmentCommits = new ArrayList<Commit>();
		this.maintenanceCommits = new ArrayList<Commit>();
		for(Commit commit : commits){
			if(commit.getComment() != null){
				if(commit.getComment().contains("#") || 
						commit.getComment().contains("fix") ||
							commit.getComment().contains("issue")){
					this.maintenanceCommits.add(commit);
				}else{
					this.developmentCommits.add(commit);
				}
			}else{
				this.developmentCommits.add(commit);
			}
		}
	}
	
	private StringBuilder findMethods(List<Blame> blameList){
		return null;
	}
	
	// Returns the list index of the first entry whose revision number equals the argument, and
	// throws when none does.
	private int findIndexOfThisRevision(List<SVNFileRevision> revisions, long revision) throws Exception{
		for(SVNFileRevision fileRevision : revisions){
			if(fileRevision.getRevision() == revision){
				return revisions.indexOf(fileRevision);
			}
		}
		throw new Exception("Index of this path not found");
	}
	
	// Recognises unified-diff hunk headers, where the line counts are optional, as in "@@ -3 +3,2
	// @@".
	private boolean isDiffChild(String line){
		Pattern pattern = Pattern.compile("@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?\\s@@");
		Matcher matcher = pattern.matcher(line);
		return matcher.find();
	}
	
	// Tests the trimmed line for a "+" followed by whitespace and at least one more character.
	private boolean isAddition(String line){
		Pattern pattern = Pattern.compile("(?<!.+)^\\+\\s.+$");
		Matcher matcher = pattern.matcher(line.trim());
	    boolean result1 = matcher.find();
	    return result1;
	}
	
	private boolean isRemoval(String line){
		Pattern pattern = Pattern.compile("(?<!.+)^-\\s.+$");
		Matcher matcher = pattern.matcher(line.trim());
		boolean result1 = matcher.find();
	    return result1;
	}
	
	private boolean isComment(String line){
		if(line.trim().length() == 0){
			return true;
		}
		Pattern	pattern = Pattern.compile("(?<!.+)^//.+$");
		Matcher	matcher = pattern.matcher(line.trim());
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
	
	// Reloads each commit's archives by revision number, sets the back-reference to the commit on
	// each one, and updates the archives and the commit so that both sides of the link are stored.
	private void linkCommitsArchive(List<Commit> commits){
		HibernateFactoryDAO bf = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
		this.commitArchiveDao = bf.getCommitArchiveDao();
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
	
	
	// Diffs the file between the revision before this change and the commit's revision.
	// getPreviousVersion takes the second-to-last entry of revisions, so for [3, 10, 17] at r17 it
	// compares r10 with r17. The caller ensures revisions has more than one entry.
	private CodeContribution calculateMetricsBetweenRevisions(CodeContribution cc, CommitArchive commitArchive, List<SVNFileRevision> revisions) throws Exception{
		long currentRevision = commitArchive.getRevision();
		ByteArrayOutputStream content1 = new ByteArrayOutputStream();
		ByteArrayOutputStream content2 = new ByteArrayOutputStream();
		String path = commitArchive.getArchive().getName();
		long beforeRevision = getPreviousVersion(revisions).getNumber();
		SVNRevision svnRevision = SVNRevision.create(currentRevision);
		SVNRevision svnBeforeRevision = SVNRevision.create(beforeRevision);
		SVNURL pathURL = SVNURL.parseURIEncoded(new StringBuilder().append(repoUrl).append(path).toString());
		boolean executed = false;
		// Repeats until countingOperation returns without throwing. The streams are closed after
		// every attempt, and closing a ByteArrayOutputStream has no effect, so they can be written
		// again; a failed attempt's output is dropped first.
		while(!executed){
			try{
				countingOperation(cc, pathURL, pathURL, svnBeforeRevision, svnRevision, SVNDepth.EMPTY, content1, content2);
				executed = true;
			}catch(Exception e){
				e.printStackTrace();
				content1.reset();
				content2.reset();
			}finally{
				content1.close();
				content2.close();
			}
		}
		return cc;
	}
	
	// Blames the file at the commit's revision, with start, end and peg all the same, so every
	// line is attributed to that revision, and counts its non-comment lines as added code.
	private CodeContribution calculateMetricsInThisRevision(CodeContribution cc, CommitArchive commitArchive) throws Exception{
		SVNLogClient logClient = clientManager.getLogClient();
		String path = commitArchive.getArchive().getName();
		SVNRevision svnRevision = SVNRevision.create(commitArchive.getRevision());
		SVNURL pathURL = SVNURL.parseURIEncoded(new StringBuilder().append(repoUrl).append(path).toString());
		BlameHandler blameHandler = new BlameHandler();
		boolean blameExecuted = false;
		while(!blameExecuted){
			try{
				blameOperation(logClient, pathURL, svnRevision, svnRevision, svnRevision, blameHandler);
				blameExecuted = true;
			}catch(Exception e){
				if(e.getCause() instanceof java.net.ConnectException || 
						e.getCause() instanceof java.net.UnknownHostException ||
							e.getMessage().contains("Connection reset") || 
								e.getMessage().contains("recv failed")){
					// Waits five minutes after a dropped connection and gives the retry an empty
					// blame list, so lines from the failed attempt are not counted twice.
					Thread.sleep(300000);
					System.out.println("Falha da conexï¿½o no blame, mas vamos tentar de novo");
					blameHandler.setBlameList(new ArrayList<Blame>());
					blameExecuted = false;
				}else{
					// Binary files and paths missing at this revision are treated as finished.
					// Whatever lines the handler gathered are still counted, possibly none.
					if(e.getMessage().contains("binary file") || e.getMessage().contains("path not found: 404 Not Found")){
						blameExecuted = true;
					}else{
						throw e;
					}
				}
			}
		}
		List<Blame> blames = blameHandler.getBlameList();
		blameHandler = null;
		cc = countLines(cc, blames);
		blames.clear();
		return cc;
	}
	
	// Strips one leading diff sign from the trimmed line and records which sign it was in the
	// addition and removal flags. A doubled sign such as "++" or "--" leaves both the line and the
	// flags unchanged. A line that starts with any other character clears both flags, and a blank
	// line leaves them as they were.
	private String removePositiveNegative(String line){
		String result = line.trim();
		if(line.trim().length() > 0){
			char firstChar = result.charAt(0);
			if(firstChar == '+'){
				if(line.trim().length() > 1){
					char secondChar = result.charAt(1);
					if(secondChar != '+'){
						result = result.replaceFirst("\\+", "");
						addition=true;
						removal=false;
					}
				}
			}else{
				if(firstChar == '-'){
					if(line.trim().length() > 1){
						char secondChar = result.charAt(1);
						if(secondChar != '-'){
							result = result.replaceFirst("-", "");
							addition=false;
							removal=true;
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
	
	// Strips all leading "+" characters and then all leading "-" characters. It puts a sign back
	// and records an action only when exactly one was found. For example, "+ int a;" stays as it
	// is and adds "addition", while "+++ b/Foo.java" loses its prefix and records nothing. A line
	// with both kinds, such as "+-x", comes back as "-+x" with two actions.
	private String countAction(List<String> actions, String line){
		int positives = 0;
		int negatives = 0;
		if(line != null && line.trim().length() > 0){
			do{
				if(line.charAt(0) == '+'){
					positives ++;
					line = line.replaceFirst("\\+", "");
				}else{
					break;
				}
			}while(line.trim().length() != 0);
		}
		if(line != null && line.trim().length() > 0){
			do{
				if(line.charAt(0) == '-'){
					negatives ++;
					line = line.replaceFirst("-", "");
				}else{
					break;
				}
			}while(line.trim().length() != 0);
		}
		if(positives == 1){
			actions.add("addition");
			line = new StringBuilder("+").append(line).toString();
		}
		if(negatives == 1){
			actions.add("remove");
			line = new StringBuilder("-").append(line).toString();
		}
		return line;
	}
	
	// Returns "method_addition" only when at least one "addition" was recorded and nothing else
	// was. An empty list or any "remove" gives "method_modify".
	private String verifyAction(List<String> actions){
		int additions = 0;
		int removals = 0;
		int nothing = 0;
		for(String action : actions){
			if(action.equals("addition")){
				additions++;
			}else{
				if(action.equals("remove")){
					removals++;
				}else{
					nothing++;
				}
			}
		}
		if(additions > 0 && removals == 0 && nothing == 0){
			return "method_addition";
		}else{
			return "method_modify";
		}
	}
	
	// Cats the file at both revisions into file1 and file2, then diffs them and adds the INSERT,
	// DELETE and CHANGE row counts to cc. EQUAL rows are ignored. A connection failure is
	// rethrown; other errors are printed, so a failed cat or diff leaves cc unchanged for this
	// archive.
	private void countingOperation(CodeContribution cc, SVNURL target1, SVNURL target2, SVNRevision svnr1, SVNRevision svnr2, SVNDepth depth, OutputStream file1, OutputStream file2) throws ConnectException, SVNException{
		ByteArrayOutputStream orig = null;
		ByteArrayOutputStream rev = null;
		SvnOperationFactory factory = new SvnOperationFactory();
		try{
			SvnCat cat = factory.createCat();
			cat.setRevision(svnr1);
			cat.setSingleTarget(SvnTarget.fromURL(target1, svnr1));
			cat.setDepth(depth);
			cat.setOutput(file1);
			cat.run();
			SvnCat cat2 = factory.createCat();
			cat2.setRevision(svnr2);
			cat2.setSingleTarget(SvnTarget.fromURL(target2, svnr2));
			cat2.setDepth(depth);
			cat2.setOutput(file2);
			cat2.run();
			// Each list holds one whole stream, so the first diff compares two stream objects
			// rather than text. ByteArrayOutputStream keeps Object's identity equality, so the
			// pair differs, and the delta's lines are the streams themselves, which are split into
			// text lines below.
			List<OutputStream> rev1 = new ArrayList<>();
			List<OutputStream> rev2 = new ArrayList<>();
			rev1.add(file1);
			rev2.add(file2);
			Patch patch = DiffUtils.diff(rev1, rev2);
			for (Delta delta: patch.getDeltas()) {
				List<String> origLinesString = new ArrayList<>();
				List<String> revisedLinesString = new ArrayList<>();
				List origLines = delta.getOriginal().getLines();
				for(int i= 0 ; i<origLines.size() ; i++){
					// This cast requires file1 and file2 to be ByteArrayOutputStreams, as
					// calculateMetricsBetweenRevisions passes. Each pass replaces the list, which
					// is correct here because each side holds exactly one stream.
					orig = (ByteArrayOutputStream)origLines.get(i);
					origLinesString = convertToStringList(orig);
					orig.close();
				}
				List revisedLines = delta.getRevised().getLines();
				for(int i=0 ; i<revisedLines.size() ; i++){
					rev = (ByteArrayOutputStream)revisedLines.get(i);
					revisedLinesString = convertToStringList(rev);
					rev.close();
				}
				DiffRowGenerator.Builder builder = new DiffRowGenerator.Builder();
				DiffRowGenerator dfg = builder.build();
				// The row generator with default options does the line-by-line comparison whose
				// tags are counted below.
				List<DiffRow> rows = dfg.generateDiffRows(origLinesString, revisedLinesString);
				origLinesString.clear();
				revisedLinesString.clear();
				int added = 0;
				int modified = 0;
				int deleted = 0;
				for(DiffRow row : rows){
					if(row.getTag().equals(DiffRow.Tag.INSERT)){
						added++;
					}else{
						if(row.getTag().equals(DiffRow.Tag.DELETE)){
							deleted++;
						}else{
							if(row.getTag().equals(DiffRow.Tag.CHANGE)){
								modified++;
							}
						}
					}
				}
				rows.clear();
				cc.setAddedcode(cc.getAddedcode() + added);
				cc.setDeletedcode(cc.getDeletedcode()+deleted);
				cc.setModifiedcode(cc.getModifiedcode()+modified);
			}
			rev1.clear();
			rev2.clear();
			file1.close();
			file2.close();
		}catch(Exception e){
			// A dropped connection goes back to the caller, which runs the cats and the diff again.
			if(e instanceof SVNException && (e.getCause() instanceof ConnectException || e.getCause() instanceof java.net.UnknownHostException
					|| e.getMessage().contains("Connection reset") || e.getMessage().contains("recv failed"))){
				throw (SVNException) e;
			}
			e.printStackTrace();
		}finally{
			factory.dispose();
			try {
				if(orig != null){
					orig.close();
				}
				if(rev != null){
					rev.close();
				}
				file1.close();
				file2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Wraps doAnnotate so that the blame request has its own declared exceptions, which the
	// caller's retry loop inspects.
	private void blameOperation(SVNLogClient client, SVNURL pathURL, SVNRevision svnr1, SVNRevision svnr2, SVNRevision svnr3, BlameHandler blameHandler) throws ConnectException, SVNException{
		client.doAnnotate(pathURL, svnr1, svnr2, svnr3, blameHandler);
	}

	// Like buildCommits but keeps every changed path, not only Java files, and returns one flat
	// list of CommitArchives with no Commit attached.
	private List<CommitArchive> buildArchives(Collection svnLog){
		logger.info("Construindo os arquivos");
		List<CommitArchive> commitArchives = new ArrayList<>();
		Map<String, Archive> controller = new HashMap<>();
		Iterator it = svnLog.iterator();
		 while(it.hasNext()){
			SVNLogEntry entry = (SVNLogEntry) it.next();
			Map<String, SVNLogEntryPath> changedPaths = entry.getChangedPaths();
			for (Map.Entry<String, SVNLogEntryPath> changedPath : changedPaths.entrySet()) {
				SVNLogEntryPath entryPath = changedPath.getValue();
				String archiveName = entryPath.getPath();
				if(!controller.containsKey(archiveName)){
					String path = entryPath.getPath();
					char type = entryPath.getType();
					CommitArchive commitArchive = buildArchive(archiveName, path, entry.getRevision(), type);
					commitArchives.add(commitArchive);
					controller.put(archiveName, commitArchive.getArchive());
				}else{
					Archive archive = controller.get(archiveName);
					CommitArchive commitArchive = buildArchive(archive, entryPath.getType(), entry.getRevision());
					commitArchives.add(commitArchive);
				}
			} 
		 }
		 return commitArchives;
	}

	// Same as the five-argument buildArchive except that no Commit is linked.
	private CommitArchive buildArchive(String archiveName, String path, long revision, char type){
		CommitArchive commitArchive = new CommitArchive();
		Archive archive = new Archive();
		archive.setName(archiveName);
		Path p = new Path();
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
	
	// Keeps each entry in which any changed path contains "<project>/". For project "core",
	// "/core/src/A.java" and "/mycore/B.java" both match, while "/core-api/C.java" does not. The
	// labeled continue adds an entry at most once. The input collection is emptied, so callers
	// must use the returned one.
	public Collection<SVNLogEntry> filterLogsByProject(Collection<SVNLogEntry> logs) {
		Collection<SVNLogEntry> filteredCollection = new ArrayList<>();
		loop:
		for (SVNLogEntry logEntry : logs) {
			Map<String, SVNLogEntryPath> map = logEntry.getChangedPaths();
			for (Map.Entry<String, SVNLogEntryPath> entry : map.entrySet()) {
				SVNLogEntryPath entryPath = entry.getValue();
				String path = entryPath.getPath();
				if (path.contains(new StringBuilder().append(apacheProject).append("/").toString())) {
					filteredCollection.add(logEntry);
					continue loop;
				}
			}
		}
		logs.clear();
		return filteredCollection;
	}
	
	// Returns the second-to-last listed revision, or the only one when the list has a single
	// entry. An empty list throws IndexOutOfBoundsException.
	private SVNRevision getPreviousVersion(List<SVNFileRevision> revisions){
		SVNRevision rev;
		if(revisions.size() > 1){
			rev = SVNRevision.create(revisions.get(revisions.size()-2).getRevision());
		}else{
			rev = SVNRevision.create(revisions.get(0).getRevision());
		}
		return rev;
	}
	
	private SVNRevision getStartVersion(List<SVNFileRevision> revisions){
		SVNRevision rev = SVNRevision.create(revisions.get(0).getRevision());
		return rev;
	}
	
	// Splits the stream's bytes into lines using the platform default charset. An empty stream
	// gives an empty list.
	private List<String> convertToStringList(ByteArrayOutputStream output){
		List<String> stringList = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(output.toByteArray())));
		try{
			while(reader.ready()){
				String line = reader.readLine();
				stringList.add(line);
			}
		}catch(IOException ioe){
			ioe.printStackTrace();
		}finally{
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return stringList;
	}
}
