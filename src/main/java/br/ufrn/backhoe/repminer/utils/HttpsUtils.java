package br.ufrn.backhoe.repminer.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;

/**
 * Opens the pages of the IssueZilla tracker, over http or https; the IssueZilla connector
 * encapsulates it.
 */
public class HttpsUtils {

	/**
	 * @param url
	 *            the address of the page
	 * @return the body of the answer, to be read and closed by the caller
	 * @throws UncheckedIOException
	 *             if the page cannot be read
	 */
	public static InputStream getInputStreamFixHttps(String url) {
		try {
			return new URL(url).openStream();
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}
}
