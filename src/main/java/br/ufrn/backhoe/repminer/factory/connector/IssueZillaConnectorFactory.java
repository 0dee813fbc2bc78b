package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.IssueZillaConnector;
import br.ufrn.backhoe.repminer.utils.HttpsUtils;

/**
 * Classe responsável em criar uma instância de conexão com o IssueZilla 
 * de acordo com os parâmetros informados.
 */
public class IssueZillaConnectorFactory extends ConnectorFactory {

	/**
	 * No login happens here; user, password and url are not used.
	 */
	@Override
	public IssueZillaConnector createConnector(String user, String password, String url) {
		IssueZillaConnector repository = new IssueZillaConnector();
		repository.setEncapsulation(new HttpsUtils());
		return repository;
	}
}
