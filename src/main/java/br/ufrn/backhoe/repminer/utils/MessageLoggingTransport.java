package br.ufrn.backhoe.repminer.utils;

import java.io.InputStream;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientException;

/**
 * Transport for the XML-RPC calls of a logged-in Bugzilla connector. It logs the requests and
 * responses as {@link CustomXmlRpcCommonsTransportFactory} does, keeps the cookies that the server
 * sets (the login cookies of User.login) in the given list, and sends every cookie of that list
 * back with each later call.
 */
public class MessageLoggingTransport extends CustomXmlRpcCommonsTransportFactory.LoggingTransport {

	/** The cookies as "name=value", shared by every transport of one connector. */
	private final List<String> cookies;

	/**
	 * @param pClient
	 *            the client whose calls this transport sends
	 * @param cookies
	 *            the cookies to send, to which the cookies the server sets are added
	 */
	public MessageLoggingTransport(XmlRpcClient pClient, List<String> cookies) {
		this(new CustomXmlRpcCommonsTransportFactory(pClient), cookies);
	}

	private MessageLoggingTransport(CustomXmlRpcCommonsTransportFactory pFactory, List<String> cookies) {
		pFactory.super(pFactory);
		this.cookies = cookies;
	}

	@Override
	protected void initHttpHeaders(XmlRpcRequest pRequest) throws XmlRpcClientException {
		super.initHttpHeaders(pRequest);
		if (!cookies.isEmpty()) {
			setRequestHeader("Cookie", String.join("; ", cookies));
		}
	}

	/**
	 * Keeps each cookie of the response, in place of a kept cookie of the same name.
	 */
	@Override
	protected InputStream getInputStream() throws XmlRpcException {
		InputStream istream = super.getInputStream();
		for (Header header : method.getResponseHeaders("Set-Cookie")) {
			String cookie = header.getValue().split(";")[0].trim();
			String name = cookie.split("=")[0];
			cookies.removeIf(kept -> kept.split("=")[0].equals(name));
			cookies.add(cookie);
		}
		return istream;
	}
}
