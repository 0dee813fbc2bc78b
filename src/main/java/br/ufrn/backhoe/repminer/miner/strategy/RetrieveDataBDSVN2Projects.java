/*
 * Loads the stored SVN log entities of two projects in a single DAO call, naming them by the
 * "project1" and "project2" parameters.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.persistence.SVNLogDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.SVNLogEntity;

import java.util.List;
import java.util.Map;

public class RetrieveDataBDSVN2Projects implements RetrieveData<SVNLogEntity> {

	public static final String PARAM_PROJECT_1 = "project1";
	public static final String PARAM_PROJECT_2 = "project2";

	@Override
	public List<SVNLogEntity> retrieveData(Map<String, Object> parameters)
			throws IllegalArgumentException {

		SVNLogDAO svnLogDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSVNLogDao();
		String project1 = (String) parameters.get(PARAM_PROJECT_1);
		String project2 = (String) parameters.get(PARAM_PROJECT_2);
		// Both names are required; if either one is absent, nothing is loaded and
		// IllegalArgumentException is thrown.
		if (project1 == null || project2 == null) {
			throw new IllegalArgumentException("What is the project's path? " +
					"You should inform the path via 'projectPath" + 
					"' parameter key. Please check the parameters");
		}

		// The list produced by loadAllSVNlogsBy2Projects is returned as the DAO built it.
		List<SVNLogEntity> svnlogs = svnLogDao.loadAllSVNlogsBy2Projects(project1, project2);

		return svnlogs;

	}
}
