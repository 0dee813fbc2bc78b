/*
 * Persistent record of one blamed line: its author, date, text, revision and line number. It links
 * to three commits (fixing, initial and the one before), an archive and a diff child.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * Annotations sit on getters, so the provider uses property access; renaming a getter changes the
 * mapped column name.
 */
@Entity
public class Blame implements Serializable {

	private static final long serialVersionUID = -7170515874158511267L;

	private long id;

	private Commit commit;

	private Commit initialRevision;

	private Commit lastRevision;

	private String author;

	private Date date;

	private String line;

	private long revision;

	private Archive archive;

	private DiffChild diffChild;
	
	private long lineNumber;

	/**
	 * Author and line text allow up to 10485760 characters each.
	 */
	@Column(length = 10485760)
	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Column(length = 10485760)
	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	@Id
	@GeneratedValue
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * The three Commit links use separate join columns. lastRevision is stored in CommitBefore_id.
	 */
	@ManyToOne
	@JoinColumn(name = "fixingCommit_id")
	public Commit getCommit() {
		return commit;
	}

	public void setCommit(Commit commit) {
		this.commit = commit;
	}

	@ManyToOne
	@JoinColumn(name = "InitialCommit_id")
	public Commit getInitialRevision() {
		return initialRevision;
	}

	public void setInitialRevision(Commit initialRevision) {
		this.initialRevision = initialRevision;
	}

	@ManyToOne
	@JoinColumn(name = "CommitBefore_id")
	public Commit getLastRevision() {
		return lastRevision;
	}

	public void setLastRevision(Commit currentRevision) {
		this.lastRevision = currentRevision;
	}
	
	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	/**
	 * Links without cascade need their target already persistent when this entity is flushed.
	 */
	@ManyToOne
	@JoinColumn(name = "archive")
	public Archive getArchive() {
		return archive;
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	/**
	 * Persisting a Blame also persists a new DiffChild it points to.
	 */
	@ManyToOne(cascade = CascadeType.PERSIST)
	@JoinColumn(name = "DiffChild_id")
	public DiffChild getDiffChild() {
		return diffChild;
	}

	public void setDiffChild(DiffChild diffChild) {
		this.diffChild = diffChild;
	}

	public long getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(long lineNumber) {
		this.lineNumber = lineNumber;
	}

}
