package br.ufrn.backhoe.repminer.miner.bugsinreleases.model;

import java.util.Date;

/**
 * A comment of a bug read from a saved page: its text, author and date, as read and as parsed.
 */
public class BugComments {

	private String bug_id;

	private String comment;

	private String author;

	private String date;

	private Date dateParsed;

	public String getBug_id() {
		return bug_id;
	}

	public void setBug_id(String bug_id) {
		this.bug_id = bug_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Date getDateParsed() {
		return dateParsed;
	}

	public void setDateParsed(Date dateParsed) {
		this.dateParsed = dateParsed;
	}
}
