package br.ufrn.backhoe.repminer.miner.szz.model;

import java.util.Date;

/**
 * One annotated line of a file, as BlameObjectReceiver collects it for a bug: the revision that
 * last changed it and its date, and whether that date falls in the release period looked at.
 * Not stored.
 */
public class Blame {

	private String revision;

	private Date date;

	private String lineContent;

	private String lineNumber;

	private String bug_id;

	private String project;

	private String path;

	private boolean insideReleasePeriod;

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setLineContent(String lineContent) {
		this.lineContent = lineContent;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setBug_id(String bug_id) {
		this.bug_id = bug_id;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setInsideReleasePeriod(boolean insideReleasePeriod) {
		this.insideReleasePeriod = insideReleasePeriod;
	}
}
