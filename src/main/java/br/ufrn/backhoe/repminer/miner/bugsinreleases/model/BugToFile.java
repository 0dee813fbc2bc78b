/*
 * Plain holder, not a persistence entity, for one file touched by a bug's fix: the bug id, a date
 * kept as unparsed text, the file, its size and the lines added and deleted.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

/**
 * A file changed by the fix of a bug, with its size and the lines added and deleted.
 */
public class BugToFile {

	private String bug_id;

	private String date;

	private String file;

	/**
	 * Size of the file in lines; this and the addition and deletion counts below stay 0 until set.
	 */
	private long loc;

	private long additions;

	private long deletions;

	public String getBug_id() {
		return bug_id;
	}

	public void setBug_id(String bug_id) {
		this.bug_id = bug_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public long getLoc() {
		return loc;
	}

	public void setLoc(long loc) {
		this.loc = loc;
	}

	public long getAdditions() {
		return additions;
	}

	public void setAdditions(long additions) {
		this.additions = additions;
	}

	public long getDeletions() {
		return deletions;
	}

	public void setDeletions(long deletions) {
		this.deletions = deletions;
	}
}
