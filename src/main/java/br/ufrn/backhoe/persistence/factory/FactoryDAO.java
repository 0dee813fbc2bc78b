/*
 * Abstract factory that hands out one DAO per persisted entity. Callers pick a concrete factory
 * with the static getFactoryDAO by DAOType, then ask it for the DAOs they need. Every getter is
 * abstract, so each subclass must supply all of them. Only the HIBERNATE type maps to a concrete
 * factory here.
 */
package br.ufrn.backhoe.persistence.factory;

import br.ufrn.backhoe.persistence.ApacheMailListMessageDAO;
import br.ufrn.backhoe.persistence.AuthorBugFixDAO;
import br.ufrn.backhoe.persistence.BlameDAO;
import br.ufrn.backhoe.persistence.BugInAReleaseDAO;
import br.ufrn.backhoe.persistence.CQRequisitionDAO;
import br.ufrn.backhoe.persistence.CodeComplexityDAO;
import br.ufrn.backhoe.persistence.CodeContributionDAO;
import br.ufrn.backhoe.persistence.CommitArchiveDAO;
import br.ufrn.backhoe.persistence.CommitDAO;
import br.ufrn.backhoe.persistence.ComplexCommitDAO;
import br.ufrn.backhoe.persistence.DiffChildDAO;
import br.ufrn.backhoe.persistence.DiffDAO;
import br.ufrn.backhoe.persistence.HibernateBugzillaIssueDAO;
import br.ufrn.backhoe.persistence.HibernateExceptionDAO;
import br.ufrn.backhoe.persistence.HibernateGHTorrentIssueDAO;
import br.ufrn.backhoe.persistence.HibernateJiraIssueDao;
import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.MercurialCommitDAO;
import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.SVNLogDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.WordOccurrenceDAO;
import br.ufrn.backhoe.persistence.ZombieBugDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;

public abstract class FactoryDAO {

	public abstract DiffDAO getDiffDao();
	
	public abstract CommitDAO getCommitDao();
	
	public abstract DiffChildDAO getDiffChildDao();

	public abstract BlameDAO getBlameDao();

	public abstract CommitArchiveDAO getCommitArchiveDao();

	public abstract ComplexCommitDAO getComplexCommitDao();

	public abstract SevereBugDAO getSevereBugDao();

	public abstract CQRequisitionDAO getCQRequisitionDao();

	public abstract SVNLogDAO getSVNLogDao();
	
	/**
	 * These four getters declare Hibernate classes rather than abstract DAOs as return types, so
	 * any factory subclass must return those Hibernate implementations or subtypes of them.
	 */
	public abstract HibernateJiraIssueDao getJiraIssueDao();
	
	public abstract HibernateExceptionDAO getExceptionDAO();
	
	public abstract HibernateBugzillaIssueDAO getBugzillaIssueDAO();
	
	public abstract HibernateGHTorrentIssueDAO getGHTorrentIssueDAO();
	
	public abstract ApacheMailListMessageDAO getApacheMailListMessageDAO();
	
	public abstract CodeComplexityDAO getCodeComplexityDAO();

	public abstract ReleaseDAO getReleaseDAO();

	public abstract MercurialCommitDAO getMercurialCommitDAO();

	public abstract CodeContributionDAO getCodeContributionDAO();

	public abstract BugInAReleaseDAO getBugInAReleaseDAO();

	public abstract AuthorBugFixDAO getAuthorBugFixDAO();

	public abstract WordOccurrenceDAO getWordOccurrenceDAO();

	public abstract LinkedIssueSvnDAO getLinkedIssueSvnDAO();
	
	public abstract ZombieBugDAO getZombieBugDAO();

	/**
	 * Builds a new factory on every call and caches nothing, so two calls yield two distinct
	 * factory objects.
	 */
	public static FactoryDAO getFactoryDAO(DAOType type) {
		// The identity comparison is safe on a null type, which simply fails the test and falls
		// through.
		if (type == DAOType.HIBERNATE)
			return new HibernateFactoryDAO();
		// Any other type, and null, ends here, so callers must check the result before calling its
		// getters or they get a NullPointerException.
		return null;
	}
}
