package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.Connector;

/**
 * Fabrica de conectores para repositorio.
 */
public abstract class ConnectorFactory {

	/**
	 * Constroi um dado conector pre-configurado.
	 * 
	 * @param user
	 *            nome do usuario para conexao. Null indica a inexistencia de
	 *            conexao.
	 * @param password
	 *            senha usada na conexau. Null indica a inexistencia.
	 * @param url
	 *            endereco base. Null indica a inexistencia de uma url
	 * @return conector preconfigurado
	 */
	public abstract Connector<?> createConnector(String user, String password, String url)
			throws Exception;

}
