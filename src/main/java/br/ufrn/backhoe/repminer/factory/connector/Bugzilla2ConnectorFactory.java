/*
 * Builds a Bugzilla2Connector by opening a J2Bugzilla BugzillaConnector to the URL with the given
 * credentials and then wrapping it. The connection is made before wrapping, so a connector is
 * never returned unconnected.
 */
package br.ufrn.backhoe.repminer.factory.connector;

import br.ufrn.backhoe.repminer.connector.Bugzilla2Connector;

import com.j2bugzilla.base.BugzillaConnector;
import com.j2bugzilla.base.ConnectionException;

import org.apache.log4j.Logger;

/**
 * Fabrica de conectores para o padrao bugzilla, encapsulado pelo
 * J2Bugzilla.
 */
public class Bugzilla2ConnectorFactory extends ConnectorFactory {

	/**
	 * Objeto que registra a execucao dos codigos.
	 */
	private static final Logger log = Logger
			.getLogger(Bugzilla2ConnectorFactory.class);

	/**
	 * @see br.ufrn.backhoe.repminer.factory.connector.ConnectorFactory#createConnector(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public Bugzilla2Connector createConnector(String user, String password, String url)
			throws Exception {
		BugzillaConnector conn = new BugzillaConnector();
		Bugzilla2Connector connector = new Bugzilla2Connector();
		try {
			conn.connectTo(url, user, password);
		} catch (ConnectionException ex) {
			log.error("Problem while connecting with bugzilla repository");
			// The ConnectionException is logged and replaced by a bare Exception with no message
			// or cause, so callers see no details of the failure.
			throw new Exception();
		}
		connector.setEncapsulation(conn);
		return connector;
	}
}
