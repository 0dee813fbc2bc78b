/*
 * Persists a Jira issue with its comments and the exception types named in them, loading both
 * eagerly with the issue. Identity in sets and maps rests on the Jira issue key rather than the
 * generated id. The constructor sets every descriptive field except resolution, which is filled in
 * afterwards through setResolution.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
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
 * An issue of a Jira project with its comments and the exceptions they mention. Two are equal
 * when their keys are.
 */
@Entity
public class JiraIssue implements Serializable {

	private static final long serialVersionUID = 2254816440571932251L;

	@Id
	@GeneratedValue
	private Long id;

	/**
	 * The key Jira gives the issue, the only field used by equals and hashCode.
	 */
	private String issueKey;

	@Column(length = 10485760)
	private String summary;

	private String projectId;

	private String projectName;

	@Column(length = 10485760)
	private String description;

	private Date created;

	private String issueType;

	private String priority;

	private String status;

	private String resolution;

	/**
	 * Without a join column this unidirectional one-to-many uses a join table; comments are saved
	 * and removed with the issue.
	 */
	@OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
	private List<JiraIssueComment> listOfComment = new ArrayList<JiraIssueComment>();

	/**
	 * Exception rows are shared across issues, so only persist and refresh cascade; being a Set of
	 * Exception, which compares by name, a name mentioned twice is kept once.
	 */
	@ManyToMany(cascade = { CascadeType.PERSIST, CascadeType.REFRESH }, fetch = FetchType.EAGER)
	private Set<Exception> exceptions = new HashSet<Exception>();

	public JiraIssue() {
	}

	/**
	 * The resolution is left null here and must be set separately.
	 */
	public JiraIssue(String issueKey, String summary, String projectId, String projectName, String description,
			Date created, String issueType, String priority, String status) {
		this.issueKey = issueKey;
		this.summary = summary;
		this.projectId = projectId;
		this.projectName = projectName;
		this.description = description;
		this.created = created;
		this.issueType = issueType;
		this.priority = priority;
		this.status = status;
	}

	public String getSummary() {
		return summary;
	}

	public String getDescription() {
		return description;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public List<JiraIssueComment> getListOfComment() {
		return listOfComment;
	}

	public void setListOfComment(List<JiraIssueComment> listOfComment) {
		this.listOfComment = listOfComment;
	}

	public Set<Exception> getExceptions() {
		return exceptions;
	}

	@Override
	public boolean equals(Object object) {
		// With a null issueKey this returns false, even when given the same object.
		return object instanceof JiraIssue && issueKey != null && issueKey.equals(((JiraIssue) object).issueKey);
	}

	@Override
	public int hashCode() {
		// A null key hashes to 0, consistent with equals since such an issue equals nothing.
		return issueKey == null ? 0 : issueKey.hashCode();
	}
}
