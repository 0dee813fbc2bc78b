package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.model.SubversionClient;

import java.net.MalformedURLException;

import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;

/**
 * Classe responsável em criar uma instância de conexão com um repositório Subversion (svn:// ou
 * http://) de acordo com os parâmetros informados.
 */
public class SubversionConnectorFactory extends ConnectorFactory {

	@Override
	public SubversionConnector createConnector(String user, String password, String url) {
		DAVRepositoryFactory.setup();
		SVNRepositoryFactoryImpl.setup();
		try {
			SubversionConnector connector = new SubversionConnector();
			connector.setUser(user);
			connector.setPassword(password);
			connector.setUrl(url);
			connector.setEncapsulation(new SubversionClient(url, user, password).getClientType());
			return connector;
		} catch (MalformedURLException mue) {
			System.err.println("Problema ao criar a conexao com o repositorio Subversion (url problematica)");
			mue.printStackTrace();
		}
		// Reached only after a bad url, so callers must handle null.
		return null;
	}
}
