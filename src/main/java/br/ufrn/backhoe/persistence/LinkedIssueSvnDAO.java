package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.szz.model.Bug;
import br.ufrn.backhoe.repminer.miner.szz.model.BugIntroducingCode;
import br.ufrn.backhoe.repminer.miner.szz.model.NodeDb;
import br.ufrn.backhoe.repminer.miner.szz.model.OnlyAdditionCode;
import br.ufrn.backhoe.repminer.miner.szz.model.Project;

import java.util.Date;
import java.util.List;

/**
 * Persistence contract of the SZZ miners: the links between bug issues and the SVN revisions
 * that fix them (linkedissuessvn), and what the SZZ steps store about them. FactoryDAO
 * .getLinkedIssueSvnDAO supplies the concrete implementation.
 *
 * Only bug issues (issuetype 'Bug') are listed. Dates given as text use the pattern
 * "EEE, dd MMM yyyy HH:mm:ss zzzzz", e.g. "Tue, 05 Mar 2013 14:20:00 -0300". In the rows,
 * bigint columns come back as BigInteger and timestamps as Date.
 */
public abstract class LinkedIssueSvnDAO extends AbstractDAO {

	/**
	 * @return the projects with at least one bug issue that has an affected version
	 */
	public abstract List<Project> getLinkedIssuesProjectsAF();

	/**
	 * @return the fix revisions of the project's bug issues that have an affected version,
	 *         ascending
	 */
	public abstract List<Long> getLinkedRevisionWAffectedVersions(String project);

	/**
	 * @return the last revision the project's tracing stored, or 0 when there is none
	 */
	public abstract long getLastRevisionProcessed(String project);

	/**
	 * Stores the project's processed-revision marker at 0, in a transaction of its own.
	 */
	public abstract void insertProjectRevisionsProcessed(String project);

	public abstract void updateProjectRevisionsProcessed(String project, long revision);

	public abstract void insertNodeDb(NodeDb node);

	/**
	 * Stores an evolving relationship from node to the node whose id is evolution.
	 */
	public abstract void insertEvolution(String evolution, NodeDb node);

	public abstract void insertBugIntroducingCode(BugIntroducingCode code);

	/**
	 * @return the codes of the project's bug issues
	 */
	public abstract List<String> getProjectIssues(String project);

	/**
	 * @return the issue's fix revisions as text, ascending, e.g. "1200"
	 */
	public abstract List<String> getIssueFixrevs(String issue);

	/**
	 * Records an issue whose fixes only add files.
	 */
	public abstract void insertOnlyFileAdditionsFix(String issue, String project);

	public abstract void insertOnlyAdditionCode(OnlyAdditionCode code);

	/**
	 * @return rows [issue code, fix date text] of the project's bug issues
	 */
	public abstract List<Object[]> getProjectIssuesWithDate(String project);

	/**
	 * @return rows [date, branch, merge, property change, revision, fix revision, path, content]
	 *         of the bug-introducing codes traced from the issue's fix revisions; the flags are
	 *         Boolean and the revisions BigInteger
	 */
	public abstract List<Object[]> getBugcodes(String issue);

	/**
	 * Marks the bug-introducing codes with these revision, fix revision, path and content as
	 * missed.
	 */
	public abstract void updateBugCodeAsMissed(long revision, long fixRevision, String path, String content);

	/**
	 * @return rows [issue code, release date of the earliest affected version, fix date text] of
	 *         the project's bug issues that have an affected version released in the project
	 */
	public abstract List<Object[]> getIssuesWithAffectedVersion(String project);

	/**
	 * @return the dates of the issue's bug-introducing codes, one per code
	 */
	public abstract List<Date> getSzzDates(String issue);

	/**
	 * Stores the bug together with the bug-introducing codes traced from its fix revisions.
	 */
	public abstract void insertBug(Bug bug);

	/**
	 * @return the project's revisions blamed by bug-introducing codes marked as missed
	 */
	public abstract List<Long> getBuggyCommitsFromWrongBugs(String project);

	/**
	 * @return rows [issue code, issue creation date] of the issues with a bug-introducing code
	 *         at the revision
	 */
	public abstract List<Object[]> getFutureBugsRev(Long revision);

	/**
	 * As getFutureBugsRev(Long), within one project.
	 */
	public abstract List<Object[]> getFutureBugsRev(long revision, String project);

	/**
	 * @return the project's distinct revisions blamed by bug-introducing codes
	 */
	public abstract List<Long> getBicodeRevisionsForProject(String project);

	/**
	 * @return distinct rows [revision, date] of the issue's bug-introducing codes
	 */
	public abstract List<Object[]> getSzzRevisionsAndDates(String issue);

	/**
	 * @return the stored bugs with at least one bug-introducing code of the project
	 */
	public abstract List<Bug> getBugsWithBicodes(String project);

	/**
	 * @return rows [version, release date] of the issue's affected versions, by date
	 */
	public abstract List<Object[]> getBugReleases(String issue);
}
