package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.GHTorrentConnector;

import java.util.Arrays;

import com.mongodb.MongoClient;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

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
		MongoClient mongoClient = null;
		try {
			GHTorrentConnector repository = new GHTorrentConnector();
			// The url is a host or host:port; without one, the local default database is used.
			ServerAddress address = url == null ? new ServerAddress("localhost", 27017) : new ServerAddress(url);
			mongoClient = user == null ? new MongoClient(address) : new MongoClient(address,
					Arrays.asList(MongoCredential.createCredential(user, "admin", password.toCharArray())));
			String version = mongoClient.getVersion();
			System.out.println("Version: " + version);
	        repository.setEncapsulation(mongoClient);
					
			return repository;
		} catch (Exception connecte) {
			System.err.println("Problema ao criar a conexao com o repositorio GHTorrent (url problematica): " + url);
	        connecte.printStackTrace();
	        if (mongoClient != null) {
	        	mongoClient.close();
	        }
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
