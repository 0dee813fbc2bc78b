/*
 * Stores one Jira comment's body and creation time, owned by a JiraIssue through its comment
 * collection.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A comment of a JiraIssue.
 */
@Entity
public class JiraIssueComment implements Serializable {

	private static final long serialVersionUID = -4468930390419052707L;

	@Id
	@GeneratedValue
	private Long id;

	@Column(length = 10485760)
	private String body;

	/**
	 * When the comment was created; it is stored but has no getter.
	 */
	private Date created;

	public JiraIssueComment() {
	}

	public JiraIssueComment(String body, Date created) {
		this.body = body;
		this.created = created;
	}

	public String getBody() {
		return body;
	}
}
