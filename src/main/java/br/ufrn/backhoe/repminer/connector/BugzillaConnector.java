/*
 * Specializes Connector with an Apache XML-RPC client as type argument; no members.
 */
package br.ufrn.backhoe.repminer.connector;

import org.apache.xmlrpc.client.XmlRpcClient;

public class BugzillaConnector extends Connector<XmlRpcClient> {
	
}
