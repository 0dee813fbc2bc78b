/*
 * Mines a Subversion repository for changes in method-level cyclomatic complexity in Java files.
 * performSetup takes the SVN connector, two Hibernate DAOs and the path parameters, so it has to
 * run before performMining. performMining reads the period and ignore list from the configuration.
 * It turns the log entries into persisted Commit objects, each with one CommitArchive per added or
 * modified .java file. For each archive it compares the file's methods at that revision with the
 * prior revision and persists a CodeComplexity record for each new or changed method.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.CodeComplexityDAO;
import br.ufrn.backhoe.persistence.CommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ComplexCodeConstants;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.model.Archive;
import br.ufrn.backhoe.repminer.model.CodeComplexity;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.CommitArchive;
import br.ufrn.backhoe.repminer.model.Path;
import br.ufrn.backhoe.repminer.wrappers.ClassWrapper;
import br.ufrn.backhoe.repminer.wrappers.MethodWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNFileRevision;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc2.SvnLog;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnRevisionRange;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class ComplexCodeMiner extends Miner{

	private static final Logger logger = Logger.getLogger(ComplexCodeMiner.class);

	private ConfigurationMining config;
	private SubversionConnector connector;
	/**
	 * Raw repository handle, used for the latest revision number, file histories and file
	 * contents.
	 */
	private SVNRepository encapsulation;
	private CommitDAO commitDao;
	private CodeComplexityDAO codeComplexityDao;
	/**
	 * Path prefixes: a changed path that starts with any of them is skipped. The list is filled in
	 * performMining, not in setup.
	 */
	private List<String> ignorePaths;
	/**
	 * Substrings. When non-null, only log entries with at least one changed path containing one of
	 * them are kept.
	 */
	private List<String> pathsToFilter;
	/**
	 * Target paths handed to the SVN log query.
	 */
	private String[] paths;

	@Override
	public void validateParameter() throws Exception {

	}

	@SuppressWarnings("unchecked")
	@Override
	public void performSetup() throws Exception {
		// The SVN connector supplies the repository handle and also the authentication manager
		// that findCommits reuses for its log operation.
		connector = (SubversionConnector) connectors.get(ConnectorType.SVN);
		encapsulation = connector.getEncapsulation();
		commitDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getCommitDao();
		codeComplexityDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getCodeComplexityDAO();
		paths = (String[]) this.parameters.get(ComplexCodeConstants.PATHS);
		pathsToFilter = (List<String>) this.parameters.get(ComplexCodeConstants.PATHS_TO_FILTER);
	}

	@Override
	public void performMining() throws Exception {
		// ignorePaths has to be set before findCommits runs, because ignorePath loops over it for
		// every changed path.
		this.config = (ConfigurationMining) this.parameters.get(MinerType.CONFIGURATION);
		Date startDate = this.config.getStartDate();
		Date endDate = this.config.getEndDate();
		ignorePaths = config.getIgnorePaths();
		ArrayList<Commit> commits = findCommits(startDate, endDate);
		calculateCodeComplexity(commits);
	}
	
	/**
	 * The log covers the configured period, limited to the target paths; without a start date it
	 * starts at revision 0, and without an end date it ends at the latest revision. All persists
	 * share one transaction. It is committed after the factory is disposed, so entries stored
	 * before an SVNException are still written.
	 */
	private ArrayList<Commit> findCommits(Date dataInicio, Date dataFim) {
		logger.info("Fetching commits... ");
		ArrayList<Commit> commits = new ArrayList<Commit>();
		SvnOperationFactory svnOperationFactory = new SvnOperationFactory();
		svnOperationFactory.setAuthenticationManager(connector.getEncapsulation().getAuthenticationManager());
		Transaction tx = commitDao.beginTransaction();
		ArrayList<SVNLogEntry> svnLogEntries = new ArrayList<SVNLogEntry>();
		try {
			final SvnLog log = svnOperationFactory.createLog();
			log.addTarget(SvnTarget.fromURL(SVNURL.parseURIEncoded(connector.getRepoUrl())));
			log.setTargetPaths(paths);
			log.addRange(SvnRevisionRange.create(dataInicio == null ? SVNRevision.create(0) : SVNRevision.create(dataInicio),
					dataFim == null ? SVNRevision.create(encapsulation.getLatestRevision()) : SVNRevision.create(dataFim)));
			log.setDiscoverChangedPaths(true);
			log.setDepth(SVNDepth.INFINITY);
			log.setUseMergeHistory(true);
			log.run(svnLogEntries);

			if (pathsToFilter != null){
				// The loop walks a copy, so entries can be removed from svnLogEntries without
				// disturbing the iteration.
				ArrayList<SVNLogEntry> svnLogEntriesToFilter = new ArrayList<SVNLogEntry>();
				svnLogEntriesToFilter.addAll(svnLogEntries);
				outer:for(SVNLogEntry entry: svnLogEntriesToFilter){
					boolean pathFound = false;
					Collection<SVNLogEntryPath> paths = entry.getChangedPaths().values();
					for(SVNLogEntryPath path: paths){
						for(String pathToFilter: pathsToFilter){
							// pathFound accumulates over every filter and every path already seen
							// in this entry, so a single substring hit is enough to keep the
							// entry.
							pathFound |= path.getPath().contains(pathToFilter);
						}

						// a matching path keeps the entry; otherwise it is dropped
						if(pathFound){
							continue outer;
						}
					}
					svnLogEntries.remove(entry);
				}

			}

			logger.info("Conclu\u00eddo! " + svnLogEntries.size() + " commits encontrados!");

			for (SVNLogEntry svnLogEntry : svnLogEntries) {
				Commit commit = new Commit();
				commit.setAuthor(svnLogEntry.getAuthor());
				commit.setComment(svnLogEntry.getMessage());
				commit.setDate(svnLogEntry.getDate());
				commit.setRevision(svnLogEntry.getRevision());
				ArrayList<CommitArchive> archiveList = new ArrayList<CommitArchive>();
				Collection<SVNLogEntryPath> changedPaths = svnLogEntry.getChangedPaths().values();

				for(SVNLogEntryPath svnLogEntryPath: changedPaths){
					// Deleted paths ('D') are never turned into archives. Non-Java files and paths
					// under an ignored prefix are skipped as well.
					if (svnLogEntryPath.getType() != 'D') {
						if (!svnLogEntryPath.getPath().toLowerCase().endsWith(".java")){
							continue;
						}
						if (ignorePath(svnLogEntryPath.getPath())){
							continue;
						}
						// The same path is passed as the archive name, and that name is what later
						// code uses to fetch the file's history and contents.
						CommitArchive commitArchive = buildArchive(svnLogEntryPath.getPath(), svnLogEntryPath.getPath(), svnLogEntry.getRevision(), svnLogEntryPath.getType(), commit);
						archiveList.add(commitArchive);
					}
				}

				commit.setListOfArchives(archiveList);
				// Each commit is persisted and returned even if no archive survived the filters.
				commitDao.persist(commit);
				commits.add(commit);
			}
		} catch( SVNException e ) {
			e.printStackTrace();
		} finally {
			svnOperationFactory.dispose();
		}
		tx.commit();
		return commits;
	}

	/**
	 * The match is a plain prefix test. With the ignore path /trunk/test, both /trunk/test/A.java
	 * and /trunk/testing/B.java are skipped.
	 */
	private boolean ignorePath(String path) {
		for (String ignorePath: ignorePaths){
			if (path.startsWith(ignorePath)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Links one commit to one file through a single Path carrying the revision. The change type
	 * char, such as 'M', is stored as a one-character string.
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
	 * For every archive of every commit, fetches the file's history from revision 1 up to the
	 * archive's revision. With two or more history entries the revisions are compared. With one
	 * entry, or after a failed fetch, each method is recorded as going from 0 to its current
	 * complexity.
	 */
	private void calculateCodeComplexity(List<Commit> commits) {
		List<SVNFileRevision> revisions = new ArrayList<SVNFileRevision>();
		Transaction tx = codeComplexityDao.beginTransaction();
		// batchsize counts commits, not archives or persisted records.
		int batchsize = 500, batchcounter = 0, commitCounter = 1, commitArchiveCounter, enumClasses = 0;
		boolean revisionsExecuted;
		for(Commit commit: commits){
			logger.info("processing ["+commitCounter+"] commit(s) from ["+commits.size()+"] ");
			List<CommitArchive> commitArchives = commit.getListOfArchives();
			commitArchiveCounter = 1;
			for(CommitArchive commitArchive: commitArchives){

				logger.info("processing ["+commitArchiveCounter+"] commit archives(s) from ["+commitArchives.size()+"] ");

				logger.info("ARCHIVE: "+commitArchive.getArchive().getName());
				revisionsExecuted = false;

				// fetches the file revisions; on failure the file is measured alone
				while(!revisionsExecuted){
					try {
						logger.info("Buscando revis\u00f5es (Rev: "+commitArchive.getRevision()+")... ");
						encapsulation.getFileRevisions(commitArchive.getArchive().getName(), revisions, 1, commitArchive.getRevision());
						logger.info(revisions.size()+" revisions not found!");
						revisionsExecuted = true;
					} catch (SVNException svnException) {
						svnException.printStackTrace();
						revisions.clear();
						break;
					}
				}

				if(revisions.size() > 1){
					calculateMetricsBetweenRevisions(commitArchive,revisions);
				}else{
					calculateMetricsInThisRevision(commitArchive);
				}
				// The list is shared across archives, so it must be emptied before the next
				// getFileRevisions call appends to it.
				revisions.clear();

				logger.info("====================================================================================");
				commitArchiveCounter++;
			}
			commitCounter++;

			// The transaction is committed and reopened every 500 commits, but only when there are
			// more than 500 in total. With 1200 commits it commits after the 500th and the 1000th,
			// and the final commit stores the rest.
			if ( ++batchcounter == batchsize && batchsize < commits.size()){
				tx.commit();
				tx = codeComplexityDao.beginTransaction();
				batchcounter = 0;
			}

		}
		logger.info("enum classes: "+enumClasses);
		tx.commit();
	}

	/**
	 * Fetches the file at the archive's revision and records each method as going from 0 to its
	 * current complexity, with no previous revision set. An exception is printed and stops the
	 * remaining methods of this file, but records already persisted stay in the open transaction.
	 */
	@SuppressWarnings("unchecked")
	private void calculateMetricsInThisRevision(CommitArchive ca) {
		logger.info("Calculando m\u00e9trica (Curr. Rev: " + ca.getRevision() + ")... ");
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			encapsulation.getFile(ca.getArchive().getName(), ca.getRevision(), new SVNProperties(), output);
			ClassWrapper classWrapper = new ClassWrapper(new ByteArrayInputStream(output.toByteArray()));
			ArrayList<MethodWrapper> methods = (ArrayList<MethodWrapper>) classWrapper.getMethods();

			for (MethodWrapper method : methods) {
				CodeComplexity cc = new CodeComplexity();
				cc.setCommitArchive(ca);
				cc.setChangeCyclomaticComplexity(0, method.getCyclomaticComplexity());
				cc.setCurrentRevision(ca.getRevision());
				cc.setMethodSignature(method.getName());
				codeComplexityDao.persist(cc);
			}
			logger.info("Ok!");
		} catch (SVNException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The current version is the history entry whose number equals the archive's revision, and the
	 * previous one is the second-to-last history entry. Both versions are downloaded and parsed
	 * before any method is compared.
	 */
	@SuppressWarnings("unchecked")
	private void calculateMetricsBetweenRevisions(CommitArchive ca, List<SVNFileRevision> revisions) {

		SVNFileRevision currentRevision = getCurrentRevision(revisions, ca.getRevision());
		SVNFileRevision previousRevision = getPreviousRevision(revisions);

		logger.info("Calculating the metric (Prev. Rev: " + previousRevision.getRevision() + "; Curr. Rev: "+currentRevision.getRevision()+")... ");

		try {
			ByteArrayOutputStream previousRevisionOutput = new ByteArrayOutputStream();
			encapsulation.getFile(previousRevision.getPath(), previousRevision.getRevision(), new SVNProperties(), previousRevisionOutput);
			ClassWrapper previousClass = new ClassWrapper(new ByteArrayInputStream(previousRevisionOutput.toByteArray()));
			ArrayList<MethodWrapper> previousMethods = (ArrayList<MethodWrapper>) previousClass.getMethods();

			ByteArrayOutputStream currentRevisionOutput = new ByteArrayOutputStream();
			encapsulation.getFile(currentRevision.getPath(), currentRevision.getRevision(), new SVNProperties(), currentRevisionOutput);
			ClassWrapper currentClass = new ClassWrapper(new ByteArrayInputStream(currentRevisionOutput.toByteArray()));
			ArrayList<MethodWrapper> currentMethods = (ArrayList<MethodWrapper>) currentClass.getMethods();

			MethodWrapper previousMethod, currentMethod;
			// Methods are matched by name. A method missing from the previous version is stored as
			// 0 to current. A changed complexity is stored as previous to current, and an
			// unchanged one gets no record. Methods found only in the previous version produce
			// nothing.
			for (Iterator<MethodWrapper> iterator = currentMethods.iterator(); iterator.hasNext();) {
				CodeComplexity cc = new CodeComplexity();
				cc.setCommitArchive(ca);
				currentMethod = iterator.next();

				cc.setCurrentRevision(currentRevision.getRevision());
				cc.setMethodSignature(currentMethod.getName());
				cc.setPreviousRevision(previousRevision.getRevision());

				previousMethod = getPreviousMethod(previousMethods, currentMethod);

				if (previousMethod == null) {
					cc.setChangeCyclomaticComplexity(0, currentMethod.getCyclomaticComplexity());
					codeComplexityDao.persist(cc);
					continue;
				}
				if (previousMethod.getCyclomaticComplexity() != currentMethod.getCyclomaticComplexity()) {
					cc.setChangeCyclomaticComplexity(previousMethod.getCyclomaticComplexity(), currentMethod.getCyclomaticComplexity());
					codeComplexityDao.persist(cc);
				}
			}
			logger.info("Ok!");
		}catch(SVNException svnException){
			svnException.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first entry with exactly this revision number, or null when no entry matches.
	 */
	private SVNFileRevision getCurrentRevision(List<SVNFileRevision> revisions, long revision) {
		for (Iterator<SVNFileRevision> iterator = revisions.iterator(); iterator.hasNext();) {
			SVNFileRevision svnFileRevision =  iterator.next();
			if(svnFileRevision.getRevision() == revision){
				return svnFileRevision;
			}
		}
		return null;
	}

	/**
	 * For a history of revisions 3, 7 and 12 this returns 7. A one-entry list returns that single
	 * entry.
	 */
	private SVNFileRevision getPreviousRevision(List<SVNFileRevision> revisions) {
		SVNFileRevision svnFileRevision;
		if (revisions.size() > 1){
			svnFileRevision = revisions.get(revisions.size() - 2);
		}else{
			svnFileRevision = revisions.get(0);
		}
		return svnFileRevision;
	}

	/**
	 * Returns the first previous method with the same name, so overloads sharing a name all match
	 * the first one found. Null means the method is new.
	 */
	private MethodWrapper getPreviousMethod(List<MethodWrapper> previousMethods, MethodWrapper currentMethod) {
		for (Iterator<MethodWrapper> iterator = previousMethods.iterator(); iterator.hasNext();) {
			MethodWrapper previousMethod =  iterator.next();
			if(currentMethod.getName().equals(previousMethod.getName())){
				return previousMethod;
			}
		}
		return null;
	}

}
