package br.ufrn.backhoe.repminer.connector;

import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Connector specialised to an SVNKit SVNRepository that already carries its authentication
 * manager.
 */
public class SubversionConnector extends Connector<SVNRepository> {

	/**
	 * @return the repository root URL as given to the factory; callers build the URL of a file as
	 *         this URL followed by the file's path in the repository
	 */
	public String getRepoUrl() {
		return getUrl();
	}
}
