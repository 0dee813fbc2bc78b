/*
 * Concrete factory that backs every FactoryDAO getter with a Hibernate-based DAO. Each getter
 * creates a fresh DAO with new on every call, so no DAO instance is shared between callers or
 * between calls. Most getters narrow the return type to the concrete Hibernate class through
 * covariant overriding, so callers holding this class rather than FactoryDAO can reach
 * Hibernate-specific methods without a cast.
 */
package br.ufrn.backhoe.persistence.factory;

import br.ufrn.backhoe.persistence.HibernateApacheMailListMessageDAO;
import br.ufrn.backhoe.persistence.HibernateAuthorBugFixDAO;
import br.ufrn.backhoe.persistence.HibernateBlameDAO;
import br.ufrn.backhoe.persistence.HibernateBugInAReleaseDAO;
import br.ufrn.backhoe.persistence.HibernateBugzillaIssueDAO;
import br.ufrn.backhoe.persistence.HibernateCQRequisitionDAO;
import br.ufrn.backhoe.persistence.HibernateCodeComplexityDAO;
import br.ufrn.backhoe.persistence.HibernateCodeContributionDAO;
import br.ufrn.backhoe.persistence.HibernateCommitArchiveDAO;
import br.ufrn.backhoe.persistence.HibernateCommitDAO;
import br.ufrn.backhoe.persistence.HibernateComplexCommitDAO;
import br.ufrn.backhoe.persistence.HibernateDiffChildDAO;
import br.ufrn.backhoe.persistence.HibernateDiffDAO;
import br.ufrn.backhoe.persistence.HibernateExceptionDAO;
import br.ufrn.backhoe.persistence.HibernateGHTorrentIssueDAO;
import br.ufrn.backhoe.persistence.HibernateJiraIssueDao;
import br.ufrn.backhoe.persistence.HibernateLinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.HibernateMercurialCommitDAO;
import br.ufrn.backhoe.persistence.HibernateReleaseDAO;
import br.ufrn.backhoe.persistence.HibernateSVNLogDAO;
import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.HibernateWordOccurrenceDAO;
import br.ufrn.backhoe.persistence.HibernateZombieBugDAO;
import br.ufrn.backhoe.persistence.SVNLogDAO;

public class HibernateFactoryDAO extends FactoryDAO {
	
	/**
	 * Each call returns a new HibernateDiffDAO; callers wanting to reuse one instance must keep
	 * the reference themselves.
	 */
	@Override
	public HibernateDiffDAO getDiffDao() {
		return new HibernateDiffDAO();
	}
	
	@Override
	public HibernateCommitDAO getCommitDao() {
		return new HibernateCommitDAO();
	}
	
	@Override
	public HibernateDiffChildDAO getDiffChildDao() {
		return new HibernateDiffChildDAO();
	}

	@Override
	public HibernateBlameDAO getBlameDao() {
		return new HibernateBlameDAO();
	}

	@Override
	public HibernateCommitArchiveDAO getCommitArchiveDao() {
		return new HibernateCommitArchiveDAO();
	}

	@Override
	public HibernateComplexCommitDAO getComplexCommitDao() {
		return new HibernateComplexCommitDAO();
	}
	
	/**
	 * Overrides follow a different order from the abstract declarations here and below, which has
	 * no effect since Java matches them by signature.
	 */
	@Override
	public HibernateCQRequisitionDAO getCQRequisitionDao() {
		return new HibernateCQRequisitionDAO();
	}

	@Override
	public HibernateSevereBugDAO getSevereBugDao() {
		return new HibernateSevereBugDAO();
	}

	/**
	 * Unlike most getters, this one keeps the abstract SVNLogDAO return type, so callers get only
	 * the SVNLogDAO methods unless they cast.
	 */
	@Override
	public SVNLogDAO getSVNLogDao() {
		return new HibernateSVNLogDAO();
	}

	/**
	 * Return type matches the abstract declaration exactly, because FactoryDAO already declares
	 * this getter with the Hibernate class.
	 */
	@Override
	public HibernateJiraIssueDao getJiraIssueDao() {
		return new HibernateJiraIssueDao();
	}

	@Override
	public HibernateExceptionDAO getExceptionDAO() {
		return new HibernateExceptionDAO();
	}

	@Override
	public HibernateBugzillaIssueDAO getBugzillaIssueDAO() {
		return new HibernateBugzillaIssueDAO();
	}

	@Override
	public HibernateGHTorrentIssueDAO getGHTorrentIssueDAO() {
		return new HibernateGHTorrentIssueDAO();
	}

	@Override
	public HibernateApacheMailListMessageDAO getApacheMailListMessageDAO() {
		return new HibernateApacheMailListMessageDAO();
	}

	@Override
	public HibernateCodeComplexityDAO getCodeComplexityDAO() {
		return new HibernateCodeComplexityDAO();
	}

	@Override
	public HibernateReleaseDAO getReleaseDAO() {
		return new HibernateReleaseDAO();
	}

	@Override
	public HibernateMercurialCommitDAO getMercurialCommitDAO() {
		return new HibernateMercurialCommitDAO();
	}

	@Override
	public HibernateCodeContributionDAO getCodeContributionDAO() {
		return new HibernateCodeContributionDAO();
	}

	@Override
	public HibernateBugInAReleaseDAO getBugInAReleaseDAO() {
		return new HibernateBugInAReleaseDAO();
	}

	@Override
	public HibernateAuthorBugFixDAO getAuthorBugFixDAO() {
		return new HibernateAuthorBugFixDAO();
	}

	@Override
	public HibernateWordOccurrenceDAO getWordOccurrenceDAO() {
		return new HibernateWordOccurrenceDAO();
	}

	@Override
	public HibernateLinkedIssueSvnDAO getLinkedIssueSvnDAO() {
		return new HibernateLinkedIssueSvnDAO();
	}

	/**
	 * Compiles as an override only because HibernateZombieBugDAO is a subtype of ZombieBugDAO;
	 * callers of this class receive the concrete type.
	 */
	@Override
	public HibernateZombieBugDAO getZombieBugDAO() {
		return new HibernateZombieBugDAO();
	}

}
