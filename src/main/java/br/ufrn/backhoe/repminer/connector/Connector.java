package br.ufrn.backhoe.repminer.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every connector: it encapsulates the client object of a repository (an XML-RPC client,
 * an SVNRepository, a MongoClient, ...) with the credentials and address used to open it, and the
 * session cookies that the repository hands back.
 *
 * @param <T>
 *            the type of the encapsulated client.
 */
public abstract class Connector<T> {

	/**
	 * The encapsulated client.
	 */
	private T encapsulation;

	private String user;

	private String password;

	private String url;

	/**
	 * Cookies received from the repository, sent back on every later request.
	 */
	private List<String> cookies = new ArrayList<String>();

	/**
	 * @return the encapsulation
	 */
	public T getEncapsulation() {
		return encapsulation;
	}

	/**
	 * @param encapsulation
	 *            the encapsulation to set
	 */
	public void setEncapsulation(T encapsulation) {
		this.encapsulation = encapsulation;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @param url
	 *            the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the cookies, the same list on every call
	 */
	public List<String> getCookies() {
		return cookies;
	}
}
