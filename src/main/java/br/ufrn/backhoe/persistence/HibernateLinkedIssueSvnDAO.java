/*
 * Serves the SZZ miners' persistence contract with native SQL over linkedissuessvn,
 * bugintroducingcode, issuecontents and release, plus two entity persists and one HQL query, all
 * on the session inherited from AbstractDAO. Read methods build a query, bind named parameters
 * such as :project or :issue, and return Hibernate's raw list, so rows of several columns arrive
 * as Object[] in select order. Write methods go through executeSQLWithParams or persist and join
 * the caller's transaction, except insertProjectRevisionsProcessed, which commits its own. Every
 * method is synchronized on the DAO instance.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.szz.model.Bug;
import br.ufrn.backhoe.repminer.miner.szz.model.BugIntroducingCode;
import br.ufrn.backhoe.repminer.miner.szz.model.NodeDb;
import br.ufrn.backhoe.repminer.miner.szz.model.OnlyAdditionCode;
import br.ufrn.backhoe.repminer.miner.szz.model.Project;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;

/**
 * Native SQL over linkedissuessvn (issuecode, projectname, issuetype, revision, fixdate), where
 * each row links a bug issue to one revision that fixes it and fixdate is the issue's fix date
 * as text. Issues join issuecontents on bug_id and their affected versions join release on
 * version and project. Bug-introducing codes join their issues through the fix revision and the
 * project.
 *
 * Methods are synchronized on the instance, so threads sharing one DAO use currentSession one at
 * a time; callers holding the DAO's monitor around a transaction keep other threads out of it.
 */
public class HibernateLinkedIssueSvnDAO extends LinkedIssueSvnDAO {

	@Override
	public synchronized List<Project> getLinkedIssuesProjectsAF() {
		// The inner join with issuecontents_affectedversions keeps only bug issues that list at
		// least one affected version; distinct collapses the many rows per project.
		SQLQuery query = currentSession.createSQLQuery("select distinct lsvn.projectname from linkedissuessvn lsvn " +
				"inner join issuecontents ic on lsvn.issuecode = ic.bug_id " +
				"inner join issuecontents_affectedversions ica on ic.id = ica.issuecontents_id " +
				"where lsvn.issuetype = 'Bug' order by lsvn.projectname");
		List<Project> projects = new ArrayList<Project>();
		// A single-column native query lists each row as the bare value rather than an Object[],
		// so each element is cast straight to String.
		for (Object name : query.list()) {
			projects.add(new Project((String) name));
		}
		return projects;
	}

	@Override
	public synchronized List<Long> getLinkedRevisionWAffectedVersions(String project) {
		SQLQuery query = currentSession.createSQLQuery("select distinct lsvn.revision from linkedissuessvn lsvn " +
				"inner join issuecontents ic on lsvn.issuecode = ic.bug_id " +
				"inner join issuecontents_affectedversions ica on ic.id = ica.issuecontents_id " +
				"where lsvn.projectname = :project and lsvn.issuetype = 'Bug' order by lsvn.revision");
		query.setParameter("project", project);
		// Without addScalar the bigint column would come back as BigInteger; forcing LONG makes
		// the elements match List<Long>.
		query.addScalar("revision", StandardBasicTypes.LONG);
		return query.list();
	}

	@Override
	public synchronized long getLastRevisionProcessed(String project) {
		// coalesce turns the null max of a project with no marker row into 0, so the cast and
		// longValue below never see null.
		SQLQuery query = currentSession.createSQLQuery("select coalesce(max(revision), 0) from projectrevisionsprocessed where project = :project");
		query.setParameter("project", project);
		return ((BigInteger) query.uniqueResult()).longValue();
	}

	/**
	 * Commits on its own: AnnotationGraphBuilderFurtherBack calls it outside a transaction, and
	 * Hibernate runs no native insert without one.
	 */
	@Override
	public synchronized void insertProjectRevisionsProcessed(String project) {
		// The insert runs in a transaction begun and committed here, so it is written at once
		// instead of waiting for a caller's commit.
		Transaction transaction = beginTransaction();
		executeSQLWithParams("insert into projectrevisionsprocessed (project, revision) values (:param1, 0)", project);
		transaction.commit();
	}

	@Override
	public synchronized void updateProjectRevisionsProcessed(String project, long revision) {
		// Parameters are numbered by the order they are passed, not where they appear in the SQL:
		// project is :param1 and revision :param2. A project with no marker row is updated nowhere
		// and the zero row count is dropped.
		executeSQLWithParams("update projectrevisionsprocessed set revision = :param2 where project = :param1", project, revision);
	}

	@Override
	public synchronized void insertNodeDb(NodeDb node) {
		// The seven values bind to :param1 through :param7 in the column order listed, so adding a
		// column means adding its value at the matching position.
		executeSQLWithParams("insert into nodedb (id, project, path, filename, revision, linenumber, content) " +
				"values (:param1, :param2, :param3, :param4, :param5, :param6, :param7)", node.getId(), node.getProject(),
				node.getPath(), node.getFileName(), node.getRevision(), node.getNumber(), node.getContent());
	}

	@Override
	public synchronized void insertEvolution(String evolution, NodeDb node) {
		// The node's id fills the node column and the evolution id fills the evolution column, the
		// reverse of the argument order.
		executeSQLWithParams("insert into evolution (node, evolution) values (:param1, :param2)", node.getId(), evolution);
	}

	@Override
	public synchronized void insertBugIntroducingCode(BugIntroducingCode code) {
		// persist only schedules the insert; the row is written when the shared session flushes,
		// usually at the caller's commit.
		currentSession.persist(code);
	}

	@Override
	public synchronized List<String> getProjectIssues(String project) {
		SQLQuery query = currentSession.createSQLQuery("select distinct lsvn.issuecode from linkedissuessvn lsvn " +
				"where lsvn.projectname = :project and lsvn.issuetype = 'Bug' order by lsvn.issuecode");
		query.setParameter("project", project);
		return query.list();
	}

	@Override
	public synchronized List<String> getIssueFixrevs(String issue) {
		// The cast makes each value a String to match List<String>; group by drops a revision
		// linked to the issue more than once, and ordering by the numeric column gives, for
		// example, "999" before "1200".
		SQLQuery query = currentSession.createSQLQuery("select cast(lsvn.revision as varchar) from linkedissuessvn lsvn " +
				"where lsvn.issuecode = :issue group by lsvn.revision order by lsvn.revision");
		query.setParameter("issue", issue);
		return query.list();
	}

	@Override
	public synchronized void insertOnlyFileAdditionsFix(String issue, String project) {
		executeSQLWithParams("insert into onlyfileadditionsfix (issuecode, project) values (:param1, :param2)", issue, project);
	}

	@Override
	public synchronized void insertOnlyAdditionCode(OnlyAdditionCode code) {
		executeSQLWithParams("insert into onlyadditioncode (issuecode, path, revision, fixrevision, code, date) " +
				"values (:param1, :param2, :param3, :param4, :param5, :param6)", code.getIssuecode(), code.getPath(),
				code.getRevision(), code.getFixrevision(), code.getCode(), code.getDate());
	}

	@Override
	public synchronized List<Object[]> getProjectIssuesWithDate(String project) {
		// distinct is over the pair, so an issue whose rows carry two different fixdate texts
		// appears twice.
		SQLQuery query = currentSession.createSQLQuery("select distinct lsvn.issuecode, lsvn.fixdate from linkedissuessvn lsvn " +
				"where lsvn.projectname = :project and lsvn.issuetype = 'Bug' order by lsvn.issuecode");
		query.setParameter("project", project);
		return query.list();
	}

	@Override
	public synchronized List<Object[]> getBugcodes(String issue) {
		// Callers read these rows by index, so the column order here must stay in step with the
		// interface's description of the row.
		SQLQuery query = currentSession.createSQLQuery("select bic.szzdate, bic.branchrev, bic.mergerev, bic.changeproperty, " +
				"bic.revision, bic.fixrevision, bic.path, bic.content from bugintroducingcode bic " +
				"inner join linkedissuessvn lsvn on bic.fixrevision = lsvn.revision and bic.project = lsvn.projectname " +
				"where lsvn.issuecode = :issue");
		query.setParameter("issue", issue);
		return query.list();
	}

	@Override
	public synchronized void updateBugCodeAsMissed(long revision, long fixRevision, String path, String content) {
		// All four values must match, so every bug-introducing code sharing this revision, fix
		// revision, path and content is marked, not just one.
		executeSQLWithParams("update bugintroducingcode set missed = true where revision = :param1 and fixrevision = :param2 " +
				"and path = :param3 and content = :param4", revision, fixRevision, path, content);
	}

	@Override
	public synchronized List<Object[]> getIssuesWithAffectedVersion(String project) {
		// min picks the release date of the earliest affected version; issues whose affected
		// versions have no release row in the same project drop out because every join is inner.
		SQLQuery query = currentSession.createSQLQuery("select lsvn.issuecode, min(r.releasedate), lsvn.fixdate from linkedissuessvn lsvn " +
				"inner join issuecontents ic on lsvn.issuecode = ic.bug_id " +
				"inner join issuecontents_affectedversions ica on ic.id = ica.issuecontents_id " +
				"inner join release r on ica.affectedversions = r.version and lsvn.projectname = r.project " +
				"where lsvn.projectname = :project and lsvn.issuetype = 'Bug' " +
				"group by lsvn.issuecode, lsvn.fixdate order by lsvn.issuecode");
		query.setParameter("project", project);
		return query.list();
	}

	@Override
	public synchronized List<Date> getSzzDates(String issue) {
		SQLQuery query = currentSession.createSQLQuery("select bic.szzdate from bugintroducingcode bic " +
				"inner join linkedissuessvn lsvn on bic.fixrevision = lsvn.revision and bic.project = lsvn.projectname " +
				"where lsvn.issuecode = :issue");
		query.setParameter("issue", issue);
		return query.list();
	}

	@Override
	public synchronized void insertBug(Bug bug) {
		// distinct removes copies of a code that would otherwise repeat when the issue links to
		// the same fix revision several times.
		SQLQuery query = currentSession.createSQLQuery("select distinct bic.* from bugintroducingcode bic " +
				"inner join linkedissuessvn lsvn on bic.fixrevision = lsvn.revision and bic.project = lsvn.projectname " +
				"where lsvn.issuecode = :issue");
		query.setParameter("issue", bug.getCode());
		// addEntity maps each bic.* row to a BugIntroducingCode managed by the session, so the
		// instances can be attached to the bug.
		query.addEntity(BugIntroducingCode.class);
		bug.getBicodes().addAll(query.list());
		// The bug's codes were loaded in this same session, so persisting it stores the bug and
		// its links to them when the session flushes.
		currentSession.persist(bug);
	}

	@Override
	public synchronized List<Long> getBuggyCommitsFromWrongBugs(String project) {
		// missed is used as a boolean predicate, so only codes flagged by updateBugCodeAsMissed
		// are counted.
		SQLQuery query = currentSession.createSQLQuery("select distinct bic.revision from bugintroducingcode bic " +
				"where bic.project = :project and bic.missed order by bic.revision");
		query.setParameter("project", project);
		query.addScalar("revision", StandardBasicTypes.LONG);
		return query.list();
	}

	@Override
	public synchronized List<Object[]> getFutureBugsRev(Long revision) {
		// With no project filter, codes of different projects that share this revision number all
		// contribute issues.
		SQLQuery query = currentSession.createSQLQuery("select distinct lsvn.issuecode, ic.creationdate from bugintroducingcode bic " +
				"inner join linkedissuessvn lsvn on bic.fixrevision = lsvn.revision and bic.project = lsvn.projectname " +
				"inner join issuecontents ic on lsvn.issuecode = ic.bug_id " +
				"where bic.revision = :revision");
		query.setParameter("revision", revision);
		return query.list();
	}

	@Override
	public synchronized List<Object[]> getFutureBugsRev(long revision, String project) {
		// The project filter narrows the codes to one repository, where revision numbers are
		// unique.
		SQLQuery query = currentSession.createSQLQuery("select distinct lsvn.issuecode, ic.creationdate from bugintroducingcode bic " +
				"inner join linkedissuessvn lsvn on bic.fixrevision = lsvn.revision and bic.project = lsvn.projectname " +
				"inner join issuecontents ic on lsvn.issuecode = ic.bug_id " +
				"where bic.revision = :revision and bic.project = :project");
		query.setParameter("revision", revision);
		query.setParameter("project", project);
		return query.list();
	}

	@Override
	public synchronized List<Long> getBicodeRevisionsForProject(String project) {
		SQLQuery query = currentSession.createSQLQuery("select distinct bic.revision from bugintroducingcode bic " +
				"where bic.project = :project order by bic.revision");
		query.setParameter("project", project);
		query.addScalar("revision", StandardBasicTypes.LONG);
		return query.list();
	}

	@Override
	public synchronized List<Object[]> getSzzRevisionsAndDates(String issue) {
		SQLQuery query = currentSession.createSQLQuery("select distinct bic.revision, bic.szzdate from bugintroducingcode bic " +
				"inner join linkedissuessvn lsvn on bic.fixrevision = lsvn.revision and bic.project = lsvn.projectname " +
				"where lsvn.issuecode = :issue");
		query.setParameter("issue", issue);
		return query.list();
	}

	@Override
	public synchronized List<Bug> getBugsWithBicodes(String project) {
		// This is HQL over the Bug entity, not native SQL; distinct keeps a bug once even when
		// several of its codes belong to the project.
		Query query = currentSession.createQuery("select distinct b from Bug b join b.bicodes bic where bic.project = :project");
		query.setParameter("project", project);
		return query.list();
	}

	@Override
	public synchronized List<Object[]> getBugReleases(String issue) {
		// Grouping by version and date collapses the duplicate rows produced when the issue has
		// several fix revisions linked.
		SQLQuery query = currentSession.createSQLQuery("select r.version, r.releasedate from linkedissuessvn lsvn " +
				"inner join issuecontents ic on lsvn.issuecode = ic.bug_id " +
				"inner join issuecontents_affectedversions ica on ic.id = ica.issuecontents_id " +
				"inner join release r on ica.affectedversions = r.version and lsvn.projectname = r.project " +
				"where lsvn.issuecode = :issue group by r.version, r.releasedate order by r.releasedate");
		query.setParameter("issue", issue);
		return query.list();
	}
}
