package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.DiffDAO;
import br.ufrn.backhoe.persistence.HibernateBlameDAO;
import br.ufrn.backhoe.persistence.HibernateCommitArchiveDAO;
import br.ufrn.backhoe.persistence.HibernateCommitDAO;
import br.ufrn.backhoe.persistence.HibernateDiffChildDAO;
import br.ufrn.backhoe.persistence.HibernateDiffDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.strategy.FindFixBug;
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
 * Class: BuggyCommitApacheMiner Responsibility: Responsible for perform the blame and
 * diff operations on the commits database.
 */
public class BuggyCommitApacheMiner extends BuggyCommitMiner
{
    /**
     * Logs under the BuggyCommitMiner category, so this class's output appears under the parent's
     * name.
     */
    private final Logger logger = Logger
            .getLogger(BuggyCommitMiner.class);

    private String repoUrl;
    private String apacheProject;
    private SubversionConnector connector;
    private SVNClientManager clientManager;
    private SVNRepository repository;

    private HibernateCommitArchiveDAO commitArchiveDao;
    private HibernateCommitDAO commitDao;
    private HibernateDiffChildDAO diffChildDao;
    private HibernateDiffDAO diffDao;
    private HibernateBlameDAO blameDao;

    /**
     * Retrieves the Subversion logs, builds the commits and persists them.
     */
    @Override
    public void performSetup()
    {
    	
        // Any failure is logged, the open transaction is rolled back and the failure is rethrown.
        Transaction tx = null;
        try
        {
            logger.info("performSetup() initializing");
            // pega a conn svn
            this.connector = (SubversionConnector) this.connectors
                    .get(ConnectorType.SVN);
            this.repoUrl = this.connector.getRepoUrl();
            this.apacheProject = (String) this.parameters.get("project");
            this.repository = connector.getEncapsulation();

            ISVNOptions options = SVNWCUtil.createDefaultOptions(true);
            this.clientManager = SVNClientManager.newInstance(options,
                    this.repository.getAuthenticationManager());

            // obtém os logs
            RetrieveData<SVNLogEntry> dataRetriever = RetrieveDataFactory
                    .createDataSVN();
            Collection<SVNLogEntry> logs = dataRetriever
                    .retrieveData(this.parameters);

            // construir commits
            List<ApacheCommit> commits = buildCommits(logs);
            // The raw log entries are no longer needed once the commits are built.
            logs.clear();

            // seta o commit Dao
            this.commitDao = ((HibernateFactoryDAO) FactoryDAO
                    .getFactoryDAO(DAOType.HIBERNATE)).getCommitDao();
            // All commits are inserted in one transaction, committed after the loop.
            tx = commitDao.beginTransaction();

            // insere os commits
            Iterator<ApacheCommit> it = commits.iterator();
            while (it.hasNext())
            {
                ApacheCommit commit = it.next();
                this.commitDao.persist(commit);
            }

            logger.info("commits persisted");
            commitDao.commit(tx);
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
            e.printStackTrace();
            if (tx != null && tx.isActive())
                tx.rollback();
            throw new RuntimeException(e);
        }
        finally
        {
            if (this.clientManager != null)
                this.clientManager.dispose();
        }
        return;
    }

    /**
     * Filter the commits considering only the ones of the given project.
     * @param logs
     * @return
     */
    public Collection<SVNLogEntry> filterLogsByProject(Collection<SVNLogEntry> logs)
    {
        Collection<SVNLogEntry> filteredCollection = new ArrayList<SVNLogEntry>();
        // percorre os logs
        for (SVNLogEntry logEntry : logs)
        {
            Map<String, SVNLogEntryPath> map = logEntry.getChangedPaths();
            Set entrySet = map.entrySet();
            Iterator iterator = entrySet.iterator();
            while (iterator.hasNext())
            {
                // obtém o map pares com o path
                Map.Entry<String, SVNLogEntryPath> entry = (Map.Entry<String, SVNLogEntryPath>) iterator
                        .next();
                SVNLogEntryPath entryPath = (SVNLogEntryPath) entry.getValue();
                String path = entryPath.getPath();
                // compara a pattern do path com o projeto corrente e adiciona
                // esse path ao projeto
                Pattern pattern = Pattern.compile("^(/" + this.apacheProject
                        + "/)(.+)");
                // Keeps an entry if any changed path starts with "/<project>/" plus at least one
                // character: for project "ant", "/ant/core/A.java" matches, "/ant/" does not.
                Matcher m = pattern.matcher(path);
                if (m.find())
                {
                    filteredCollection.add(logEntry);
                    // One matching path is enough; stopping here also keeps the entry from being
                    // added twice.
                    break;
                }
            }
        }
        return filteredCollection;
    }

    /**
     * Perform the Miner operations (a blame and a diff method).
     */
    @Override
    public void performMining() throws IOException
    {
        this.repoUrl = (String) this.parameters.get("host");
        logger.info("performMining() starting");
        // conn svn
        this.connector = (SubversionConnector) this.connectors
                .get(ConnectorType.SVN);
        // pega a url do repo do conn
        this.repoUrl = this.connector.getRepoUrl();
        this.repository = this.connector.getEncapsulation();
        // Like performSetup, this manager is created with the repository's authentication
        // manager.
        this.clientManager = SVNClientManager.newInstance(
                SVNWCUtil.createDefaultOptions(true),
                this.repository.getAuthenticationManager());

        try
        {
            // Diffs must be built first: buildBlames reads them back from the database.
            logger.info("building diffs");
            // realiza o diff
            buildDiffs();
            logger.info("building blames");
            // realiza o blame
            buildBlames();
        }
        finally
        {
            this.clientManager.dispose();
        }
    }

    /**
     * Build a collection of commits based in the data of the repository.
     * @return a list with the commits based in the repository log.
     */
    private List<ApacheCommit> buildCommits(Collection<SVNLogEntry> svnLog)
    {
        // Only log entries touching at least one path containing ".java" become commits. It is a
        // substring test, so "/x/A.java.orig" also counts.
        logger.info("building archives");
        List<CommitArchive> commitArchives = new ArrayList<CommitArchive>();
        List<ApacheCommit> commits = new ArrayList<ApacheCommit>();
        // define o mapa controller
        Map<String, Archive> controller = new HashMap<String, Archive>();

        Iterator it = svnLog.iterator();
        // percorre os logs
        while (it.hasNext())
        {
            SVNLogEntry entry = (SVNLogEntry) it.next();

            Collection<SVNLogEntryPath> changedPaths = entry.getChangedPaths()
                    .values();
            ApacheCommit commit = null;
            for (SVNLogEntryPath changedPath : changedPaths)
            {
                // pega o arquivo de changedpath
                String archiveName = changedPath.getPath();
                // se for java
                if (archiveName.contains(".java"))
                {
                    // The commit is created lazily on the first Java path, so entries without one
                    // produce no commit.
                    if (commit == null)
                    {
                        // pega o comentário
                        String commitMessage = entry.getMessage();
                        // seta os dados na struct do log
                        // commit com comentário, autor, data de commit
                        commit = new ApacheCommit();
                        commit.setAuthor(entry.getAuthor());
                        commit.setComment(commitMessage);
                        commit.setDate(entry.getDate());
                        commit.setProject(this.apacheProject);
                        commit.setRevision(entry.getRevision());

                        // Verifica se o commit é um bug fix
                        FindFixBug fbs = FindFixBugFactory
                                .createBugzillaFixBug();
                        // se for fix
                        if (fbs.verifyIsFix(commit, this.connectors,
                                this.parameters))
                        {
                            // Marks the commit as a fix only when the Bugzilla check accepts it;
                            // every Java-touching commit is kept either way.
                            commit.setFix(true);
                        }
                    }
                    // se o path do arquivo não está no controller
                    if (!controller.containsKey(archiveName))
                    {
                        // First sighting of a path creates its Archive. Later revisions of the
                        // same path reuse that Archive, so all its CommitArchives share one
                        // object.
                        char type = changedPath.getType();
                        CommitArchive commitArchive = buildArchive(archiveName,
                                archiveName, entry.getRevision(), type, commit);
                        commitArchives.add(commitArchive);

                        // insere o archive no controller
                        controller.put(archiveName, commitArchive.getArchive());
                    }
                    else
                    {
                        Archive archive = controller.get(archiveName);
                        CommitArchive commitArchive = buildArchive(archive,
                                changedPath.getType(), entry.getRevision(),
                                commit);
                        commitArchives.add(commitArchive);
                    }
                }
            }
            if (commit != null)
            {
                // seta os dados no commit
                commit.setListOfArchives(commitArchives);
                commits.add(commit);

                // Each commit gets its own list; reusing the old one would mix archives across
                // commits.
                commitArchives = new ArrayList<CommitArchive>();
            }
        }
        return commits;
    }

    /**
     * Build a CommitArchive object with the archive and the SVN type.
     * @param archiveName
     * @param path
     * @param revision
     * @param type
     * @param commit
     * @return a CommitArchive object.
     */
    private CommitArchive buildArchive(String archiveName, String path,
            long revision, char type, Commit commit)
    {
        // The new Archive is named by its repository path and starts with one Path holding the
        // revision where it was first seen.
        CommitArchive commitArchive = new CommitArchive();

        Archive archive = new Archive();

        archive.setName(archiveName);
        // adiciona o path as estrutura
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
     * Build a CommitArchive object with the archive and the SVN type.
     * @param archive
     * @param type
     * @param commit
     * @return
     */
    private CommitArchive buildArchive(Archive archive, char type,
            long revision, Commit commit)
    {
        CommitArchive commitArchive = new CommitArchive();
        commitArchive.setArchive(archive);
        commitArchive.setType(String.valueOf(type));
        commitArchive.setRevision(revision);
        commitArchive.setCommit(commit);

        return commitArchive;
    }

    /**
     * Build and return a Path object.
     * @param path
     * @return
     */
    private Path buildPath(String path, long revision)
    {
        Path p = new Path();
        p.setRevision(revision);
        return p;
    }

    /**
     * Build a Diff object for the given commit archive and revisions.
     * @param commitArchive
     * @param fixingRevision
     * @param beforeRevision
     * @param startRevision
     * @return
     */
    private Diff buildDiff(CommitArchive commitArchive, long fixingRevision,
            long beforeRevision, long startRevision)
    {
        Diff diff = new Diff();
        diff.setCommitArchive(commitArchive);
        diff.setFixingRevision(fixingRevision);
        // define a revisão anterior
        diff.setBeforeRevision(beforeRevision);
        diff.setStartRevision(startRevision);

        return diff;
    }

    /**
     * Read the diff file and build the DiffChild structures.
     * @param diff
     * @param diffOut
     */
    private void buildDiffChilds(Diff diff, ByteArrayOutputStream diffOut)
    {
        // argumento dos diffs, os arquivos paths
        ByteArrayInputStream diffInputStream = new ByteArrayInputStream(
                diffOut.toByteArray());
        // input dos diffs, os arquivos paths
        BufferedReader br = new BufferedReader(new InputStreamReader(
                diffInputStream));
        // Lines before the first hunk header, such as the "---"/"+++" file header, are ignored
        // because childReference is still null. theLineBefore keeps the last context line seen. It
        // is cleared after each '+'/'-' line, so a run of changes keeps the context line that
        // preceded the run.
        DiffChild childReference = null;
        String theLineBefore = null;
        try
        {
            // lê o buffer até o fim
            while (br.ready())
            {
                // lê a linha do buffer e atribui
                String line = br.readLine();

                // se for uma linha de codigo
                if (!this.verifyWhiteSpace(line) && !isComment(line))
                {
                    // se for um diff, inicia uma nova estrutura de Diff
                    // diffChild!
                    if (isDiffChild(line))
                    {
                        DiffChild child = new DiffChild();
                        diff.getChildren().add(child);

                        // seta a linha
                        child.setHeader(line);
                        child.setDiff(diff);

                        // persiste a estrutura hibernate
                        this.diffChildDao = ((HibernateFactoryDAO) FactoryDAO
                                .getFactoryDAO(DAOType.HIBERNATE)).getDiffChildDao();
                        // The child is persisted as soon as its header is read, before its
                        // additions and removals are filled in. It is written inside the
                        // transaction opened by buildDiffs.
                        this.diffChildDao.persist(child);

                        // atualiza a ref.
                        childReference = child;
                    }

                    // verifica se essa linha é uma adição
                    else if (isAddition(line))
                    {

                        // define a adicao ao diff child antes
                        if (childReference != null)
                        {
                            childReference.getAdditions().add(line);
                            if (theLineBefore != null)
                                childReference.setLineJustBefore(theLineBefore);

                            // reinicia a variavel
                            theLineBefore = null;
                        }
                    }

                    else if (isRemoval(line))
                    {
                        // define a remocao a estrutura diffChild
                        if (childReference != null)
                        {
                            childReference.getRemovals().add(line);
                            if (theLineBefore != null)
                                childReference.setLineJustBefore(theLineBefore);
                            theLineBefore = null;
                        }
                    }

                    else
                    {

                        theLineBefore = line;
                    }
                }
            }
        }
        catch (IOException io)
        {
            logger.error("Error in the BufferedReader on BuggyCommiterMiner");
        }
    }

    /**
     * Verify if a given string is a Diff Child header.
     * @param line
     * @return
     */
    private boolean isDiffChild(String line)
    {
        // Matches headers like "@@ -12,7 +12,8 @@", and single-line ranges without a comma, e.g.
        // "@@ -1 +1 @@".
        Pattern pattern = Pattern.compile("" + "@@\\s-\\d+(,\\d+)?\\s\\+\\d+(,\\d+)?"
                + "\\s@@");
        Matcher matcher = pattern.matcher(line);
        return matcher.find();
    }

    /**
     * Verify if a given string represents a addition.
     * @param line
     * @return
     */
    private boolean isAddition(String line)
    {
        // The second pattern also covers the first, so the result is: the line starts with '+' and
        // has at least one more character.
        Pattern pattern = Pattern.compile("^(\\+\\s.+)");
        Matcher matcher = pattern.matcher(line);
        boolean result = matcher.find();
        // tentativa sem espaço depois do mais
        if (!result)
        {
            pattern = Pattern.compile("^(\\+.+)");
            matcher = pattern.matcher(line);
            result = matcher.find();
        }
        return result;
    }

    /**
     * Verify if a given string represents a removal.
     * @param line
     * @return
     */
    private boolean isRemoval(String line)
    {

        // Same rule as isAddition: a leading '-' followed by at least one character, which
        // includes "---" header lines.
        Pattern pattern = Pattern.compile("^(-\\s.+)");
        Matcher matcher = pattern.matcher(line);
        boolean result = matcher.find();

        // tentativa sem espaço depois do menos
        if (!result)
        {
            pattern = Pattern.compile("^(-.+)");
            matcher = pattern.matcher(line);
            result = matcher.find();
        }

        return result;
    }

    /**
     * Calculate the diffs of the commits of the database.
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private void buildDiffs() throws IOException
    {
        long batchCounter = 0l;
        // The cast requires a Long; a missing value fails on unboxing. A batch size of zero or
        // less never equals the counter, so everything is committed only at the end.
        long batchSize = (Long) this.parameters.get("batchSize");
        this.commitDao = ((HibernateFactoryDAO) FactoryDAO
                .getFactoryDAO(DAOType.HIBERNATE)).getCommitDao();
        Transaction tx = commitDao.beginTransaction();
        List<Commit> commits = commitDao.getAllFixingCommits();

        // Resume mode drops fixing commits whose revision already has a stored diff. It iterates
        // the original list while removing from the copy, so the loop never modifies the list it
        // walks. Cost grows with diffs × commits.
        Boolean existingData = (Boolean) this.parameters.get("existingData");
        // obs. existingData - variavel que diz se a tabela já possui informações
        // ou não
        if ((existingData != null) && (existingData == true))
        {
            List<Commit> commitsToBeFiltered = new ArrayList<Commit>();
            commitsToBeFiltered.addAll(commits);
            DiffDAO diffDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)
                    .getDiffDao();
            List<Diff> diffs = diffDao.getAllDiffs();
            for (Diff diff : diffs)
            {
                // retira do collection o commit que já possui diff!!
                for (Commit commit : commits)
                {
                    if (diff.getFixingRevision() == commit.getRevision())
                        commitsToBeFiltered.remove(commit);
                }
            }
            commits = commitsToBeFiltered;
        }
        int commitsProcessed = 0;
        int totalOfCommits = commits.size();
        for (Commit commit : commits)
        {
            List<CommitArchive> commitArchives = commit.getListOfArchives();
            String path = "";
            SVNRevision fixingRev = null;
            SVNRevision beforeRev = null;
            SVNRevision startRev = null;
            ByteArrayOutputStream diffOut = null;
            for (CommitArchive ca : commitArchives)
            {
                path = ca.getArchive().getName();
                if (path.contains(".java"))
                {
                    // define o rev mais recente
                    long revision = ca.getRevision();
                    fixingRev = SVNRevision.create(revision);
                    // define a rev da versão anterior
                    List<SVNFileRevision> fileRevisions = new ArrayList<SVNFileRevision>();
                    try
                    {
                        // obtém as revisões no archive do path a partir da
                        // revision 1 até a revisão atual
                        this.repository.getFileRevisions(path, fileRevisions,
                                1l, revision);
                        // With file revisions [3, 10, 25] and fixing revision 25, before is 10 and
                        // start is 3. An empty list throws here; the generic catch below logs it
                        // and this archive gets no diff.
                        beforeRev = getPreviousVersion(fileRevisions);
                        startRev = getStartVersion(fileRevisions);
                        diffOut = new ByteArrayOutputStream();
                        // obtém url com o path

                        SVNURL urlPath = SVNURL.parseURIEncoded(this.repoUrl
                                + path);
                        // construir objetos de diferença
                        logger.info("Realizando o diff no caminho: " + path);

                        // obtém o diffClient do clientManager responsável pelos
                        // diffs
                        SVNDiffClient diffClient = clientManager
                                .getDiffClient();
                        // Diffs from the earlier revision to the fixing one, pegged at the fixing
                        // revision, so '+' lines are what the fix added and '-' lines are what it
                        // removed.
                        diffClient.doDiff(urlPath, fixingRev, beforeRev,
                                fixingRev, SVNDepth.INFINITY, true, diffOut);

                        Diff diff = buildDiff(ca, fixingRev.getNumber(),
                                beforeRev.getNumber(), startRev.getNumber());
                        buildDiffChilds(diff, diffOut);
                        this.diffDao = ((HibernateFactoryDAO) FactoryDAO
                                .getFactoryDAO(DAOType.HIBERNATE)).getDiffDao();
                        this.diffDao.persist(diff);
                        logger.info("persistindo o diff");
                        // fecha a saida dos dados do diff
                        diffOut.close();
                        // Only archives whose diff was built and persisted count toward the batch.
                        batchCounter++;
                        if (batchCounter == batchSize)
                        {
                            logger
                                    .info("persistindo em um batch de tamanho"
                                            + batchSize);
                            // Commits the transaction begun on commitDao and opens the next one,
                            // so at most batchSize diffs are pending at once.
                            this.diffDao.commit(tx);
                            // faz o flush das configurações
                            tx = this.diffDao.beginTransaction();
                            batchCounter = 0l;
                        }
                    }
                    catch (SVNException svne)
                    {
                        // se o arquivo não for encontrado no caminho do
                        // repositório
                        svne.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        logger.info("Erro ao processar o arquivo de [id]: "
                                + ca.getArchive().getId());
                        logger.error(e.getMessage());
                    }
                    finally
                    {
                        // Closing a ByteArrayOutputStream has no effect, so the second close after
                        // the one in the try is harmless.
                        if (diffOut != null)
                            diffOut.close();
                    }
                }
            }
            logger.info("[" + ++commitsProcessed + "] of [" + totalOfCommits
                    + "] commits have the diffs calculated");
        }
        // Commits the final, partial batch.
        this.commitDao.commit(tx);
        logger.info("diffs persistidos");
    }

    /**
     * Calculate the blames of the diffs of the database.
     */
    @SuppressWarnings("unchecked")
    private void buildBlames()
    {
        long batchCounter = 0l;
        long batchSize = (Long) this.parameters.get("batchSize");
        SVNLogClient logClient = clientManager.getLogClient();

        this.diffDao = ((HibernateFactoryDAO) FactoryDAO
                .getFactoryDAO(DAOType.HIBERNATE)).getDiffDao();
        Transaction tx = diffDao.beginTransaction();
        // Every stored diff is processed, including ones blamed in earlier runs, not only those
        // built by this run.
        List<Diff> diffs = this.diffDao.getAllDiffs();

        int diffsProcessed = 0;
        int totalOfDiffs = diffs.size();
        for (Diff diff : diffs)
        {
            // obtem a revisão do correto ao diff
            long fixingRevision = diff.getFixingRevision();
            // obtem a revisão anterior correta ao diff
            long startRevision = diff.getStartRevision();
            long beforeRevision = diff.getBeforeRevision();
            SVNRevision svnFixingRevision = SVNRevision.create(fixingRevision);
            SVNRevision svnStartRevision = SVNRevision.create(startRevision);
            SVNRevision svnBeforeRevision = SVNRevision.create(beforeRevision);

            // recupera o archive do diff
            Archive archive = diff.getCommitArchive().getArchive();
            this.commitArchiveDao = ((HibernateFactoryDAO) FactoryDAO
                    .getFactoryDAO(DAOType.HIBERNATE)).getCommitArchiveDao();
            CommitArchive commitArchive = this.commitArchiveDao
                    .loadArchiveByNameAndRevision(archive.getName(),
                            fixingRevision);

            // obtem o caminho do archive
            String path = commitArchive.getArchive().getName();
            BlameHandler blameHandler = null;

            try
            {
                // realize o blame
                blameHandler = new BlameHandler();
                // seta a entrada do blame
                blameHandler.setArchive(archive);
                logger.info("Realizando o blame no caminho: " + this.repoUrl
                        + path);
                // Unlike buildDiffs, the path is percent-encoded here before parsing. The annotate
                // below is pegged at the fixing revision and blames the file as it stood at the
                // before revision, across start..before. This is the text the fix changed.
                SVNURL url = SVNURL
                        .parseURIEncoded(SVNEncodingUtil
                                .uriEncode(this.repoUrl + path));
                // realiza uma operação de notação/classificação
                logClient.doAnnotate(url, svnFixingRevision, svnStartRevision,
                        svnBeforeRevision, blameHandler);
                logger.info("blame finalizado");
                // lista de blames
                List<Blame> blames = blameHandler.getBlameList();
                // analisa o blame
                analyzeBlames(blames, diff);
                // atualiza o diff
                this.diffDao.update(diff);
                // Only diffs whose blame succeeded count toward the batch. Failed ones are logged
                // and the loop continues.
                batchCounter++;
                if (batchCounter == batchSize)
                {
                    logger.info("persistindo em um batch de tamanho"
                            + batchSize);
                    this.diffDao.commit(tx);
                    // faz o flush das configurações
                    tx = this.diffDao.beginTransaction();
                    batchCounter = 0l;
                }
            }
            catch (SVNException svne)
            {
                logger.error(svne.getMessage());
                svne.printStackTrace();
            }
            catch (IOException ioe)
            {
                logger.error(ioe.getMessage());
                ioe.printStackTrace();
            }
            // Counted whether or not the blame succeeded; the pre-increment makes the first
            // message read 1.
            logger.info("[" + ++diffsProcessed + "] of [" + totalOfDiffs
                    + "] diffs have the blames calculated");
        }
        this.diffDao.commit(tx);
    }

    /**
     * Link the blames to the diff children they match and persist them.
     * @param blames
     * @param diff
     */
    private void analyzeBlames(List<Blame> blames, Diff diff)
    {
        this.blameDao = ((HibernateFactoryDAO) FactoryDAO
                .getFactoryDAO(DAOType.HIBERNATE)).getBlameDao();
        this.diffChildDao = ((HibernateFactoryDAO) FactoryDAO
                .getFactoryDAO(DAOType.HIBERNATE)).getDiffChildDao();

        List<DiffChild> diffChilds = diff.getChildren();

        for (DiffChild diffChild : diffChilds)
        {
            // A hunk with no removed lines is treated as pure addition.
            boolean onlyAdditions = diffChild.getRemovals().isEmpty() ? true
                    : false;
            if (onlyAdditions)
            {
                for (Blame blame : blames)
                {
                    // A pure-addition hunk has no removed lines to blame. It is linked to every
                    // blamed line whose text equals the context line just above the change,
                    // wherever that line sits in the file. If lineJustBefore is null, nothing
                    // matches.
                    if (blame.getLine().equals(diffChild.getLineJustBefore()))
                    {
                        blame.setDiffChild(diffChild);
                        diffChild.getBlames().add(blame);

                        // The child is persisted again for each blame linked to it.
                        this.diffChildDao.persist(diffChild);
                        this.blameDao.persist(blame);
                    }
                }
            }
            else
            {
                for (Blame blame : blames)
                {
                    // The removals run on from the hunk's line of remove, one line each.
                    long lineOfRemoval = diffChild.getLineOfRemove();
                    for (String removal : diffChild.getRemovals())
                    {
                        // isRemoval requires a leading '-', so replaceFirst drops only that
                        // prefix: "-    return x;" is compared as "    return x;". The line number
                        // must also match the removal's line.
                        if (blame.getLine()
                                .equals(removal.replaceFirst("-", ""))
                                && lineOfRemoval == blame
                                        .getLineNumber())
                        {
                            blame.setDiffChild(diffChild);
                            diffChild.getBlames().add(blame);
                            this.diffChildDao.persist(diffChild);
                            this.blameDao.persist(blame);
                        }
                        lineOfRemoval++;
                    }
                }
            }
        }
    }

    /**
     * Define a previous version of the file
     * @param revisions
     * @return
     */
    private SVNRevision getPreviousVersion(List<SVNFileRevision> revisions)
    {
        SVNRevision rev;
        if (revisions.size() > 1)
        {
            // Takes the second-to-last entry, the revision just before the newest one. With one
            // entry the file only has that revision, so before equals the fixing revision and the
            // diff compares the file to itself.
            rev = SVNRevision.create(revisions.get(revisions.size() - 2)
                    .getRevision());
        }
        else
        {
            rev = SVNRevision.create(revisions.get(0).getRevision());
        }
        return rev;
    }

    /**
     * Define the starting version
     * @param revisions
     * @return
     */
    private SVNRevision getStartVersion(List<SVNFileRevision> revisions)
    {
        // The first entry of the list, e.g. 3 for [3, 10, 25]. An empty list throws
        // IndexOutOfBoundsException.
        SVNRevision rev = SVNRevision.create(revisions.get(0).getRevision());
        return rev;
    }

    /**
     * Verifica se apenas espaços em branco estao presentes
     * @param line
     * @return
     */
    private boolean verifyWhiteSpace(String line)
    {
        // Strips every '+' and '-' anywhere in the line, not only the diff prefix. "+   " and
        // "---" count as blank, while "i++;" becomes "i;" and does not.
        if (line.replaceAll("\\+", "").replaceAll("-", "").trim().length() == 0)
        {
            return true; // a string possui apenas espaços em branco
        }
        return false;
    }

    /**
     * Verificar se existe o padrão de comentários
     * @param line
     * @return
     */
    private static boolean isComment(String line)
    {
        // verifica o padrão de comentários
        Pattern pattern = Pattern.compile("^(\\*.+)");
        Matcher matcher = pattern.matcher(line.replaceAll("\\+", "")
                .replaceAll("-", "").trim());
        boolean result = matcher.find();
        if (result)
        {
            return true;
        }
        else
        {
            pattern = Pattern.compile("^(//*.+)");
            matcher = pattern.matcher(line.replaceAll("\\+", "")
                    .replaceAll("-", "").trim());
            result = matcher.find();
            if (result)
            {
                return true;
            }
            else
            {
                pattern = Pattern.compile("^(//.+)");
                matcher = pattern.matcher(line.replaceAll("\\+", "")
                        .replaceAll("-", "").trim());
                result = matcher.find();
                if (result)
                {
                    return true;
                }
                else
                {
                    pattern = Pattern.compile("(.+\\*/)$");
                    matcher = pattern.matcher(line.replaceAll("\\+", "")
                            .replaceAll("-", "").trim());
                    result = matcher.find();
                    if (result)
                        return true;
                    else if (line.replaceAll("\\+", "").replaceAll("-", "")
                            .trim().equals("*"))
                        return true;
                    else if (line.replaceAll("\\+", "").replaceAll("-", "")
                            .trim().equals("//"))
                        return true;
                }
            }
        }
        return false;
    }
}
