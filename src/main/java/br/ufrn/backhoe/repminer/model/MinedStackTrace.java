/*
 * Stores one stack trace mined from an issue of a repository, keeping the raw text, a cleaned form
 * and a root cause as columns of one entity. The raw text has two accessor pairs,
 * getTrace/setTrace and getTrace_text/setTrace_text, and both read and write the same trace field.
 */
package br.ufrn.backhoe.repminer.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class MinedStackTrace implements Serializable {

	private static final long serialVersionUID = -372074283528414853L;

	/**
	 * Assigned by the database identity column, so it stays null until the trace is persisted.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long id;
	
	/*
	 * aka bug_id from Bugzilla table.
	 */
	private Long issue_id;
	
	@Column(length = 100)
	private String repo;
	
	@Column(length = 30000)
	private String trace;
	
	@Column(length = 30000)
	private String clean_trace;
	
	@Column(length = 3000)
	private String root_cause;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTrace() {
		return trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public String getClean_trace() {
		return clean_trace;
	}

	public void setClean_trace(String clean_trace) {
		this.clean_trace = clean_trace;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * The third argument goes into trace, the same field that getTrace_text reads. id stays null
	 * for the database to fill in.
	 */
	public MinedStackTrace(Long issue_id, String repo, String trace_text,
			String clean_trace, String root_cause) {
	
		this.issue_id = issue_id;
		this.repo = repo;
		this.trace = trace_text;
		this.root_cause = root_cause;
		this.clean_trace = clean_trace;
	
	}

	/**
	 * No-argument constructor for the persistence provider; every field starts null.
	 */
	public MinedStackTrace() {

	}

	public Long getIssue_id() {
		return issue_id;
	}

	public void setIssue_id(Long issue_id) {
		this.issue_id = issue_id;
	}

	public String getRepo() {
		return repo;
	}

	public void setRepo(String repo) {
		this.repo = repo;
	}

	public String getTrace_text() {
		return trace;
	}

	public void setTrace_text(String trace_text) {
		this.trace = trace_text;
	}

	public String getRoot_cause() {
		return root_cause;
	}

	public void setRoot_cause(String root_cause) {
		this.root_cause = root_cause;
	}

	/**
	 * Prints every field, including the full raw and cleaned traces, so the result can run as long
	 * as those columns allow.
	 */
	public String toString() {

		return "StackTrace [id=" + id + ", issue_id=" + issue_id + ", repo="
				+ repo + ", trace=" + trace + ", clean_trace" + clean_trace
				+ ", root_cause=" + root_cause + "]";
	}

}
