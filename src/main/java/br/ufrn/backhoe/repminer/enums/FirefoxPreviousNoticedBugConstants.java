package br.ufrn.backhoe.repminer.enums;

/**
 * Chaves dos parametros do minerador de bugs previamente notados do Firefox
 */
public enum FirefoxPreviousNoticedBugConstants {

	POPULATE_ISSUES("populateIssues"),

	POPULATE_RELEASES("populateReleases"),

	POPULATE_COMMENTS("populateComments"),

	COMMENTS_WINDOW("commentsWindow"),

	POPULATE_PRIORITY_SEVERITY("populatePrioritySeverity"),

	DO_MINING("doMining");

	private String value;

	private FirefoxPreviousNoticedBugConstants(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
