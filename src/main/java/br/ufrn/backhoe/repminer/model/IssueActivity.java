package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * One change in the history of an issue: who changed which field (what), when, from the old
 * to the new value. IssueContents owns its activities through the issue_id column.
 */
@Entity
public class IssueActivity implements Serializable, Cloneable {

	private static final long serialVersionUID = -3904380530233870441L;

	@Id
	@GeneratedValue
	private long id;

	private Date date;

	@Column(length = 10485760)
	private String newvalue;

	@Column(length = 10485760)
	private String oldvalue;

	private String what;

	private String author;

	private String authorName;

	public void setId(long id) {
		this.id = id;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getNewvalue() {
		return newvalue;
	}

	public void setNewvalue(String newvalue) {
		this.newvalue = newvalue;
	}

	public String getOldvalue() {
		return oldvalue;
	}

	public void setOldvalue(String oldvalue) {
		this.oldvalue = oldvalue;
	}

	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		this.what = what;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	/**
	 * @return a copy with the same values and no id, to be stored as a new row
	 */
	@Override
	public IssueActivity clone() {
		IssueActivity activity = new IssueActivity();
		activity.setDate(date);
		activity.setNewvalue(newvalue);
		activity.setOldvalue(oldvalue);
		activity.setWhat(what);
		activity.setAuthor(author);
		activity.setAuthorName(authorName);
		return activity;
	}
}
