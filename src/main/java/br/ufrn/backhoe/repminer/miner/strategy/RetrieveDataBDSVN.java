/*
 * Loads every stored SVN log entity of one project through the Hibernate DAO factory, keyed by the
 * path passed under "projectPath".
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.persistence.SVNLogDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.SVNLogEntity;

import java.util.List;
import java.util.Map;

public class RetrieveDataBDSVN implements RetrieveData<SVNLogEntity> {

	public static final String PARAM_PROJECT_PATH = "projectPath";

	@Override
	public List<SVNLogEntity> retrieveData(Map<String, Object> parameters)
			throws IllegalArgumentException {

		SVNLogDAO svnLogDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSVNLogDao();
		String projectPath = (String) parameters.get(PARAM_PROJECT_PATH);
		// A missing path is rejected before any query runs; a value that isn't a String fails the
		// cast above with ClassCastException.
		if (projectPath == null) {
			throw new IllegalArgumentException("What is the project's path? " +
					"You should inform the path via '" + PARAM_PROJECT_PATH + 
					"' parameter key. Please check the parameters");
		}

		List<SVNLogEntity> svnlogs = svnLogDao.loadAllSVNlogsPerProject(projectPath);

		return svnlogs;

	}
}
