/*
 * Supplies the literal strings used to scrape Apache mailing-list archive pages, one string per
 * constant, read with getValue.
 */
package br.ufrn.backhoe.repminer.enums;

/**
 * Constantes utilizadas na classificacao por email
 */
public enum ApacheMailingListsConstants {
	
	ATTR_HREF("href"),
	
	CLASS_DATE("date"),
	
	CLASS_FROM("from"),
	
	CLASS_RAW("raw"),
	
	CLASS_RIGHT("right"),
	
	CLASS_SUBJECT("subject"),
	
	DATE_PATTERN("EEE, dd MMM yyyy HH:mm:ss"),
	
	REGEXP_AUTHOR("(?i)(?s)From:[A-Z0-9\\s<>._%+-]+@[A-Z0-9.-]+\\.[A-Z<>]{2,6}"),
	
	URL_MAILINGLIST("http://mail-archives.apache.org/mod_mbox/"),
	
	URL_MAILINGLIST_SHORTCUT("http://mail-archives.apache.org"),
	
	TAG_A("a"),
	
	TIME_PERIOD_REGEX("\\d\\d\\d\\d\\d\\d\\.mbox/thread");

	
	private String value;
	
	private ApacheMailingListsConstants(String contant) {
		this.value = contant;
	}
	
	public String getValue() {
		return this.value;
	}
}
