package br.ufrn.backhoe.repminer.model;

import javax.persistence.Entity;

/**
 * A Commit of one project of a shared repository, such as the Apache mirror.
 */
@Entity
public class ApacheCommit extends Commit {

	private static final long serialVersionUID = 4329461127394183160L;

	private String project;

	public void setProject(String project) {
		this.project = project;
	}
}
