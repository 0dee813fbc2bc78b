/*
 * Persists one parsed Mercurial changeset: identifiers, author, date and summary, the touched file
 * names in a side table, a fix flag and counts of added and deleted lines. Fields are filled
 * through setters one by one, and several of them (user, isfix, additions, deletions,
 * changesetNumber) can only be written, not read back.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A changeset of a Mercurial log (hg log -v), with the files it touched and its line counts.
 */
@Entity
public class MercurialCommit implements Serializable {

	private static final long serialVersionUID = 5765452307563906392L;

	@Id
	@GeneratedValue
	private Long id;

	private String changeSet;

	private String changesetNumber;

	private String revision;

	/**
	 * The column name is quoted because user is a reserved word in SQL databases such as
	 * PostgreSQL, where an unquoted name would break the generated DDL and queries.
	 */
	@Column(name = "\"user\"")
	private String user;

	private Date date;

	@Column(length = 10485760)
	private String summary;

	/**
	 * Each file name becomes a row of a collection table tied to this changeset; the list starts
	 * empty, so callers add to getFiles() directly.
	 */
	@ElementCollection
	@Column(length = 10485760)
	private List<String> files = new ArrayList<String>();

	private boolean isfix;

	/**
	 * Line counts are primitives, so an unset count is stored as 0 rather than null.
	 */
	private int additions;

	private int deletions;

	public String getChangeset() {
		return changeSet;
	}

	public void setChangeset(String changeSet) {
		this.changeSet = changeSet;
	}

	public void setChangesetNumber(String changesetNumber) {
		this.changesetNumber = changesetNumber;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public List<String> getFiles() {
		return files;
	}

	public void setIsfix(boolean isfix) {
		this.isfix = isfix;
	}

	public void setAdditions(int additions) {
		this.additions = additions;
	}

	public void setDeletions(int deletions) {
		this.deletions = deletions;
	}
}
