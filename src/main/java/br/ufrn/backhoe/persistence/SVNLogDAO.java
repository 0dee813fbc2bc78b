/*
 * Adds two SVN log queries to AbstractDAO, selecting logs by one project or by either of two
 * projects.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.SVNLogEntity;

import java.util.List;

public abstract class SVNLogDAO extends AbstractDAO<SVNLogEntity> {

	public abstract List<SVNLogEntity> loadAllSVNlogsPerProject(String projectName);
	public abstract List<SVNLogEntity> loadAllSVNlogsBy2Projects(String project1, String project2);
	
}
