/*
 * Mines a Subversion repository for commits that fix defects and for the earlier lines those fixes
 * touched. performSetup reads the whole log once and builds one CommitArchive per changed path per
 * revision. It persists those archives, then builds a Commit for each log entry and links its
 * archives to it, all inside one transaction. performMining reads the stored commits and keeps
 * those whose message passes two filters. For every archive of those commits it diffs a fixing
 * branch against an earlier branch chosen from merge info, parses the output into Diff and
 * DiffChild records, and annotates the earlier side. The matching Blame lines are refined and
 * persisted.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateBlameDAO;
import br.ufrn.backhoe.persistence.HibernateCQRequisitionDAO;
import br.ufrn.backhoe.persistence.HibernateCommitArchiveDAO;
import br.ufrn.backhoe.persistence.HibernateCommitDAO;
import br.ufrn.backhoe.persistence.HibernateDiffChildDAO;
import br.ufrn.backhoe.persistence.HibernateDiffDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.Archive;
import br.ufrn.backhoe.repminer.model.Blame;
import br.ufrn.backhoe.repminer.model.CQRequisition;
import br.ufrn.backhoe.repminer.model.Commit;
import br.ufrn.backhoe.repminer.model.CommitArchive;
import br.ufrn.backhoe.repminer.model.Diff;
import br.ufrn.backhoe.repminer.model.DiffChild;
import br.ufrn.backhoe.repminer.model.Path;
import br.ufrn.backhoe.repminer.utils.BlameHandler;
import br.ufrn.backhoe.repminer.utils.PathRevisionPairComparator;
import br.ufrn.backhoe.repminer.utils.StringUtils;
import br.ufrn.backhoe.repminer.wrappers.PathRevisionPair;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNMergeInfo;
import org.tmatesoft.svn.core.SVNMergeInfoInheritance;
import org.tmatesoft.svn.core.SVNMergeRange;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNEncodingUtil;
import org.tmatesoft.svn.core.internal.wc2.ng.SvnDiffGenerator;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.ISVNOptions;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNLogClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;
import org.tmatesoft.svn.core.wc2.SvnDiff;
import org.tmatesoft.svn.core.wc2.SvnOperationFactory;
import org.tmatesoft.svn.core.wc2.SvnTarget;

public class BuggyCommitFotonMiner extends BuggyCommitMiner  {
	
	private final Logger logger = Logger.getLogger(BuggyCommitFotonMiner.class);

	/**
	 * Base URL that root-relative archive and merge-source paths are appended to for every remote
	 * diff and annotate call. performSetup uses the "host" parameter as is, while performMining
	 * strips a path segment first.
	 */
	private String repoUrl;

	private SubversionConnector connector;

	private SVNClientManager clientManager;

	/**
	 * Repository handle taken from the SVN connector, used for the log and for merge info; its
	 * authentication manager is shared with clientManager.
	 */
	private SVNRepository encapsulation;

	/**
	 * Assigned in performSetup and reassigned in analyseBlames; buildCommits reads through it, so
	 * it must already be set when buildCommits runs.
	 */
	private HibernateCommitArchiveDAO archiveDao;

	private HibernateCommitDAO commitDao;
	
	private HibernateDiffChildDAO diffChildDao; 
	
	private HibernateDiffDAO diffDao; 
	
	private HibernateBlameDAO blameDao; 
	
	/**
	 * Field initializers run in textual order, so this factory must stay declared above
	 * requisitionDao, which is initialized from it.
	 */
	private HibernateFactoryDAO factoryDAO  = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
	
	private HibernateCQRequisitionDAO requisitionDao = factoryDAO.getCQRequisitionDao();
	

	@Override
	public void performSetup() {
		// Any SVNException is logged and rethrown unchecked, so a failed log read aborts setup
		// before anything is committed.
		try {
			connector = (SubversionConnector) connectors
					.get(ConnectorType.SVN);
			repoUrl = (String) parameters.get("host");

			encapsulation = connector.getEncapsulation();

			// The boolean asks for read-only default options; clientManager is only used for
			// annotate calls.
			ISVNOptions options = SVNWCUtil.createDefaultOptions(true);
			clientManager = SVNClientManager.newInstance(options,
					encapsulation.getAuthenticationManager());

			// Passing true for changedPath is what fills getChangedPaths, which buildArchives
			// relies on. The range 1 to -1 asks for the whole history up to HEAD, without
			// revision 0, which has no log message.
			Collection svnLogs = encapsulation.log(new String[] { "" }, null, 1,
					-1, true, true);

			// Archives must be persisted before buildCommits runs, because buildCommits loads them
			// back by revision within the same open transaction.
			List<CommitArchive> cArchives = buildArchives(svnLogs);

			archiveDao = ((HibernateFactoryDAO) FactoryDAO.getFactoryDAO(
					DAOType.HIBERNATE)).getCommitArchiveDao();
			Transaction tx = archiveDao.beginTransaction();

			Iterator<CommitArchive> it = cArchives.iterator();
			while (it.hasNext()) {
				CommitArchive cArchive = it.next();
				archiveDao.persist(cArchive);
			}
			commitDao = factoryDAO.getCommitDao();
			buildCommits(svnLogs);

			commitDao.commit(tx);

		} catch (SVNException svne) {
			logger.error(svne.getMessage());
			svne.printStackTrace();
			throw new RuntimeException(svne);
		}	

	}


	@Override
	public void performMining() {
		connector = (SubversionConnector) connectors.get(ConnectorType.SVN);
		// Removing this segment turns the host into the base that the root-relative paths from
		// merge info and archive names are appended to.
		repoUrl = ((String) parameters.get("host")).replace("/kaniniproject", "");
		encapsulation = connector.getEncapsulation();
		clientManager = SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true),
				encapsulation.getAuthenticationManager());
		commitDao = factoryDAO.getCommitDao();
		// One transaction covers every Diff and Blame written while mining; it is committed only
		// if doDiffs returns without throwing.
		Transaction tx = commitDao.beginTransaction();
		
		List<Commit> commits = commitDao.getAllCommits();
		
		List<Commit> fixingCommits = findFixingCommits(commits);
		// The client manager is disposed even when doDiffs throws, because annotate calls in
		// doBlame and analyseBlames hold connections through it.
		try {
			doDiffs(fixingCommits);
		} finally {
			clientManager.dispose();
		}
		
		commitDao.commit(tx);
		
		
	}

	/**
	 * A commit is kept only when both checks accept its message. The first is a cheap text test,
	 * and only commits that pass it reach isAFix, which may query stored requisitions.
	 */
	private List<Commit> findFixingCommits(List<Commit> commits) {
		List<Commit> fixingCommits = new ArrayList<Commit>();
		
		for (Commit commit : commits) {
			
			if (isClearQuestRequisition(commit.getComment())) {
				if (isAFix(commit.getComment())) {
					fixingCommits.add(commit);
				}
			}
		}

		return fixingCommits;

	}

	/**
	 * Each archive of each fixing commit is diffed on its own; doDiff catches SVN and I/O failures
	 * itself, so one failing archive does not stop the rest.
	 */
	private void doDiffs(List<Commit> fixingCommits) {
		
		for (Commit commit : fixingCommits) {

			List<CommitArchive> cArchives = commit.getListOfArchives();

			for (CommitArchive cArchive : cArchives) {

				doDiff(cArchive);
			}

		}

	}

	/**
	 * Reads merge info for the archive's path at its revision and turns every merge source into a
	 * path/revision pair. From the end of the sorted pairs it picks the last pair not on an
	 * excluded branch as the fixing side, and the next such pair before it as the earlier side. It
	 * then diffs the two URLs into memory, parses the output and blames the earlier side.
	 */
	private void doDiff(CommitArchive commitArchive) {
		
		SvnOperationFactory svnOperationFactory = new SvnOperationFactory();
		SvnDiffGenerator svnDiffGenerator = new SvnDiffGenerator();
		svnDiffGenerator.setBasePath(new File("")); 
		SvnDiff diff = svnOperationFactory.createDiff();
		
		
		String revisionPath = "";
		String beforePath = "";
		
		List<PathRevisionPair> pairs = new ArrayList<PathRevisionPair>();
		
		ByteArrayOutputStream content = new ByteArrayOutputStream();

		try {
			// NEAREST_ANCESTOR makes a path without its own merge info inherit that of its closest
			// parent; the final true also includes descendants' merge info.
			Map<String, SVNMergeInfo> mergeInfoMap = connector.getEncapsulation()
					.getMergeInfo(
							new String[]{commitArchive.getArchive().getName()},
							commitArchive.getRevision(), SVNMergeInfoInheritance.NEAREST_ANCESTOR, true);
			
			for (Entry<String, SVNMergeInfo> entry : mergeInfoMap.entrySet()) {
				
				SVNMergeInfo mergeInfo = entry.getValue();
				Map<String, SVNMergeRangeList> mergeListMap = mergeInfo.getMergeSourcesToMergeLists();
				
				for (Entry<String, SVNMergeRangeList> entry2 : mergeListMap.entrySet()) {

					SVNMergeRangeList mergeList = entry2.getValue();

					PathRevisionPair pair = new PathRevisionPair();
					pair.setPath(entry2.getKey());
					// A source other than the archive itself takes the end revision of the last
					// range in its list, e.g. ranges 10-20 and 30-45 give 45. The archive's own
					// path takes the commit revision.
					if (!pair.getPath().equals(commitArchive.getArchive().getName())) {
						for (SVNMergeRange range : mergeList.getRangesAsList()) {
							pair.setRevision(range.getEndRevision());
						}
					}else{
						pair.setRevision(commitArchive.getRevision());
					}

					pairs.add(pair);
					
				}
				
				// pairs is not cleared between merge-info entries, so each pass sorts and searches
				// every pair gathered so far. The selection reads from the end of the list, so it
				// depends on this comparator's order.
				Collections.sort(pairs, new PathRevisionPairComparator());
				
				int revisionDecrement = 1;
				int beforeRevisionDecrement = 2;
				
				
				
				// skip integration branches (HML, TST, PRD, _int, trunk) to find the fixing branch
				PathRevisionPair revisionBranchPair = null;
				revisionBranchPair = pairs.get(pairs.size() -  revisionDecrement);
				while(revisionBranchPair.getPath().contains("HML") || 
						revisionBranchPair.getPath().contains("TST") ||
						revisionBranchPair.getPath().contains("PRD") ||
						revisionBranchPair.getPath().contains("_int") ||
						revisionBranchPair.getPath().contains("trunk")){
					revisionDecrement++;
					if (revisionDecrement > pairs.size())
						break;
					revisionBranchPair = pairs.get(pairs.size() -  revisionDecrement);
				}
				// Here the fixing pair may not be the first element, since no earlier pair would
				// remain for the before side. With 3 pairs whose last two are excluded,
				// revisionDecrement reaches 3, equal to the size, and the entry is skipped.
				if (revisionDecrement >= pairs.size())
					continue;
				
				// The search for the earlier side starts one position before the chosen fixing
				// pair.
				beforeRevisionDecrement = revisionDecrement + 1;
				
				PathRevisionPair beforeRevisionBranchPair = null;
				beforeRevisionBranchPair = pairs.get(pairs.size() -  beforeRevisionDecrement);
				while(beforeRevisionBranchPair.getPath().contains("HML") || 
						beforeRevisionBranchPair.getPath().contains("TST") ||
						beforeRevisionBranchPair.getPath().contains("PRD") ||
						beforeRevisionBranchPair.getPath().contains("_int") ||
						beforeRevisionBranchPair.getPath().contains("trunk")){
					beforeRevisionDecrement++;
					if (beforeRevisionDecrement > pairs.size())
						break;
					beforeRevisionBranchPair = pairs.get(pairs.size() -  beforeRevisionDecrement);
				}
				// If every earlier pair is excluded, the counter ends at size + 1 and the entry is
				// skipped without a diff.
				if (beforeRevisionDecrement > pairs.size())
					continue;
				
				SVNRevision svnRevision = SVNRevision.create(revisionBranchPair.getRevision());
				SVNRevision svnBeforeRevision = SVNRevision.create(beforeRevisionBranchPair.getRevision());
				
				SVNURL urlPath = SVNURL.parseURIEncoded(SVNEncodingUtil.uriDecode(this.repoUrl + revisionBranchPair.getPath()));
				SVNURL urlPathBefore = SVNURL.parseURIEncoded(SVNEncodingUtil.uriDecode(this.repoUrl + beforeRevisionBranchPair.getPath()));
				
				// The earlier branch is the first source and the fixing branch the second, so
				// lines marked as additions are those present at the fixing revision.
				diff.setSources(SvnTarget.fromURL(urlPathBefore, svnBeforeRevision), SvnTarget.fromURL(urlPath, svnRevision));			
				
				diff.setDiffGenerator(svnDiffGenerator);
				diff.setOutput(content);

				diff.run();

				// A null result means parsing or persisting failed, and then no blame is attempted
				// for this pair.
				Diff diffContent = handleDiffContent(content, commitArchive, revisionBranchPair, beforeRevisionBranchPair);
				
				if (diffContent != null)
					doBlame(beforeRevisionBranchPair, diffContent, commitArchive.getArchive().getName());
				
				System.out.println("AQUI");
				
			}
		} catch (SVNException svne) {
			svne.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			svnOperationFactory.dispose();
		}
		
	}

	/**
	 * Splits the in-memory diff output into one DiffChild per header line and sorts the lines
	 * after each header into additions, removals, or context. lineJustBefore keeps the last
	 * context line seen before a change. After "a", "+b", "+c", the child records "a", because
	 * lineJustBefore is cleared after "+b" and the next context line sets it again.
	 */
	private Diff handleDiffContent(ByteArrayOutputStream content, CommitArchive commitArchive, PathRevisionPair revisionBranchPair, PathRevisionPair beforeRevisionBranchPair) {
		
		// The whole buffer is copied and decoded with the platform default charset.
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(content.toByteArray());
		InputStreamReader isr = new InputStreamReader(byteArrayInputStream);
		BufferedReader br1 = new BufferedReader(isr);

		String line = "";
		String lineJustBefore = "";
		boolean found = false;

		Diff diff = buildDiff(commitArchive, revisionBranchPair, beforeRevisionBranchPair);
		
		DiffChild child = null;

		try {
			
			// Lines read before the first diff-child header are ignored. Each header starts a new
			// child, which takes the lines up to the next header.
			while (br1.ready()) {

				line = br1.readLine();
				
				if (StringUtils.isDiffChild(line)) {
					found = true;
					child = buildDiffChild(line, diff);
					diff.getChildren().add(child);
					
				} else if (found) {
					if (StringUtils.countSingleAction(line).equals("addition")) {
						child.getAdditions().add(line);
						// Only the first change after a context line sets it; later changes in the
						// same run find it null and leave the child's value alone.
						if (lineJustBefore != null) {
							child.setLineJustBefore(lineJustBefore);
						}
						lineJustBefore = null;

					} else {
						if (StringUtils.countSingleAction(line).equals(
								"removal")) {
							child.getRemovals().add(line);
							if (lineJustBefore != null) {
								child.setLineJustBefore(lineJustBefore);
							}
							lineJustBefore = null;

						} else {
							lineJustBefore = line;
						}
					}
				}
				
			}
			
			// The Diff is persisted only after the whole output has been parsed, so a read failure
			// leaves nothing half-written.
			diffDao = factoryDAO.getDiffDao();
			diffDao.persist(diff);	
			
		} catch (IOException ioe) {
			// Any failure, including one while persisting, yields null, which makes doDiff skip
			// the blame for this pair.
			ioe.printStackTrace();
			return null;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return diff;

	}

	/**
	 * Annotates the earlier-side file over revisions 0 to the pair's revision, so each Blame gives
	 * the last change to its line up to that point. It keeps the lines the diff touched, refines
	 * them against the trunk archive named by trunkPath, and persists what remains.
	 */
	@SuppressWarnings("deprecation")
	public void doBlame(PathRevisionPair pair, Diff diff, String trunkPath) throws SVNException, IOException {

		SVNLogClient logClient = clientManager.getLogClient();

		SVNRevision svnRevision = SVNRevision.create(pair.getRevision());

		SVNURL pathURL = SVNURL.parseURIEncoded(SVNEncodingUtil.uriDecode(this.repoUrl + pair.getPath()));

		BlameHandler blameHandler = new BlameHandler();

		// The same revision serves as peg and end revision, so the file is annotated exactly as it
		// stood on the earlier branch.
		logClient.doAnnotate(pathURL, svnRevision, SVNRevision.create(0),
				svnRevision, blameHandler);

		List<Blame> blames = blameHandler.getBlameList();
		
		List<Blame> blamesToAnalyse = findBlamesToAnalyse(diff, blames);
		
		List<Blame> blamesToBlame = analyseBlames(blamesToAnalyse, trunkPath);
		
		blameDao =factoryDAO.getBlameDao();
		
		for (Blame blameToBlame : blamesToBlame) {
			blameDao.persist(blameToBlame);
		}

	}

	/**
	 * A child with only additions selects every blame line whose text equals the context line
	 * before them (first '+' stripped, trimmed), at any line number. A child with removals matches
	 * text and line number instead.
	 */
	private List<Blame> findBlamesToAnalyse(Diff diff, List<Blame> blames) {
		List<Blame> blamesToAnalyse = new ArrayList<Blame>();
		
		for(DiffChild child : diff.getChildren()){
		
			if (child.getAdditions().size() > 0 && child.getRemovals().isEmpty()){
				for (Blame blame : blames){
					// The '+' must be escaped because replaceFirst takes a regular expression; the
					// '-' below needs no escape.
					if (child.getLineJustBefore().replaceFirst("\\+", "").trim().equals(blame.getLine().trim())){
						blamesToAnalyse.add(blame);
					}
				}
				
			}else if (!child.getRemovals().isEmpty()){
				// The removals run on from the child's line of remove, one line each.
				long lineOfRemoval = child.getLineOfRemove();
				for (String removal : child.getRemovals()){
					for (Blame blame : blames){
						// A removed line must match both the text, with the first '-' stripped and
						// trimmed, and the removal's line number. Identical text on other lines is
						// therefore not picked up.
						if (removal.replaceFirst("-", "").trim().equals(blame.getLine().trim()) &&
								lineOfRemoval == blame.getLineNumber())
							blamesToAnalyse.add(blame);
					}
					lineOfRemoval++;
				}
			}
						
		}	
		return blamesToAnalyse;
	}

	/**
	 * For each candidate blame it finds the stored archive changed at the blame's revision whose
	 * name equals trunkPath. Without one, the blame is kept as is. Otherwise it gathers
	 * merge-source pairs at that revision and re-annotates trunkPath there to find lines with
	 * equal text and revision. It then annotates the last non-excluded merge source and keeps that
	 * source's lines that match one of them by text and line number.
	 */
	private List<Blame> analyseBlames(List<Blame> blamesToAnalyse, String trunkPath) throws SVNException, IOException {
		
		SVNLogClient logClient = clientManager.getLogClient();
		List<PathRevisionPair> pairs = new ArrayList<PathRevisionPair>();
		List<Blame> blamesToBlame = new ArrayList<Blame>();
		
		CommitArchive commitArchive = null;
		
		for (Blame blame : blamesToAnalyse){			
			long revision = blame.getRevision();
			
			// Reset per blame so that state from the previous candidate never leaks into this one.
			commitArchive = null;
			pairs.clear();
			archiveDao = factoryDAO.getCommitArchiveDao();
			
			List<CommitArchive> commitArchives = archiveDao.loadArchiveByRevision(revision);
			
			for (CommitArchive cArchive : commitArchives){
				String path = cArchive.getArchive().getName();
				// If several archives of the revision carry the trunk name, the last one in the
				// list is used.
				if (path.equals(trunkPath)){
					commitArchive = cArchive;
				}
			}
			
			if (commitArchive != null){
				Map<String, SVNMergeInfo> mergeInfoMap = connector.getEncapsulation()
						.getMergeInfo(
								new String[]{commitArchive.getArchive().getName()},
								commitArchive.getRevision(), SVNMergeInfoInheritance.NEAREST_ANCESTOR, true);
				
				for (Entry<String, SVNMergeInfo> entry : mergeInfoMap.entrySet()) {
					
					SVNMergeInfo mergeInfo = entry.getValue();
					Map<String, SVNMergeRangeList> mergeListMap = mergeInfo.getMergeSourcesToMergeLists();
					
					for (Entry<String, SVNMergeRangeList> entry2 : mergeListMap.entrySet()) {

						SVNMergeRangeList mergeList = entry2.getValue();

						PathRevisionPair pair = new PathRevisionPair();
						pair.setPath(entry2.getKey());
						if (!pair.getPath().equals(commitArchive.getArchive().getName())) {
							for (SVNMergeRange range : mergeList.getRangesAsList()) {
								pair.setRevision(range.getEndRevision());
							}
						}else{
							pair.setRevision(commitArchive.getRevision());
						}

						pairs.add(pair);
						
					}
				}
				
				SVNRevision recalcRevision = SVNRevision.create(revision);
				
				SVNURL recalcURL = SVNURL.parseURIEncoded(SVNEncodingUtil.uriDecode(this.repoUrl + commitArchive.getArchive().getName()));
				
				BlameHandler currentBlameHandler = new BlameHandler();
				
				logClient.doAnnotate(recalcURL, recalcRevision, SVNRevision.create(0),
						recalcRevision, currentBlameHandler);

				List<Blame> blamesRecalculated = currentBlameHandler.getBlameList();
				
				List<Blame> blamesToCompare = new ArrayList<Blame>();
				for(Blame b : blamesRecalculated){
					// This comparison uses the exact, untrimmed text, unlike the trimmed matching
					// in findBlamesToAnalyse.
					if(b.getLine().equals(blame.getLine()) && b.getRevision() == blame.getRevision())
						blamesToCompare.add(b);
				}
				
							
				
				Collections.sort(pairs, new PathRevisionPairComparator());
				
				int revisionDecrement = 1;
				
				
				
				PathRevisionPair pairToBlame = null;
				// Without merge sources there is no branch to trace into, so the trunk blame
				// itself is kept.
				if (pairs.isEmpty()){
					blamesToBlame.add(blame);
					continue;
				}
				pairToBlame = pairs.get(pairs.size() -  revisionDecrement);
				while(pairToBlame.getPath().contains("HML") || 
							pairToBlame.getPath().contains("TST") ||
							pairToBlame.getPath().contains("PRD") ||
							pairToBlame.getPath().contains("_int") ||
							pairToBlame.getPath().contains("trunk")){
					revisionDecrement++;
					if (revisionDecrement > pairs.size())
						break;
					pairToBlame = pairs.get(pairs.size() -  revisionDecrement);
				}
				// Unlike doDiff, the first sorted pair may be chosen here; the original blame is
				// kept only when every pair is excluded.
				if (revisionDecrement > pairs.size()){
					blamesToBlame.add(blame);
					continue;
				}
				
				SVNRevision svnRevision = SVNRevision.create(pairToBlame.getRevision());
				
				SVNURL pathURL = SVNURL.parseURIEncoded(SVNEncodingUtil.uriDecode(this.repoUrl + pairToBlame.getPath()));
				
				BlameHandler blameHandler = new BlameHandler();
				
				logClient.doAnnotate(pathURL, svnRevision, SVNRevision.create(0),
						svnRevision, blameHandler);

				List<Blame> blames = blameHandler.getBlameList();
				
				for(Blame blameToBlame : blames){
					
					for(Blame blameToCompare : blamesToCompare){
						if(blameToCompare.getLine().equals(blameToBlame.getLine()) && blameToCompare.getLineNumber() == blameToBlame.getLineNumber())
							blamesToBlame.add(blameToBlame);
					}
					
				}
				
				
				
			}else{
				blamesToBlame.add(blame);
			}
			
			
		}
		return blamesToBlame;
	}

	/**
	 * Records which archive was diffed and the two revisions compared; handleDiffContent adds the
	 * children afterwards.
	 */
	private Diff buildDiff(CommitArchive commitArchive,
			PathRevisionPair revisionBranchPair,
			PathRevisionPair beforeRevisionBranchPair) {
		
		Diff diff = new Diff();
		
		
		diff.setCommitArchive(commitArchive);
		diff.setBeforeRevision(beforeRevisionBranchPair.getRevision());
		diff.setFixingRevision(revisionBranchPair.getRevision());
		
		return diff;
	}

	/**
	 * The raw header line is stored, and the child points back to its Diff; the caller adds it to
	 * the Diff's list, so both directions are set.
	 */
	private DiffChild buildDiffChild(String line, Diff diff) {
	
		DiffChild child = new DiffChild();
		child.setHeader(line); 
		
		child.setDiff(diff);
		
		return child;
	}

	/**
	 * Loose pre-filter: true when the message contains any of the listed spellings, "FOTON" or
	 * "BSA", and otherwise true when it contains any digit. "release 2" passes through the digit
	 * test, while "refactor" fails.
	 */
	private boolean isClearQuestRequisition(String comment) {
		if (comment.contains("correï¿½ï¿½o")){
			return true;
		}
		else if (comment.contains("correï¿½ï¿½es")){
			return true;
		}
		else if (comment.contains("Correï¿½ï¿½o")){
			return true;
		}
		else if (comment.contains("Correï¿½ï¿½es")){
			return true;
		}
		else if (comment.contains("corrigida")){
			return true;
		}
		else if (comment.contains("corrigidas")){
			return true;
		}
		else if (comment.contains("Corrigida")){
			return true;
		}
		else if (comment.contains("Corrigidas")){
			return true;
		}
		else if (comment.contains("FOTON")){
			return true;
		}
		else if (comment.contains("BSA")){
			return true;
		}
		else{
			Pattern pattern = Pattern.compile("\\d");
			Matcher matcher = pattern.matcher(comment);			
			boolean result = matcher.find();
			return result;
		}
		
	}

	/**
	 * True when the message contains one of the listed spellings. Otherwise it extracts
	 * requisition ids and checks their stored type against the three listed values. "FOTON" plus
	 * eight digits is tried first, then "BSA" plus eight digits, and only if neither is found, any
	 * run of three or more digits. "fix 12 and 345" looks up only "345", since "12" is too short.
	 */
	private boolean isAFix(String comment) {
		
		String content = "";
		CQRequisition requisition = null;
		List<String> numberOcurrences = new ArrayList<String>();  
		List<String> fotonOcurrences = new ArrayList<String>();
		List<String> bsaOcurrences = new ArrayList<String>();
		boolean foton = false;
		boolean bsa = false;
		boolean numero = false;
		boolean correcao = false;
		
		if (comment.contains("correï¿½ï¿½o")){
			correcao = true;
		}
		 if (comment.contains("correï¿½ï¿½es")){
			correcao = true;
		}
		 if (comment.contains("Correï¿½ï¿½o")){
			correcao = true;
		}
		 if (comment.contains("Correï¿½ï¿½es")){
			correcao = true;
		}
		 if (comment.contains("corrigida")){
			correcao = true;
		}
		 if (comment.contains("corrigidas")){
			correcao = true;
		}
		 if (comment.contains("Corrigida")){
			correcao = true;
		}
		 if (comment.contains("Corrigidas")){
			correcao = true;
		}
		
		// Requisition lookups happen only when no spelling matched, and every found id is checked;
		// matching stops at none of them.
		if (!correcao){
			Pattern pattern = Pattern.compile("FOTON\\d\\d\\d\\d\\d\\d\\d\\d");
			Matcher matcher = pattern.matcher(comment);		
			while(matcher.find()){
				fotonOcurrences.add(matcher.group());
				foton = true;
			}
			
			if(!foton){			
				pattern = Pattern.compile("BSA\\d\\d\\d\\d\\d\\d\\d\\d");
				matcher = pattern.matcher(comment);		
				while(matcher.find()){
					bsaOcurrences.add(matcher.group());
					bsa = true;
				}
			}		
			
			if(!foton && !bsa){
				pattern = Pattern.compile("\\d\\d\\d+");
				matcher = pattern.matcher(comment);		
				
				while(matcher.find()){
					numberOcurrences.add(matcher.group());
					numero = true;
				}
			}		
						
			if(foton){
				for(String ocurrence : fotonOcurrences){
					CQRequisition cq = requisitionDao.loadByHeader(ocurrence);			
					if(cq != null){
						if(cq.getType().equals("Produï¿½ï¿½o") || cq.getType().equals("Homologaï¿½ï¿½o") || cq.getType().equals("Teste")){
							correcao = true;
						}
					}
				}
				
			}	
			if(bsa){
				for(String ocurrence : bsaOcurrences){
					CQRequisition cq = requisitionDao.loadByHeader(ocurrence);			
					if(cq != null){
						if(cq.getType().equals("Produï¿½ï¿½o") || cq.getType().equals("Homologaï¿½ï¿½o") || cq.getType().equals("Teste")){
							correcao = true;
						}
					}
				}
				
			}	
			if(numero){
				for(String ocurrence : numberOcurrences){
					List<CQRequisition> requisitions = requisitionDao.loadByHeaderNumber(ocurrence);
					// A bare number counts only when it identifies exactly one requisition; no
					// match or several matches leave the result unchanged.
					if(requisitions.size() == 1){
						CQRequisition cq = requisitions.get(0);
						if(cq.getType().equals("Produï¿½ï¿½o") || cq.getType().equals("Homologaï¿½ï¿½o") || cq.getType().equals("Teste")){
							correcao = true;
						}
					}
					
				}
				
			}	
		}
		
		
		return correcao;
		
		
	}
	
	/**
	 * For each log entry, loads the archives stored for its revision, persists a new Commit that
	 * holds them, and then points each archive back at that commit. The Commit is persisted before
	 * the archives are updated to reference it.
	 */
	private void buildCommits(Collection svnLogs) {

		Iterator<SVNLogEntry> it = svnLogs.iterator();

		while (it.hasNext()) {
			SVNLogEntry entry = it.next();

			// TODO melhorar recuperação das entidades e
			// relacionamento entre elas
			List<CommitArchive> cArchives = archiveDao.loadArchiveByRevision(entry
					.getRevision());

			Commit commit = buildCommit(cArchives, entry);
			commitDao = factoryDAO.getCommitDao();
			commitDao.persist(commit);

			for (CommitArchive cArchive : cArchives) {
				cArchive.setCommit(commit);
				archiveDao.update(cArchive);
			}
		}

	}

	/**
	 * Copies revision, author, message and date from the log entry and attaches the archives
	 * changed in that revision.
	 */
	private Commit buildCommit(List<CommitArchive> cArchives, SVNLogEntry entry) {

		Commit commit = new Commit();
		commit.setRevision(entry.getRevision());
		commit.setAuthor(entry.getAuthor());
		commit.setComment(entry.getMessage());
		commit.setDate(entry.getDate());
		commit.setListOfArchives(cArchives);
		return commit;
	}

	/**
	 * Produces one CommitArchive per changed path per log entry. controller shares one Archive
	 * object per path name across all revisions. If /a changes in r5 and r9, there are two
	 * CommitArchives but one Archive, whose Path list holds only r5.
	 */
	private List<CommitArchive> buildArchives(Collection svnLog) {

		logger.info("Construindo os arquivos");
		List<CommitArchive> commitArchives = new ArrayList<CommitArchive>();
		Map<String, Archive> controller = new HashMap<String, Archive>();

		Iterator it = svnLog.iterator();

		while (it.hasNext()) {

			SVNLogEntry entry = (SVNLogEntry) it.next();
			Map<String, SVNLogEntryPath> changedPaths = entry
					.getChangedPaths();

			for (Entry<String, SVNLogEntryPath> changedPath : changedPaths
					.entrySet()) {

				SVNLogEntryPath entryPath = changedPath.getValue();
				// The archive name and its path are both the changed path as reported in the log,
				// relative to the repository root.
				String archiveName = entryPath.getPath();

				if (!controller.containsKey(archiveName)) {

					String path = entryPath.getPath();

					// The change type character from the log entry (such as 'A', 'M', 'D' or 'R')
					// is stored as a one-character string.
					char type = entryPath.getType();

					CommitArchive commitArchive = buildArchive(archiveName,
							path, entry.getRevision(), type);

					commitArchives.add(commitArchive);
					controller.put(archiveName, commitArchive.getArchive());

				} else {

					Archive archive = controller.get(archiveName);

					CommitArchive commitArchive = buildArchive(archive,
							entryPath.getType(), entry.getRevision());

					commitArchives.add(commitArchive);
				}

			}

		}

		return commitArchives;
	}

	/**
	 * Used for the first revision that touches a path; only here is a Path with that revision
	 * added to the new Archive.
	 */
	private CommitArchive buildArchive(String archiveName, String path,
			long revision, char type) {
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

	/**
	 * Used for later revisions of an already seen path; the shared Archive gets no new Path, and
	 * only the CommitArchive carries this revision.
	 */
	private CommitArchive buildArchive(Archive archive, char type, long revision) {
		CommitArchive commitArchive = new CommitArchive();

		commitArchive.setArchive(archive);
		commitArchive.setType(String.valueOf(type));
		commitArchive.setRevision(revision);

		return commitArchive;
	}

}
