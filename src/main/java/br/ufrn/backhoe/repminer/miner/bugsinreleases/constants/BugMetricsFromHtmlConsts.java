/*
 * Two date-time pattern strings, one ending in a time-zone field and one without, read through
 * getValue.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.constants;

public enum BugMetricsFromHtmlConsts {
	DATE_PATTERN("yyyy-MM-dd HH:mm:ss z"),
	DATE_PATTERN_NOTMZ("yyyy-MM-dd HH:mm:ss");

	private String value;

	private BugMetricsFromHtmlConsts(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
