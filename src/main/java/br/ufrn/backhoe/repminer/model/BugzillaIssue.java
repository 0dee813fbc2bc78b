/*
 * Persists a Bugzilla issue with its comments and the exception types named in them, both loaded
 * eagerly whenever the issue is loaded. Identity in sets and maps rests on the Bugzilla bug id,
 * not on the generated database id, so issues can be compared before they are saved.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.OneToMany;

/**
 * An issue of a Bugzilla product with its comments and the exceptions they mention. Two are
 * equal when their bug ids are.
 */
@Entity
public class BugzillaIssue implements Serializable {

	private static final long serialVersionUID = -1583712003525418417L;

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * The issue's number in Bugzilla, kept apart from the generated id and used by equals and
	 * hashCode.
	 */
	private Integer bugId;

	private String product;

	private String component;

	private String status;

	private String resolution;

	@Column(length = 10485760)
	private String summary;

	/**
	 * With no join column, JPA maps this unidirectional one-to-many through a join table;
	 * CascadeType.ALL saves and removes the comments together with the issue.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private List<BugzillaIssueComment> listOfComment = new ArrayList<BugzillaIssueComment>();

	/**
	 * Exception rows are shared by many issues, so only persist and refresh cascade and removing
	 * an issue leaves them in place; since Exception compares by name, adding the same name twice
	 * keeps one element.
	 */
	@ManyToMany(cascade = { CascadeType.PERSIST, CascadeType.REFRESH }, fetch = FetchType.EAGER)
	private Set<Exception> exceptions = new HashSet<Exception>();

	public BugzillaIssue() {
	}

	public BugzillaIssue(Integer bugId, String product, String component, String status, String resolution,
			String summary) {
		this.bugId = bugId;
		this.product = product;
		this.component = component;
		this.status = status;
		this.resolution = resolution;
		this.summary = summary;
	}

	public Integer getBugId() {
		return bugId;
	}

	public String getSummary() {
		return summary;
	}

	public List<BugzillaIssueComment> getListOfComment() {
		return listOfComment;
	}

	public void setListOfComment(List<BugzillaIssueComment> listOfComment) {
		this.listOfComment = listOfComment;
	}

	public Set<Exception> getExceptions() {
		return exceptions;
	}

	@Override
	public boolean equals(Object object) {
		// With a null bugId this returns false even when given the same object.
		return object instanceof BugzillaIssue && bugId != null && bugId.equals(((BugzillaIssue) object).bugId);
	}

	@Override
	public int hashCode() {
		// A null bugId hashes to 0, which stays consistent with equals because such an issue
		// equals nothing.
		return bugId == null ? 0 : bugId.hashCode();
	}
}
