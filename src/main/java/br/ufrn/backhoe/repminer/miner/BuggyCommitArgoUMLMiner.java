/*
 * Mines a Subversion repository for bug-fixing commits in two phases. performSetup pulls log
 * entries through a RetrieveData strategy and turns each entry into an ApacheCommit with one
 * CommitArchive per changed path. It flags fixes through a FindFixBug strategy, writes
 * issue-to-revision rows and persists the commits. performMining reads the fixing commits back
 * from the database and diffs each changed .java file against its previous revision, splitting the
 * diff text into persisted DiffChild hunks. It then annotates the pre-fix file and links the
 * blamed lines to those hunks, committing every batchSize items along the way.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.DiffDAO;
import br.ufrn.backhoe.persistence.HibernateBlameDAO;
import br.ufrn.backhoe.persistence.HibernateCommitArchiveDAO;
import br.ufrn.backhoe.persistence.HibernateCommitDAO;
import br.ufrn.backhoe.persistence.HibernateDiffChildDAO;
import br.ufrn.backhoe.persistence.HibernateDiffDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.miner.strategy.FindFixBug;
import br.ufrn.backhoe.repminer.miner.strategy.FindFixBugDatabase;
import br.ufrn.backhoe.repminer.miner.strategy.FindFixBugFactory;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveData;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveDataFactory;
import br.ufrn.backhoe.repminer.model.ApacheCommit;
import br.ufrn.backhoe.repminer.model.Archive;
import br.ufrn.backhoe.repminer.model.Blame;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.CommitArchive;
import br.ufrn.backhoe.repminer.model.Diff;
import br.ufrn.backhoe.repminer.model.DiffChild;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.Path;
import br.ufrn.backhoe.repminer.utils.BlameHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNEncodingUtil;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.ISVNOptions;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Holds the connector, SVN client manager and DAO references shared by the two phases.
 * performMining reads only from the database and the repository, so the commits it diffs must
 * already be persisted, by performSetup or an earlier run.
 */
@SuppressWarnings("unchecked")
public class BuggyCommitArgoUMLMiner extends BuggyCommitMiner {

	private final Logger logger = Logger.getLogger(BuggyCommitMiner.class);

	private String repoUrl;
	/**
	 * Read from the "project" parameter in performSetup; stored on every built commit and spliced
	 * into the path pattern of filterLogsByProject.
	 */
	private String apacheProject;
	private SubversionConnector connector;
	/**
	 * Built from default options and the repository's authentication manager; supplies the diff
	 * client for buildDiffs and the log client for annotation in buildBlames.
	 */
	private SVNClientManager clientManager;
	/**
	 * SVNRepository taken from the connector; buildDiffs asks it for each file's revision history.
	 */
	private SVNRepository encapsulation;
	private HibernateCommitArchiveDAO commitArchiveDao;
	private HibernateCommitDAO commitDao;
	private HibernateDiffChildDAO diffChildDao;
	private HibernateDiffDAO diffDao;
	private HibernateBlameDAO blameDao;

	/**
	 * Wires one Subversion connector into the connector map and a parameter map, then runs only
	 * performSetup.
	 */
	public static void main(String[] args) {

		Map params = new HashMap();
		Map<ConnectorType, Connector> connectorMap = new HashMap<ConnectorType, Connector>();

		String user = "guest";
		String pass = "";
		String url = "http://argouml.tigris.org/svn/argouml/";

		SubversionConnector svnConnector = new SubversionConnectorFactory()
				.createConnector(user, pass, url);

		connectorMap.put(ConnectorType.SVN, svnConnector);

		// Stored as a Long because buildDiffs and buildBlames cast this entry with (Long); an
		// Integer here would fail that cast with ClassCastException.
		params.put("batchSize", 300L);

		params.put("connector", svnConnector);
		params.put("paths", new String[] { "" });

		try {

			BuggyCommitArgoUMLMiner miner = new BuggyCommitArgoUMLMiner();
			miner.setParameters(params);
			miner.setConnectors(connectorMap);

			miner.performSetup();

		} catch (Exception e) {
		}

	}

	/**
	 * Resolves the SVN connector and client manager, fetches the log entries through the SVN
	 * RetrieveData strategy using the whole parameter map, converts them to commits and persists
	 * them. Any exception is logged and printed rather than rethrown.
	 */
	@Override
	public void performSetup() {

		try {

			logger.info("performSetup() initializing");

			connector = (SubversionConnector) connectors
					.get(ConnectorType.SVN);
			repoUrl = connector.getRepoUrl();
			apacheProject = (String) parameters.get("project");
			encapsulation = connector.getEncapsulation();

			final ISVNOptions options = SVNWCUtil.createDefaultOptions(true);
			clientManager = SVNClientManager.newInstance(options, encapsulation
					.getAuthenticationManager());

			RetrieveData<SVNLogEntry> dataRetriever = RetrieveDataFactory
					.createDataSVN();

			Collection<SVNLogEntry> logs = dataRetriever
					.retrieveData(parameters);

			// Must be assigned before buildCommits, which opens its own transaction on commitDao
			// to write issue links.
			commitDao = ((HibernateFactoryDAO) FactoryDAO.getFactoryDAO(
					DAOType.HIBERNATE)).getCommitDao();

			List<ApacheCommit> commits = this.buildCommits((logs));

			// The entries are converted by now, so the retrieved collection is emptied to drop its
			// references to them.
			logs.clear();

			// Every commit goes into this one transaction, committed only after the loop, so a
			// persist failure jumps to the catch before anything here is committed.
			Transaction tx = commitDao.beginTransaction();

			Iterator<ApacheCommit> it = commits.iterator();

			while (it.hasNext()) {
				ApacheCommit commit = it.next();
				commitDao.persist(commit);
			}

			logger.info("commits persisted");

			commitDao.commit(tx);

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Keeps each log entry that changed at least one path of the form "/<project>/" followed by
	 * more text, adding the entry once and moving on through the labelled continue. For project
	 * "core", "/core/src/A.java" keeps the entry, while "/core" or "/lib/core/A.java" do not. The
	 * project name is spliced into the regex unescaped, so regex characters in it act as pattern
	 * syntax.
	 */
	public Collection<SVNLogEntry> filterLogsByProject(
			Collection<SVNLogEntry> logs) {

		Collection<SVNLogEntry> filteredCollection = new ArrayList<SVNLogEntry>();

		next: for (SVNLogEntry logEntry : logs) {

			Map<String, SVNLogEntryPath> map = logEntry.getChangedPaths();

			for (Map.Entry<String, SVNLogEntryPath> entry : (Set<Map.Entry<String, SVNLogEntryPath>>) map
					.entrySet()) {

				SVNLogEntryPath entryPath = (SVNLogEntryPath) entry.getValue();

				String pathApache = "^(/" + apacheProject + "/)(.+)";
				String path = entryPath.getPath();
				Pattern pattern = Pattern.compile(pathApache);
				Matcher matcher = pattern.matcher(path);

				boolean buscou = matcher.find();

				if (buscou) {
					filteredCollection.add(logEntry);
					continue next;
				}

			}

		}

		return filteredCollection;

	}

	/**
	 * Re-resolves the connector and client manager itself, so it does not rely on performSetup
	 * having run on this instance. Diffs are built before blames because buildBlames reads back
	 * every Diff that buildDiffs persisted.
	 */
	@Override
	public void performMining() throws IOException {

		repoUrl = (String) parameters.get("host");

		logger.info("performMining() starting");

		connector = (SubversionConnector) connectors.get(ConnectorType.SVN);
		// The connector's URL is the base that buildDiffs and buildBlames prefix to archive paths.
		repoUrl = connector.getRepoUrl();
		encapsulation = connector.getEncapsulation();

		clientManager = SVNClientManager.newInstance(SVNWCUtil
				.createDefaultOptions(true), encapsulation.getAuthenticationManager());

		logger.info("building diffs");

		this.buildDiffs();

		logger.info("building blames");

		this.buildBlames();

	}

	// método que vai lendo entrada por entrada no log e montando a estrutura de arquivos
	private List<ApacheCommit> buildCommits(
			Collection<SVNLogEntry> svnLog) {

		// Builds one ApacheCommit per entry, lazily on its first changed path, so an entry with no
		// changed paths yields no commit. The controller map, keyed by path, makes every
		// CommitArchive for the same path share one Archive across the whole log.
		logger.info("building archives");

		List<CommitArchive> commitArchives = new ArrayList<CommitArchive>();

		List<ApacheCommit> commits = new ArrayList<ApacheCommit>();

		Map<String, Archive> controller = new HashMap<String, Archive>();

		// One database-backed finder serves all commits, and the cast further down relies on this
		// factory returning a FindFixBugDatabase.
		FindFixBug fbs = FindFixBugFactory.createDatabaseFixBug();

		for (SVNLogEntry entry : svnLog) {

			Collection<SVNLogEntryPath> changedPaths = entry.getChangedPaths()
					.values();

			ApacheCommit commit = null;

			for (SVNLogEntryPath changedPath : changedPaths) {

				String archiveName = changedPath.getPath();

				if (commit == null) {

					String commitMessage = entry.getMessage();

					commit = new ApacheCommit();
					commit.setAuthor(entry.getAuthor());
					commit.setComment(commitMessage);
					commit.setDate(entry.getDate());
					commit.setProject(apacheProject);
					commit.setRevision(entry.getRevision());

					// The fix check sees the commit's author, message, date, project and revision,
					// which is why it runs only after those setters.
					if (fbs.verifyIsFix(commit,connectors,parameters)) {
						commit.setFix(true);
					}

				}

				// The first sighting of a path creates a new Archive holding one Path for this
				// revision; continue skips the reuse branch below.
				if (!controller.containsKey(archiveName)) {

					char type = changedPath.getType();

					CommitArchive commitArchive = buildArchive(archiveName,
							archiveName, entry.getRevision(), type, commit);

					commitArchives.add(commitArchive);
					controller.put(archiveName, commitArchive.getArchive());

					continue;

				}

				// Later sightings reuse the stored Archive, adding a CommitArchive but no Path. If
				// r10 and r12 both change "/a/X.java", both CommitArchives point to the Archive
				// made at r10, whose only Path carries revision 10.
				Archive archive = (Archive) controller.get(archiveName);

				CommitArchive commitArchive = buildArchive(archive, changedPath
						.getType(), entry.getRevision(), commit);

				commitArchives.add(commitArchive);

			}

			if (commit != null) {

				// The list is handed to the commit and then replaced, so each commit keeps its own
				// CommitArchives.
				commit.setListOfArchives(commitArchives);

				commits.add(commit);

				commitArchives = new ArrayList<CommitArchive>();

			}

		}

		// param1 takes the issue id and param2 a revision, giving one row per issue and revision
		// pair the finder holds after all commits were checked. These rows commit in their own
		// transaction, before performSetup persists the commits.
		String sqlUpdate = "insert into issuecontents_revisions values(:param1,:param2)";

		Transaction tx = commitDao.beginTransaction();

		FindFixBugDatabase ffbdb = (FindFixBugDatabase) fbs;

		List<IssueContents> issuesToUpdate = ffbdb.getIssues();

		for (IssueContents issue : issuesToUpdate) {

			for (Long revision : issue.getRevisions()) {

				commitDao.executeSQLUpdateWithTwoParam(sqlUpdate, issue
						.getId(), revision);

			}

		}

		tx.commit();

		return commits;

	}

	/**
	 * Creates a fresh Archive named after the path with one Path entry, plus a CommitArchive tying
	 * it to the commit; the SVN change type character, such as 'M', is stored as the string "M".
	 */
	private CommitArchive buildArchive(String archiveName, String path,
			long revision, char type, Commit commit) {

		CommitArchive commitArchive = new CommitArchive();

		Archive archive = new Archive();
		archive.setName(archiveName);

		Path archivePath = buildPath(path, revision);

		archive.getPaths().add(archivePath);

		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);
		commitArchive.setCommit(commit);

		return commitArchive;

	}

	/**
	 * Links an already known Archive to another commit and revision without touching its Path
	 * list.
	 */
	private CommitArchive buildArchive(Archive archive, char type,
			long revision, Commit commit) {

		CommitArchive commitArchive = new CommitArchive();

		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);
		commitArchive.setCommit(commit);

		return commitArchive;

	}

	/**
	 * Only the revision is set on the new Path.
	 */
	private Path buildPath(String path, long revision) {

		Path newPath = new Path();
		newPath.setRevision(revision);

		return newPath;

	}

	/**
	 * As chosen in buildDiffs, fixingRevision is the commit's revision, beforeRevision the file's
	 * previous revision and startRevision its oldest; buildBlames reads all three back.
	 */
	private Diff buildDiff(CommitArchive commitArchive, long fixingRevision,
			long beforeRevision, long startRevision) {

		Diff diff = new Diff();
		diff.setCommitArchive(commitArchive);
		diff.setFixingRevision(fixingRevision);
		diff.setBeforeRevision(beforeRevision);
		diff.setStartRevision(startRevision);

		return diff;

	}

	/**
	 * Reads the unified diff text line by line with the platform default charset. Blank and
	 * comment lines are dropped, each hunk header opens a DiffChild that is added to the diff and
	 * persisted at once, and added or removed lines go to the current child. The "---" and "+++"
	 * file headers match the removal and addition tests but are ignored, since no child exists
	 * yet.
	 */
	private void buildDiffChilds(Diff diff, ByteArrayOutputStream diffOut) {

		ByteArrayInputStream diffInputStream = new ByteArrayInputStream(diffOut
				.toByteArray());

		BufferedReader br1 = new BufferedReader(new InputStreamReader(
				diffInputStream));

		DiffChild childReference = null;
		String theLineBefore = null;

		String line;

		try {
			while (br1.ready()) {

				line = (String) br1.readLine();

				if (verifyWhiteSpace(line) || isComment(line)) {
					continue;
				}

				if (isDiffChild(line)) {

					DiffChild child = new DiffChild();
					diff.getChildren().add(child);
					child.setHeader(line);
					child.setDiff(diff);

					diffChildDao = ((HibernateFactoryDAO) FactoryDAO
							.getFactoryDAO(DAOType.HIBERNATE)).getDiffChildDao();
					diffChildDao.persist(child);

					childReference = child;

				} else if (isAddition(line)) {

					if (childReference != null) {
						childReference.getAdditions().add(line);

						// Only the context line seen right before a run of changes is recorded;
						// clearing it afterwards keeps later lines of the same run from setting
						// it, while a later run in the same hunk overwrites it.
						if (theLineBefore != null) {
							childReference.setLineJustBefore(theLineBefore);
						}

						theLineBefore = null;
					}

				} else if (isRemoval(line)) {

					if (childReference != null) {
						childReference.getRemovals().add(line);

						if (theLineBefore != null) {
							childReference.setLineJustBefore(theLineBefore);
						}

						theLineBefore = null;
					}

				} else {
					// Anything else, typically a context line starting with a space, becomes the
					// candidate line just before the next change.
					theLineBefore = line;
				}

			}
		} catch (IOException io) {
			logger.error("Error in the BufferedReader on BuggyCommiterMiner");
		}

	}

	/**
	 * find() lets a header match even with text after the closing @@.
	 */
	private boolean isDiffChild(String line) {
		// Matches a hunk header with or without counts, e.g. '@@ -10,7 +10,8 @@' or
		// '@@ -1 +1 @@'.
		String regex = "@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?\\s@@";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(line);
		return matcher.find();
	}

	/**
	 * A match from either pattern means the line starts with '+' and has at least one more
	 * character, as in "+ int x;" or "+x"; a lone "+" is already skipped by verifyWhiteSpace.
	 */
	private boolean isAddition(String line) {

		boolean result;

		String regex = "^(\\+\\s.+)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(line);

		result = matcher.find();

		if (!result) {
			regex = "^(\\+.+)";
			pattern = Pattern.compile(regex);
			matcher = pattern.matcher(line);

			result = matcher.find();

		}

		return result;

	}

	/**
	 * Same rule with '-': "- foo" and "-foo" both count, and so does a "--- path" file header.
	 */
	private boolean isRemoval(String line) {

		boolean result;

		String regex = "^(-\\s.+)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(line);

		result = matcher.find();

		if (!result) {
			regex = "^(-.+)";
			pattern = Pattern.compile(regex);
			matcher = pattern.matcher(line);

			result = matcher.find();

		}

		return result;

	}

	/**
	 * Loads all fixing commits; when "existingData" is true, drops each commit whose revision is
	 * the fixing revision of any stored Diff, so a commit with even one saved diff is skipped
	 * whole. For the rest, each changed path whose name contains ".java" is diffed from its
	 * previous revision to the fixing revision and saved with its children.
	 */
	private void buildDiffs() throws IOException {

		long batchCounter = 0;
		long batchSize = (Long) parameters.get("batchSize");

		commitDao = ((HibernateFactoryDAO) FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE)).getCommitDao();

		Transaction tx = commitDao.beginTransaction();

		List<Commit> commits = commitDao.getAllFixingCommits();

		Boolean existingData = (Boolean) parameters.get("existingData");

		// A null or false flag leaves the list unfiltered.
		if (existingData != null && existingData == true) {

			List<Commit> commitsToBeFiltered = new ArrayList<Commit>();

			commitsToBeFiltered.addAll(commits);

			DiffDAO diffDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)
					.getDiffDao();

			List<Diff> diffs = diffDao.getAllDiffs();

			// Compares every stored diff with every commit; removing from the copy keeps iteration
			// over the original list valid.
			for (Diff diff : diffs) {

				for (Commit commit : commits) {

					if (diff.getFixingRevision() == commit.getRevision()) {
						commitsToBeFiltered.remove(commit);
					}

				}

			}

			commits = commitsToBeFiltered;

		}

		int commitsProcessed = 0;
		int totalOfCommits = commits.size();

		for (Commit commit : commits) {

			List<CommitArchive> commitArchives = commit.getListOfArchives();

			String path = "";

			SVNRevision fixingRev = null;
			SVNRevision beforeRev = null;
			SVNRevision startRev = null;

			ByteArrayOutputStream diffOut = null;

			for (CommitArchive ca : commitArchives) {

				path = ca.getArchive().getName();

				// contains matches ".java" anywhere in the name, so "Foo.java" and "Foo.javadoc"
				// both pass; other paths get no diff.
				if (!path.contains(".java")) {
					continue;
				}

				long revision = ca.getRevision();

				fixingRev = SVNRevision.create(revision);

				List<SVNFileRevision> fileRevisions = new ArrayList<SVNFileRevision>();

				try {

					// Fills fileRevisions with the file's history from revision 1 up to the fixing
					// revision, oldest first.
					encapsulation.getFileRevisions(path, fileRevisions, 1,
							revision);

					// With file revisions [3, 8, 15] and fixing revision 15, beforeRev is 8 and
					// startRev is 3; a file first added at 15 gives [15], so both are 15. An empty
					// list makes get(0) throw, which the generic catch logs before the next file.
					beforeRev = this.getPreviousVersion(fileRevisions);
					startRev = this.getStartVersion(fileRevisions);
					diffOut = new ByteArrayOutputStream();

					SVNURL urlPath = SVNURL.parseURIEncoded(repoUrl + path);

					logger.info("Realizando o diff no caminho: " + path);

					SVNDiffClient diffClient = clientManager.getDiffClient();

					// Peg and end are both the fixing revision and the start is beforeRev, with
					// ancestry considered, so the output is the change the fix made to this file.
					diffClient.doDiff(urlPath, fixingRev, beforeRev,
							fixingRev, SVNDepth.INFINITY, true, diffOut);

					Diff diff = this.buildDiff(ca, fixingRev.getNumber(),
							beforeRev.getNumber(), startRev.getNumber());

					this.buildDiffChilds(diff, diffOut);

					diffDao = ((HibernateFactoryDAO) FactoryDAO
							.getFactoryDAO(DAOType.HIBERNATE)).getDiffDao();
					diffDao.persist(diff);

					logger.info("persistindo o diff");

					diffOut.close();

					// Counts persisted diffs, one per file rather than per commit; failed files
					// never reach this line.
					batchCounter += 1;

					if (batchCounter == batchSize) {

						logger.info("persistindo em um batch de tamanho"
								+ batchSize);

						diffDao.commit(tx);
						tx = diffDao.beginTransaction();

						batchCounter = 0;

					}

				} catch (SVNException svne) {
					// SVN failures for one file are printed and the loop moves on to the next
					// file.
					svne.printStackTrace();
				} catch (Exception e) {

					e.printStackTrace();

					logger.info("Erro ao processar o arquivo de [id]: "
							+ ca.getArchive().getId());

					logger.error(e.getMessage());

				} finally {

					if (diffOut != null) {
						diffOut.close();
					}

				}

			}

			// Counted per commit, whether or not its files produced diffs.
			logger.info("[" + ++commitsProcessed + "] of [" + totalOfCommits
					+ "] commits have the diffs calculated");

		}

		// Commits the diffs left since the last full batch; 650 diffs with batchSize 300 leave 50
		// for this commit.
		commitDao.commit(tx);

		logger.info("diffs persistidos");

	}

	/**
	 * Reloads every stored Diff, including ones from earlier runs, annotates its file, links the
	 * blamed lines to the diff's hunks through analyzeBlames and updates the diff, committing
	 * every batchSize successful diffs.
	 */
	private void buildBlames() {

		long batchCounter = 0;
		long batchSize = (Long) parameters.get("batchSize");

		SVNLogClient logClient = clientManager.getLogClient();

		diffDao = ((HibernateFactoryDAO) FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE)).getDiffDao();

		Transaction tx = diffDao.beginTransaction();

		List<Diff> diffs = diffDao.getAllDiffs();

		int diffsProcessed = 0;
		int totalOfDiffs = diffs.size();

		for (Diff diff : diffs) {

			long fixingRevision = diff.getFixingRevision();
			long startRevision = diff.getStartRevision();
			long beforeRevision = diff.getBeforeRevision();

			SVNRevision svnFixingRevision = SVNRevision.create(fixingRevision);
			SVNRevision svnStartRevision = SVNRevision.create(startRevision);
			SVNRevision svnBeforeRevision = SVNRevision.create(beforeRevision);

			Archive archive = diff.getCommitArchive().getArchive();

			commitArchiveDao = ((HibernateFactoryDAO) FactoryDAO
					.getFactoryDAO(DAOType.HIBERNATE)).getCommitArchiveDao();

			// The CommitArchive is looked up again by archive name and fixing revision, and its
			// archive name gives the repository path.
			CommitArchive commitArchive = commitArchiveDao
					.loadArchiveByNameAndRevision(archive.getName(),
							fixingRevision);

			String path = commitArchive.getArchive().getName();

			BlameHandler blameHandler = null;

			try {

				blameHandler = new BlameHandler();
				blameHandler.setArchive(archive);

				logger.info("Realizando o blame no caminho: " + repoUrl + path);

				// Base URL plus path is URI-encoded before parsing, so characters such as spaces
				// in a path are escaped.
				SVNURL url = SVNURL.parseURIEncoded(SVNEncodingUtil
						.uriEncode(repoUrl + path));

				// Peg is the fixing revision and the range runs from the file's oldest revision to
				// the one before the fix, so each blamed line describes the pre-fix file that the
				// removals refer to.
				logClient.doAnnotate(url, svnFixingRevision, svnStartRevision,
						svnBeforeRevision, blameHandler);

				logger.info("blame finalizado");

				List<Blame> blames = blameHandler.getBlameList();

				this.analyzeBlames(blames, diff);

				diffDao.update(diff);

				// Only diffs whose annotate succeeded count toward the batch.
				batchCounter += 1;

				if (batchCounter == batchSize) {

					logger.info("persistindo em um batch de tamanho"
							+ batchSize);

					diffDao.commit(tx);
					tx = diffDao.beginTransaction();

					batchCounter = 0;

				}

			} catch (SVNException svne) {
				// An SVN or I/O failure skips this diff's linking and update, yet it still counts
				// as processed in the progress line.
				logger.error(svne.getMessage());
				svne.printStackTrace();

			} catch (IOException ioe) {
				logger.error(ioe.getMessage());
				ioe.printStackTrace();
			}

			logger.info("[" + ++diffsProcessed + "] of [" + totalOfDiffs
					+ "] diffs have the blames calculated");

		}

		// Commits whatever diffs remain since the last full batch.
		diffDao.commit(tx);

	}

	/**
	 * Links blame lines to each DiffChild of the diff. A child with no removals is matched by its
	 * context line just before the change; a child with removals is matched by each removed line's
	 * text and position. Every match sets both sides of the link and persists the child and the
	 * blame.
	 */
	private void analyzeBlames(List<Blame> blames, Diff diff) {

		blameDao = ((HibernateFactoryDAO) FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE)).getBlameDao();

		diffChildDao = ((HibernateFactoryDAO) FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE)).getDiffChildDao();

		for (DiffChild diffChild : diff.getChildren()) {

			boolean onlyAdditions = diffChild.getRemovals().isEmpty();

			if (onlyAdditions) {

				String lineBefore = diffChild.getLineJustBefore();
				// Drops the one space that marks a context line in a unified diff, so " int x;"
				// compares as "int x;" against the blame text.
				if (lineBefore != null && lineBefore.startsWith(" ")) {
					lineBefore = lineBefore.substring(1);
				}

				for (Blame blame : blames) {

					// Every blame line with equal text is linked, so a repeated line such as a
					// lone closing brace links several; a null lineBefore never matches.
					if (blame.getLine().equals(lineBefore)) {

						blame.setDiffChild(diffChild);
						diffChild.getBlames().add(blame);

						diffChildDao.persist(diffChild);
						blameDao.persist(blame);

					}

				}

			} else {

				for (Blame blame : blames) {

					// The removals run on from the hunk's line of remove, one line each.
					long lineOfRemoval = diffChild.getLineOfRemove();

					for (String removal : diffChild.getRemovals()) {

						// replaceFirst drops the leading '-' marker. The rest, indentation
						// included, must equal the blame text, and the removal's line number must
						// match too.
						if (blame.getLine().equals(removal.replaceFirst("-", ""))) {

							if (lineOfRemoval == blame.getLineNumber()) {

								blame.setDiffChild(diffChild);
								diffChild.getBlames().add(blame);

								diffChildDao.persist(diffChild);
								blameDao.persist(blame);

							}

						}

						// Advances for every removal, matched or not, keeping the position in step
						// with the removal's index.
						lineOfRemoval++;

					}

				}

			}

		}
	}

	/**
	 * Returns the second-to-last entry of the oldest-first history, or the only entry when there
	 * is just one; an empty list throws IndexOutOfBoundsException.
	 */
	private SVNRevision getPreviousVersion(List<SVNFileRevision> revisions) {

		SVNRevision rev;

		if (revisions.size() > 1) {
			rev = SVNRevision.create(((SVNFileRevision) revisions
					.get(revisions.size() - 2)).getRevision());
		} else {
			rev = SVNRevision.create((revisions.get(0)).getRevision());
		}

		return rev;

	}

	/**
	 * The first, oldest entry marks the start of the file's history; an empty list throws
	 * IndexOutOfBoundsException.
	 */
	private SVNRevision getStartVersion(List<SVNFileRevision> revisions) {
		SVNRevision rev = SVNRevision.create((revisions.get(0)).getRevision());
		return rev;
	}

	/**
	 * Removes every '+' and '-' anywhere in the line and trims, so "+", "---" and "+   " count as
	 * blank while "+ a" does not.
	 */
	private boolean verifyWhiteSpace(String line) {

		if ((line.replaceAll("\\+", "").replaceAll("-", "").trim().length() == 0)) {
			return true;
		} else {
			return false;
		}

	}

	private static boolean isComment(String line) {

		String regex = "^(\\*.+)";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(line.replaceAll("\\+", "").replaceAll(
				"-", "").trim());

		boolean result = matcher.find();

		if (result) {
			return true;
		}

		regex = "^(//*.+)";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(line.replaceAll("\\+", "").replaceAll("-",
				"").trim());

		result = matcher.find();

		if (result) {
			return true;
		}

		regex = "^(//.+)";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(line.replaceAll("\\+", "").replaceAll("-",
				"").trim());

		result = matcher.find();

		if (result) {
			return true;
		}

		regex = "(.+\\*/)$";
		pattern = Pattern.compile(regex);
		matcher = pattern.matcher(line.replaceAll("\\+", "").replaceAll("-",
				"").trim());

		result = matcher.find();

		if (result) {
			return true;
		}

		String block = line.replaceAll("\\+", "").replaceAll("-", "").trim();

		// A lone "*" cannot match the first pattern, which needs a character after the star.
		if (block.equals("*")) {
			return true;
		}

		String lineComment = line.replaceAll("\\+", "").replaceAll("-", "")
				.trim();

		if (lineComment.equals("//")) {
			return true;
		}

		return false;
	}

}
