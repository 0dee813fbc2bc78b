package br.ufrn.backhoe.repminer.model;

import java.net.MalformedURLException;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

/**
 * Given a url, create a connection to the svn client and interact with it.
 * 
 */
public class SubversionClient extends Client<SVNRepository> {

	/**
	 * Get the client.
	 * 
	 * @param serverURL
	 *            The URL of the project
	 * @return SVNRepository The SVN repository
	 * @throws MalformedURLException
	 *             If the URL is malformed or the repository cannot be created
	 */
	@Override
	protected SVNRepository getClient(final String serverURL)
			throws MalformedURLException {
		// If the URL cannot be parsed or the repository cannot be created, the
		// SVNException is passed on as the cause of a MalformedURLException.
		SVNRepository repository = null;

		try {
			repository = SVNRepositoryFactory.create(SVNURL
					.parseURIDecoded(serverURL));
		} catch (SVNException svne) {
			MalformedURLException mue = new MalformedURLException(svne.getMessage());
			mue.initCause(svne);
			throw mue;
		}

		return repository;
	}

	/**
	 * SVN Client
	 * 
	 * @param url
	 *            Generic URL
	 * @param user
	 *            SVN Username
	 * @param password
	 *            SVN Password
	 * @throws MalformedURLException
	 *             If URL is malformed
	 */
	public SubversionClient(final String url, final String user,
			final String password) throws MalformedURLException {
		// A URL that getClient cannot open makes it throw MalformedURLException.
		SVNRepository repository = this.getClient(url);
		this.clientType = repository;
		// Credentials are attached before any request, so the first operation on the repository
		// already authenticates as user.
		ISVNAuthenticationManager authManager = new BasicAuthenticationManager(
				user, password);
		repository.setAuthenticationManager(authManager);
	}
}
