package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.GHTorrentConnector;

import com.mongodb.MongoClient;

/**
 * Classe responsável em criar uma conexão com o 
 * MongoBD aonde o resultado do GHTorrent foi armazenado. 
 */
public class GHTorrentConnectorFactory extends ConnectorFactory {

	/**
	 * Any failure is printed and the method returns null instead of throwing.
	 */
	@Override
	public GHTorrentConnector createConnector(String user, String password, String url) {
		try {
			GHTorrentConnector repository = new GHTorrentConnector();
			MongoClient mongoClient = null;
			mongoClient = new MongoClient("localhost", 27017);
			String version = mongoClient.getVersion();
			System.out.println("Version: " + version);
	        repository.setEncapsulation(mongoClient);
					
			return repository;
		} catch (Exception connecte) {
			System.err.println("Problema ao criar a conexao com o repositorio GHTorrent (url problematica): " + url);
	        connecte.printStackTrace();
		}
        return null;
	}
	
	/**
	 * Shortcut with no user or password; both are passed as null.
	 */
	public GHTorrentConnector createConnector(String url) {
		return this.createConnector(null, null, url);
	}
}
