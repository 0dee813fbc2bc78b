/*
 * Lists Bugzilla issue resolutions, where each constant stores uppercase text equal to its own
 * name, returned by getResolution.
 */
package br.ufrn.backhoe.repminer.enums;

public enum BugzillaIssueResolution {

	DUPLICATE("DUPLICATE"),

	FIXED("FIXED"),

	INVALID("INVALID"),

	LATER("LATER"),

	REMIND("REMIND"),

	WONTFIX("WONTFIX"),

	WORKSFORME("WORKSFORME");

	private String resolution;

	private BugzillaIssueResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getResolution() {
		return resolution;
	}

}
