/*
 * Native SQL access for zombie-bug mining. It finds a project's bug issues linked in
 * linkedissuessvn that list more than one distinct affected version, looks up the release dates of
 * those versions, lists a project's releases and inserts ZombieBug rows. Every method is
 * synchronized on the DAO instance, so threads sharing one instance run their queries on its
 * session one at a time.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.zombiebugs.model.ZombieBug;

import java.util.List;

import org.hibernate.SQLQuery;

public class HibernateZombieBugDAO extends ZombieBugDAO {
	
	@Override
	public synchronized List<String> getIssuesWithSeveralAffectedVersion(String project) {
		SQLQuery query = currentSession.createSQLQuery("select lsvn.issuecode from linkedissuessvn lsvn inner join issuecontents ic on lsvn.issuecode = ic.bug_id inner join issuecontents_affectedversions iac on ic.id = iac.issuecontents_id where lsvn.projectname = :project and lsvn.issuetype = 'Bug' group by lsvn.issuecode having count(distinct(iac.affectedversions)) > 1");
		query.setParameter("project", project);
		return query.list();
	}
	
	@Override
	public synchronized List<Object[]> getAffectedVersionDate(String issuecode, String project) {
		SQLQuery query = currentSession.createSQLQuery("select r.version, r.releasedate " +
				"from linkedissuessvn lsvn " +
				"inner join issuecontents ic on lsvn.issuecode = ic.bug_id " +
				"inner join issuecontents_affectedversions ica on ic.id = ica.issuecontents_id " +
				"inner join release r on ica.affectedversions = r.version and lsvn.projectname = r.project " +
				"where lsvn.projectname = :project and lsvn.issuecode = :issuecode " +
				"group by r.version, r.releasedate;");
		query.setParameter("issuecode", issuecode);
		query.setParameter("project", project);
		return query.list();
	}
	
	@Override
	public synchronized List<Object[]> getReleaseOfProject(String project) {
		SQLQuery query = currentSession.createSQLQuery("select r.version, r.releasedate, r.project from release r where r.project = :project");
		query.setParameter("project", project);
		return query.list();
	}
	
	@Override
	public synchronized void insertZombieBug(ZombieBug bug) {
		executeSQLWithParams("insert into zombiebug (issuecode, affected_version, missing_version, project) values (:param1, :param2, :param3, :param4)", bug.getIssuecode(), bug.getAffectedVersion(), bug.getMissingVersion(), bug.getProject());
	}

}
