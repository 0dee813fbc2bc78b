package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

/**
 * A revision of a Subversion repository with its log message and the files it changed.
 * ApacheCommit adds the project; both live in one table, so the table holds the columns
 * (dtype, id, author, comment, date, fix, revision, project) in that order.
 */
@Entity
public class Commit implements Serializable {

	private static final long serialVersionUID = -2716445210452467317L;

	@Id
	@GeneratedValue
	private long id;

	private long revision;

	private String author;

	@Column(length = 10485760)
	private String comment;

	private Date date;

	private boolean fix;

	@OneToMany(mappedBy = "commit", cascade = CascadeType.ALL)
	private List<CommitArchive> listOfArchives = new ArrayList<CommitArchive>();

	public long getRevision() {
		return revision;
	}

	public void setRevision(long revision) {
		this.revision = revision;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean getFix() {
		return fix;
	}

	public void setFix(boolean fix) {
		this.fix = fix;
	}

	public List<CommitArchive> getListOfArchives() {
		return listOfArchives;
	}

	public void setListOfArchives(List<CommitArchive> listOfArchives) {
		this.listOfArchives = listOfArchives;
	}
}
