/*
 * Records one file change inside one commit, linking a Commit to the Archive it touched together
 * with the revision and the change type.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A file as one commit changed it: the archive, the revision and the change type ("A", "M",
 * "D", "R").
 */
@Entity
public class CommitArchive implements Serializable {

	private static final long serialVersionUID = 7125946180243981842L;

	@Id
	@GeneratedValue
	private long id;

	/**
	 * CascadeType.PERSIST saves a new Archive together with this row, so several CommitArchive
	 * rows can share one archive.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST)
	private Archive archive;

	private long revision;

	/**
	 * This is the owning side of Commit.listOfArchives (mappedBy "commit"); setCommit must be
	 * called for the link to be written, because adding to the commit's list alone does not store
	 * it.
	 */
	@ManyToOne
	private Commit commit;

	private String type;

	private String action;

	public Archive getArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public void setCommit(Commit commit) {
		this.commit = commit;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
