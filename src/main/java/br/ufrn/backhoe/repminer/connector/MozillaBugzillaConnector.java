package br.ufrn.backhoe.repminer.connector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Connector to the pages of Mozilla's Bugzilla over HTTPS: it fills in the login form, posts it,
 * and then reads pages as the logged-in user. The session cookies are kept by the JVM's default
 * CookieHandler, which the caller sets before logging in. The encapsulation is the connection of
 * the last request.
 */
public class MozillaBugzillaConnector extends PageConnector {

	/**
	 * Posts the form parameters to the url and reads the answer.
	 * 
	 * @param url
	 *            the address the form is sent to
	 * @param formParams
	 *            the parameters, form-encoded
	 * @throws IOException
	 *             if the request fails
	 */
	@Override
	public void sendPost(String url, String formParams) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		setEncapsulation(connection);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(formParams.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		read(connection);
	}

	/**
	 * Builds the parameters of the login form of a page: the form that has a password field, with
	 * the user in its text or e-mail field, the password in its password field and every other
	 * named field with its value as the page gives it.
	 * 
	 * @param html
	 *            the page that holds the login form
	 * @param user
	 *            the login
	 * @param password
	 *            the password
	 * @return the parameters, form-encoded
	 */
	@Override
	public String getFormParams(String html, String user, String password) throws UnsupportedEncodingException {
		Element form = Jsoup.parse(html).select("form:has(input[type=password])").first();
		StringBuilder params = new StringBuilder();
		for (Element input : form.getElementsByTag("input")) {
			String name = input.attr("name");
			if (name.isEmpty()) {
				continue;
			}
			String type = input.attr("type").toLowerCase();
			String value = input.attr("value");
			if (type.equals("password")) {
				value = password;
			} else if (type.equals("text") || type.equals("email")) {
				value = user;
			}
			params.append(params.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return params.toString();
	}

	/**
	 * @param url
	 *            the address of the page
	 * @return the page, read as UTF-8
	 * @throws IOException
	 *             if the page cannot be read
	 */
	@Override
	public String getPageContent(String url) throws IOException {
		HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
		setEncapsulation(connection);
		return read(connection);
	}

	private static String read(HttpsURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			return body.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
