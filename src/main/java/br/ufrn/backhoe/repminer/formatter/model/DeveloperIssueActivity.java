package br.ufrn.backhoe.repminer.formatter.model;

import br.ufrn.backhoe.repminer.model.IssueActivity;

/**
 * An activity of a developer on an issue, with the issue's priority and status at that time.
 */
public class DeveloperIssueActivity {

	private IssueActivity issue;

	private String priority;

	private String status;

	public void setIssue(IssueActivity issue) {
		this.issue = issue;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
