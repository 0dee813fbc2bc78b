package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.MozillaBugzillaConnector;

/**
 * 
 * Classe responsável em criar uma instância de conexão com o Mozilla Bugzilla
 * de acordo com os parâmetros informados.
 * 
 * */
public class MozillaBugzillaConnectorFactory extends ConnectorFactory{	
	
	public MozillaBugzillaConnectorFactory() {}

	@Override
	public MozillaBugzillaConnector createConnector(String user,
			String password, String url) {
		// Only stores the credentials and url; no connection is opened and nothing is checked
		// here.
		MozillaBugzillaConnector con = new MozillaBugzillaConnector();
		con.setUser(user);
		con.setPassword(password);
		con.setUrl(url);
		return con;
	}	

}
