/*
 * Stores one comment's text under a generated key, owned by a BugzillaIssue through its comment
 * collection.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A comment of a BugzillaIssue.
 */
@Entity
public class BugzillaIssueComment implements Serializable {

	private static final long serialVersionUID = 6612300151932064813L;

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * The comment's number as Bugzilla reports it, separate from the generated id; it does not
	 * take part in equality.
	 */
	private int commentId;

	@Column(length = 10485760)
	private String text;

	public BugzillaIssueComment() {
	}

	public BugzillaIssueComment(int commentId, String text) {
		this.commentId = commentId;
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
