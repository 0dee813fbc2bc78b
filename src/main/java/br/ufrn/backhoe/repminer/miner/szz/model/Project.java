package br.ufrn.backhoe.repminer.miner.szz.model;

/**
 * A project whose bug issues are linked to SVN revisions, by the name stored in
 * linkedissuessvn.projectname, such as "ActiveMQ".
 */
public class Project {

	private String project;

	public Project(String project) {
		this.project = project;
	}

	public String getProject() {
		return project;
	}
}
