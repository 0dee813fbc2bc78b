package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.MXMLConnector;
import br.ufrn.backhoe.repminer.connector.impl.mxml.MXMLManager;

/**
 * Classe responsável em criar uma instância de conexão para a leitura
 * e escrita de arquivos MXML.
 */
public class MXMLConnectorFactory extends ConnectorFactory {

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.factory.connector.ConnectorFactory#createConnector(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public MXMLConnector createConnector(String user, String password, String url) {
		// Arguments are unused; each call wraps a new MXMLManager for reading and writing MXML
		// files.
		MXMLManager mxmlManager = new MXMLManager();
		MXMLConnector connector = new MXMLConnector();
		connector.setEncapsulation(mxmlManager);
		return connector;
	}	

}
