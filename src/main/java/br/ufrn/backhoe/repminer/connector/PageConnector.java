package br.ufrn.backhoe.repminer.connector;

import java.io.UnsupportedEncodingException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Connector over HttpsURLConnection. Subclasses implement posting, form-parameter building and
 * page fetching; every method declares checked exceptions that callers must handle or propagate.
 */
public abstract class PageConnector extends Connector<HttpsURLConnection> {

	/**
	 * Sends a http post request
	 * @param url url address
	 * @param formParams request parameters
	 * @throws Exception if an error occurs in the request
	 */
	public abstract void sendPost(String url, String formParams) throws Exception;

	/**
	 * Returns the parameters required by complex parameter post requests
	 */
	public abstract String getFormParams(String url, String requestProperty, String value) throws UnsupportedEncodingException; 

	/**
	 * Returns the page content
	 * @param url url address
	 * @return the page content
	 * @throws Exception if an error occurs during the request
	 */
	public abstract String getPageContent(String url) throws Exception;
}
