/*
 * Passes the client and an empty string list to MessageLoggingTransport, adding no behavior of its
 * own.
 */
package br.ufrn.backhoe.repminer.utils;

import java.util.ArrayList;

import org.apache.xmlrpc.client.XmlRpcClient;

public class XmlRpcStreamIgnoreIvalidTransport extends MessageLoggingTransport {

	  public XmlRpcStreamIgnoreIvalidTransport(XmlRpcClient pClient) {
	    super(pClient, new ArrayList<String>());
	  }
	 
}
