package br.ufrn.backhoe.repminer.wrappers;

/**
 * A path of a repository at one revision.
 */
public class PathRevisionPair {

	private String path;

	private long revision;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}
}
