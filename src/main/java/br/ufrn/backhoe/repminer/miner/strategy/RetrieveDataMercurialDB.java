/*
 * Returns whatever loadAll on the Hibernate Mercurial commit DAO yields, with no filtering. The
 * parameters map is never read, so its contents, or a null map, do not change the result.
 */
package br.ufrn.backhoe.repminer.miner.strategy;

import br.ufrn.backhoe.persistence.MercurialCommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.MercurialCommit;

import java.util.Collection;
import java.util.Map;

/**
 * A DAO strategy to retrieve all Mercurial commits
 * from the database.
 * 
 */
public class RetrieveDataMercurialDB implements RetrieveData<MercurialCommit> {

	@SuppressWarnings("unchecked")
	@Override
	public Collection<MercurialCommit> retrieveData(Map<String, Object> parameters) throws IllegalArgumentException {
		MercurialCommitDAO dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getMercurialCommitDAO();

		Collection<MercurialCommit> commits = dao.loadAll();
		
		return commits;
	}

}
