/*
 * Mines a Subversion repository for per-commit code contributions and stores them as
 * CodeContribution records through Hibernate DAOs. performSetup reads the SVN connector, project
 * name and existingData flag from the inherited parameters and connectors maps and fills the
 * fields the mining methods rely on, so it has to run first. performMining fetches log entries,
 * turns each into a Commit linked to CommitArchive rows, and passes the list to calculateMetrics.
 * For every non-deleted .java archive, a file with earlier history is measured by counting +/-
 * lines of a unified diff against its previous revision; otherwise its non-blank annotated lines
 * count as added. Contributions are saved in batches of the "batchSize" parameter.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.CodeContributionDAO;
import br.ufrn.backhoe.persistence.CommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.miner.strategy.FindFixBug;
import br.ufrn.backhoe.repminer.miner.strategy.FindFixBugFactory;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveData;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveDataFactory;
import br.ufrn.backhoe.repminer.model.Archive;
import br.ufrn.backhoe.repminer.model.Blame;
import br.ufrn.backhoe.repminer.model.CodeContribution;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.CommitArchive;
import br.ufrn.backhoe.repminer.model.Path;
import br.ufrn.backhoe.repminer.utils.BlameHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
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
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.core.wc2.SvnDiff;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class CodeContributionMinerNormalDiff extends Miner {

    /**
     * Prefix joined directly to each changed path from the log to form the file URL for diff and
     * annotate.
     */
    private String repoUrl;
    private boolean existingData;
    /**
     * Project name that filterLogsByProject looks for as a path segment, followed by "/".
     */
    private String apacheProject;

    private SubversionConnector connector;
    private SVNClientManager clientManager;
    /**
     * Repository session taken from the connector; it serves getFileRevisions and supplies the
     * authentication manager for clientManager.
     */
    private SVNRepository encapsulation;
    private HibernateFactoryDAO factoryDAO;
    private CodeContributionDAO ccDao;
    private CommitDAO commitDao;

    private final Logger logger = Logger.getLogger(CodeContributionMinerNormalDiff.class);

    /**
     * Runs one sample mining pass. It builds a connector, fills the parameter keys that setup and
     * mining read ("project", "existingData", "connector", "batchSize", "paths"), registers the
     * connector under ConnectorType.SVN and calls executeMining.
     */
    public static void main(String[] args) {
        final CodeContributionMinerNormalDiff miner = new CodeContributionMinerNormalDiff();
        final String user = "miner-user";
        final String password = "PASSWORD_PLACEHOLDER";
        final String url = "svn://localhost/research-team/replication-developer-contribution/argouml-mirror/";
        final String project = "argouml";
        final Boolean existingData = false;

        final SubversionConnector c = new SubversionConnectorFactory().createConnector(user,
                        password, url);

        Map ps = new HashMap();
        ps.put("project", project);
        ps.put("existingData", existingData);
        ps.put("connector", c);
        // Stored as a long because calculateMetrics unboxes it with a (Long) cast; an Integer here
        // would raise ClassCastException.
        ps.put("batchSize", (long) 300);
        ps.put("paths", new String[] { "" });

        Map<ConnectorType, Connector> cs = new HashMap<ConnectorType, Connector>();
        cs.put(ConnectorType.SVN, c);

        miner.setParameters(ps);
        miner.setConnectors(cs);

        try {
            miner.executeMining();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the DAO factory is created here; the DAOs themselves are obtained in performSetup.
     */
    public CodeContributionMinerNormalDiff() {
        this.factoryDAO = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
    }

    /**
     * Accepts any parameters, so a missing "existingData" or "batchSize" only shows up later as a
     * NullPointerException when the value is unboxed.
     */
    @Override
    public void validateParameter() throws Exception {

    }

    @Override
    public void performSetup() {
        this.logger.info("Iniciando o metodo performSetup()");
        // The connector must be registered under ConnectorType.SVN and be a SubversionConnector: a
        // missing entry fails on the next line, and another type fails this cast.
        this.connector = (SubversionConnector) this.connectors.get(ConnectorType.SVN);

        this.repoUrl = this.connector.getRepoUrl();
        this.apacheProject = (String) this.parameters.get("project");
        this.existingData = (Boolean) this.parameters.get("existingData");

        this.encapsulation = this.connector.getEncapsulation();
        this.ccDao = this.factoryDAO.getCodeContributionDAO();
        this.commitDao = this.factoryDAO.getCommitDao();

        // Read-only default options; the client manager shares the repository's authentication
        // manager, so annotate calls use the same credentials as getFileRevisions.
        ISVNOptions options = SVNWCUtil.createDefaultOptions(true);
        this.clientManager = SVNClientManager.newInstance(options, this.encapsulation.getAuthenticationManager());
    }

    @Override
    public void performMining() {
        try {
            this.logger.info("initializing code contributions mining");

            RetrieveData<SVNLogEntry> dataRetriever = RetrieveDataFactory.createDataSVN();
            // The log entries come from the same parameters map. They are cleared once the commits
            // are built, since only the Commit objects are needed for the metrics pass.
            Collection<SVNLogEntry> logs = dataRetriever.retrieveData(this.parameters);
            List<Commit> commits = this.buildCommits(logs);
            logs.clear();

            this.calculateMetrics(commits);
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds one Commit for each log entry that has at least one changed path; an entry with no
     * changed paths leaves commit null and is dropped. Archives are shared across commits through
     * the controller map, keyed by path. For example, if r5 and r7 both change /a/X.java, r5
     * creates a new Archive whose single Path records revision 5, and r7 gets a CommitArchive of
     * revision 7 that points to that same Archive.
     */
    private List<Commit> buildCommits(Collection<SVNLogEntry> svnLog) {

        this.logger.info("building archives");

        List<CommitArchive> commitArchives = new ArrayList<CommitArchive>();
        List<Commit> commits = new ArrayList<Commit>();
        Map<String, Archive> controller = new HashMap<String, Archive>();
        // Decides per commit whether it is a bug fix; it is consulted once per commit, on the
        // first changed path.
        FindFixBug fbs = FindFixBugFactory.createDatabaseFixBug();

        for (Iterator it = svnLog.iterator(); it.hasNext();) {
            SVNLogEntry entry = (SVNLogEntry) it.next();
            Collection<SVNLogEntryPath> changedPaths = entry.getChangedPaths().values();
            Commit commit = null;

            for (SVNLogEntryPath changedPath : changedPaths) {
                String archiveName = changedPath.getPath();

                if (commit == null) {
                    String commitMessage = entry.getMessage();
                    commit = new Commit();
                    commit.setAuthor(entry.getAuthor());
                    commit.setComment(commitMessage);
                    commit.setDate(entry.getDate());
                    commit.setRevision(entry.getRevision());

                    if (fbs.verifyIsFix(commit, this.connectors, this.parameters)) {
                        commit.setFix(true);
                    }
                }

                // Reuse the archive already seen in an earlier commit, if any
                if (!controller.containsKey(archiveName)) {
                    // Subversion change letter for this path (A, M, D or R); calculateMetrics
                    // later skips "D".
                    char type = changedPath.getType();

                    CommitArchive commitArchive = this.buildArchive(archiveName, archiveName, entry.getRevision(), type,
                            commit);
                    commitArchives.add(commitArchive);
                    controller.put(archiveName, commitArchive.getArchive());
                } else {
                    Archive archive = controller.get(archiveName);
                    CommitArchive commitArchive = this.buildArchive(archive, changedPath.getType(), entry.getRevision(),
                            commit);
                    commitArchives.add(commitArchive);
                }
            }
            // Each commit keeps its own list, so a fresh list is started for the next entry.
            if (commit != null) {
                commit.setListOfArchives(commitArchives);
                commits.add(commit);
                commitArchives = new ArrayList<CommitArchive>();
            }
        }
        return commits;
    }

    /**
     * Creates a new Archive for a path seen for the first time, giving it one Path that records
     * this first revision.
     */
    private CommitArchive buildArchive(String archiveName, String path, long revision, char type, Commit commit) {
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

    /**
     * Links a commit to an Archive that already exists, without adding another Path to it.
     */
    private CommitArchive buildArchive(Archive archive, char type, long revision, Commit commit) {
        CommitArchive commitArchive = new CommitArchive();
        commitArchive.setArchive(archive);
        commitArchive.setType(String.valueOf(type));
        commitArchive.setRevision(revision);
        commitArchive.setCommit(commit);
        return commitArchive;
    }

    /**
     * Produces one CodeContribution per commit by summing the line counts of its archives. An
     * archive is skipped when its type is "D" or its name does not contain ".java" (a plain
     * substring test, so "X.java.bak" is measured). If an exception escapes an archive, the whole
     * commit is skipped and its contribution is not saved.
     */
    public void calculateMetrics(List<Commit> commits) {

        // One list is reused for every archive; it is cleared after each measured archive and
        // replaced after a connection failure, so history from another file never leaks in.
        List<SVNFileRevision> revisions = new ArrayList<SVNFileRevision>();
        List<CodeContribution> ccs = new ArrayList<CodeContribution>();
        int commitsProcessed = 0;

        long batchCounter = 0;
        long batchSize = (Long) this.parameters.get("batchSize");

        for (Commit commit : commits) {
            try {
                CodeContribution cc = new CodeContribution();
                cc.setRevision(commit.getRevision());
                cc.setAuthor(commit.getAuthor());

                List<CommitArchive> commitArchives = commit.getListOfArchives();
                int commitArchivesProcessed = 0;

                for (CommitArchive commitArchive : commitArchives) {

                    if (commitArchive.getType().equals("D") || !commitArchive.getArchive().getName().contains(".java")) {
                        continue;
                    }

                    // Retry after a pause while the connection to the repository fails
                    boolean revisionsExecuted = false;
                    while (!revisionsExecuted) {
                        try {
                            String path = commitArchive.getArchive().getName();
                            long revision = commitArchive.getRevision();
                            // Fills revisions with this path's history from revision 1 up to the
                            // commit's revision.
                            encapsulation.getFileRevisions(path, revisions, (long) 1, revision);
                            revisionsExecuted = true;
                        } catch (Exception e) {
                            // On connection errors the thread waits 300000 ms (five minutes) and
                            // retries with an empty list, so entries from the failed attempt are
                            // not counted twice.
                            if (e.getCause() instanceof ConnectException || e.getCause() instanceof UnknownHostException
                                    || e.getMessage().contains("Connection reset")
                                    || e.getMessage().contains("recv failed")) {
                                Thread.sleep(300000);
                                System.out.println("Falha em capturar as revisoes do arquivo. Tentaremos de novo");
                                revisions = new ArrayList<SVNFileRevision>();
                                revisionsExecuted = false;
                            } else if (e.getMessage().contains("is not a file in revision")) {
                                break;
                            } else {
                                // Other errors reach the outer catch of this commit, which prints
                                // them and skips the commit.
                                throw e;
                            }
                        }
                    }

                    if (revisionsExecuted) {
                        // With more than one history entry the file existed before, so only the
                        // diff against the previous revision counts. Otherwise every non-blank
                        // line from annotate counts as added.
                        if (revisions.size() > 1) {
                            cc = this.calculateMetricsBetweenRevisions(cc, commitArchive, revisions);
                        } else {
                            cc = this.calculateMetricsInThisRevision(cc, commitArchive);
                        }

                        revisions.clear();

                        // Counts only archives that were measured; skipped and missing ones do not
                        // advance it.
                        this.logger
                                .info("[" + ++commitArchivesProcessed + "] of [" + commitArchives.size() + "] archives in the commit processed.");
                    }
                }

                ccs.add(cc);
                this.logger.info("[" + ++commitsProcessed + "] of [" + commits.size() + "] commits processed.");

                // Only commits that reach this point are counted. With batchSize 300, the 300th
                // successful commit triggers one transaction that saves the 300 buffered
                // contributions and empties the buffer.
                if (++batchCounter == batchSize) {
                    Transaction tx = ccDao.beginTransaction();

                    for (CodeContribution cc1 : ccs) {
                        ccDao.persist(cc1);
                        batchCounter = 0;
                    }

                    ccDao.commit(tx);
                    ccs.clear();
                }

            } catch (SVNException svne) {
                svne.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Saves whatever is left after the loop (fewer than batchSize contributions); this
        // transaction runs even if nothing is left.
        Transaction tx = ccDao.beginTransaction();

        for (CodeContribution cc : ccs) {
            ccDao.persist(cc);
        }

        ccDao.commit(tx);
    }

    /**
     * Adds one per non-blank line to the running addedcode total, leaving out the record of the
     * annotated file's path (C:\ on Windows, / elsewhere). Example: blame lines "int a;", "
     * ", "}" add 2.
     */
    private CodeContribution countLines(CodeContribution cc, List<Blame> blames) {
        int additions = 0;

        try {
            for (Blame blame : blames) {
                String line = blame.getLine();
                if (line.trim().length() > 0 && !Pattern.compile("^(C:|/)").matcher(line).find()) {
                    additions += 1;
                }
            }

            cc.setAddedcode(cc.getAddedcode() + additions);

        } catch (Exception ioe) {
            ioe.printStackTrace();
        }

        return cc;
    }

    /**
     * Diffs the file at this commit against its previous revision. Example: if the history holds
     * r3, r8 and r12 and the commit is r12, getPreviousVersion picks the second-to-last entry, r8,
     * and the diff runs from r8 to r12.
     */
    private CodeContribution calculateMetricsBetweenRevisions(CodeContribution cc, CommitArchive commitArchive,
            List<SVNFileRevision> revisions) throws Exception {

        long currentRevision = commitArchive.getRevision();
        ByteArrayOutputStream content1 = new ByteArrayOutputStream();
        ByteArrayOutputStream content2 = new ByteArrayOutputStream();
        String path = commitArchive.getArchive().getName();
        long beforeRevision = getPreviousVersion(revisions).getNumber();
        SVNRevision svnRevision = SVNRevision.create(currentRevision);
        SVNRevision svnBeforeRevision = SVNRevision.create(beforeRevision);
        // The log path starts with "/", so it is appended directly to repoUrl and parsed as an
        // already-encoded URL.
        SVNURL pathURL = SVNURL.parseURIEncoded(this.repoUrl + path);

        boolean executed = false;
        // countingOperation throws only on connection failures; these are printed and the diff is
        // retried at once, with no pause.
        while (!executed) {
            try {
                countingOperation(cc, pathURL, pathURL, svnBeforeRevision, svnRevision, SVNDepth.EMPTY);
                executed = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                content1.close();
                content2.close();
            }
        }
        return cc;
    }

    /**
     * Annotates the file with the peg, start and end revisions all set to the commit's revision,
     * so every line carries that revision and countLines counts each non-blank line as added.
     */
    private CodeContribution calculateMetricsInThisRevision(CodeContribution cc, CommitArchive commitArchive)
            throws Exception {

        SVNLogClient logClient = clientManager.getLogClient();

        String path = commitArchive.getArchive().getName();
        SVNRevision svnRevision = SVNRevision.create(commitArchive.getRevision());
        SVNURL pathURL = SVNURL.parseURIEncoded(this.repoUrl + path);
        BlameHandler blameHandler = new BlameHandler();

        // Retry after a pause on connection failures; binary or missing files are skipped
        boolean blameExecuted = false;
        while (!blameExecuted) {
            try {
                blameOperation(logClient, pathURL, svnRevision, svnRevision, svnRevision, blameHandler);
                blameExecuted = true;
            } catch (Exception e) {
                if (e.getCause() instanceof ConnectException || e.getCause() instanceof UnknownHostException
                        || e.getMessage().contains("Connection reset") || e.getMessage().contains("recv failed")) {
                    Thread.sleep(300000);
                    // A fresh list drops lines gathered by the failed attempt before the retry.
                    blameHandler.setBlameList(new ArrayList<Blame>());
                    blameExecuted = false;
                } else if (e.getMessage().contains("binary file") || e.getMessage().contains("path not found: 404 Not Found")) {
                    blameExecuted = true;
                } else {
                    throw e;
                }
            }
        }

        List<Blame> blames = blameHandler.getBlameList();
        blameHandler = null;
        cc = this.countLines(cc, blames);
        // The lines have been counted into cc, so the blame list is emptied before returning.
        blames.clear();
        return cc;
    }

    /**
     * Runs a unified diff between the two URL/revision pairs and adds the counted lines to cc.
     * A connection failure is rethrown; other exceptions inside are printed and leave cc unchanged.
     */
    private void countingOperation(CodeContribution cc, SVNURL target1, SVNURL target2, SVNRevision svnr1,
            SVNRevision svnr2, SVNDepth depth) throws ConnectException, SVNException {
        SvnOperationFactory fac = new SvnOperationFactory();
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            SvnDiff diff = fac.createDiff();
            diff.setSources(SvnTarget.fromURL(target1, svnr1), SvnTarget.fromURL(target2, svnr2));
            diff.setOutput(output);
            diff.run();

            // The whole diff is held in memory and read back line by line.
            BufferedReader br1 = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(
                    output.toByteArray())));
            String line;
            int addition = 0;
            int deletion = 0;

            // Count added and removed lines, ignoring the "+++" and "---" headers
            while (br1.ready()) {
                line = br1.readLine();
                // A line counts only when its second character is not the same sign. "+int a;" is
                // an addition and "+++ path" is a header, but an added line that is empty ("+") or
                // that itself begins with "+" ("+++i;") is not counted; deletions follow the same
                // rule with "-".
                Pattern p = Pattern.compile("^(\\+)([^\\+])");
                Pattern p2 = Pattern.compile("^(\\-)([^\\-])");
                Matcher m = p.matcher(line);

                if (m.find()) {
                    addition++;
                } else {
                    m = p2.matcher(line);
                    if (m.find()) {
                        deletion++;
                    }
                }
            }

            cc.setAddedcode(cc.getAddedcode() + addition);
            cc.setDeletedcode(cc.getDeletedcode() + deletion);
        } catch (Exception e) {
            // A dropped connection goes back to the caller, which runs the diff again.
            if (e instanceof SVNException && (e.getCause() instanceof ConnectException
                    || e.getCause() instanceof UnknownHostException || e.getMessage().contains("Connection reset")
                    || e.getMessage().contains("recv failed"))) {
                throw (SVNException) e;
            }
            e.printStackTrace();
        } finally {
            // Runs on every path, including a rethrow, so the operation factory is always
            // disposed.
            fac.dispose();

            try {
                output.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Passes the peg, start and end revisions to doAnnotate in that order; the handler collects
     * one Blame per annotated line.
     */
    private void blameOperation(SVNLogClient client, SVNURL pathURL, SVNRevision svnr1, SVNRevision svnr2,
            SVNRevision svnr3, BlameHandler blameHandler) throws ConnectException, SVNException {
        client.doAnnotate(pathURL, svnr1, svnr2, svnr3, blameHandler);
    }

    /**
     * Keeps each log entry that has at least one changed path containing the project name followed
     * by "/"; the first match is enough. With project "argouml", "/trunk/argouml/src/X.java"
     * matches but "/argouml-app/X.java" does not. The input collection is emptied afterwards.
     */
    public Collection<SVNLogEntry> filterLogsByProject(Collection<SVNLogEntry> logs) {

        Collection<SVNLogEntry> filteredCollection = new ArrayList<SVNLogEntry>();
        SVNLogEntry logEntry;

        for (Iterator i = logs.iterator(); i.hasNext();) {
            logEntry = (SVNLogEntry) i.next();
            Map<String, SVNLogEntryPath> map = logEntry.getChangedPaths();

            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, SVNLogEntryPath> entry = (Map.Entry<String, SVNLogEntryPath>) it.next();
                SVNLogEntryPath entryPath = entry.getValue();
                String path = entryPath.getPath();

                if (path.contains(this.apacheProject + "/")) {
                    filteredCollection.add(logEntry);
                    break;
                }
            }
        }

        logs.clear();

        return filteredCollection;
    }

    /**
     * Returns the second-to-last history entry, or the only one when the list has one element; an
     * empty list throws IndexOutOfBoundsException, and the caller here passes it only lists with
     * more than one entry.
     */
    private SVNRevision getPreviousVersion(List<SVNFileRevision> revisions) {
        SVNRevision rev;
        if (revisions.size() > 1) {
            rev = SVNRevision.create(revisions.get(revisions.size() - 2).getRevision());
        } else {
            rev = SVNRevision.create(revisions.get(0).getRevision());
        }
        return rev;
    }

}
