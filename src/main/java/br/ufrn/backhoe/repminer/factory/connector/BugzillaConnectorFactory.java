/*
 * Logs into a Bugzilla server over XML-RPC and returns a BugzillaConnector that wraps the
 * logged-in client. The client is configured first, then User.login is called, and the client is
 * set on the connector only if the login succeeds. A malformed URL or a failed login prints an
 * error and yields null instead of throwing.
 */
package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.utils.MessageLoggingTransport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcTransport;
import org.apache.xmlrpc.client.XmlRpcTransportFactory;

/**
 * Classe responsável em criar uma instância de conexão com o Bugzilla 
 * de acordo com os parâmetros informados.
 */
public class BugzillaConnectorFactory extends ConnectorFactory {

	@Override
	public BugzillaConnector createConnector(String user, String password, String url) {
		
		final BugzillaConnector repository = new BugzillaConnector();
		
        try {            
			final XmlRpcClient encapsulation = new XmlRpcClient();
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
	        // In Apache XML-RPC a timeout of zero means no limit, so a slow server blocks the call
	        // indefinitely.
	        config.setReplyTimeout( 0 );
	        config.setConnectionTimeout( 0 );
	        config.setServerURL(new URL(url));
	        config.setEncoding("UTF-8");
	        
	        // Each transport created for this client is handed repository.getCookies(), which ties
	        // the client's requests to the connector that is returned.
	        XmlRpcTransportFactory transportFactory= new XmlRpcTransportFactory() {
	        	public XmlRpcTransport getTransport() {
					return new MessageLoggingTransport(encapsulation, repository.getCookies());
	            }
	        };
	        
	        encapsulation.setTransportFactory(transportFactory);
	        encapsulation.setConfig(config);
	        
	        Map struct = new HashMap();
	        struct.put("login", user);
	        struct.put("password", password);
	        struct.put("remember", 1);        
			encapsulation.execute("User.login", new Object[] {struct});
	        repository.setEncapsulation(encapsulation);
	        return repository;
	        
		} catch (MalformedURLException connecte) {
			System.err.println("Problema ao criar a conexao com o repositorio Bugzilla (url problematica)");
	        connecte.printStackTrace();
		} catch (XmlRpcException xre) {
			System.err.println("erro ao logar no sistema");
			xre.printStackTrace();
		}
        
        return null;
	}
}
