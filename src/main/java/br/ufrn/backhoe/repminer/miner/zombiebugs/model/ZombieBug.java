/*
 * Plain holder for one detected gap: the issue code, the affected version before the gap, the
 * release name missing after it and the project, all filled through setters.
 */
package br.ufrn.backhoe.repminer.miner.zombiebugs.model;

public class ZombieBug {

	private String issuecode;
	
	private String affectedVersion;
	
	/**
	 * Name of the release that lies between two affected versions without being one itself.
	 */
	private String missingVersion;
	
	private String project;

	public String getIssuecode() {
		return issuecode;
	}

	public void setIssuecode(String issuecode) {
		this.issuecode = issuecode;
	}

	public String getAffectedVersion() {
		return affectedVersion;
	}

	public void setAffectedVersion(String affectedVersion) {
		this.affectedVersion = affectedVersion;
	}

	public String getMissingVersion() {
		return missingVersion;
	}

	public void setMissingVersion(String missingVersion) {
		this.missingVersion = missingVersion;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}


}
