package br.ufrn.backhoe.repminer.enums;

/**
 * Efica anotado a forma como o sistema consegue 
 * se comunicar com um servidor de dados. 
 */
public enum ConnectorType {
	/**
	 * These constants carry no text, so name() is their only string form.
	 */
	BUGZILLA,
	HTTPS,
	GIT,
	ISSUEZILLA,
	JIRA,
	MERCURIAL,
	MXML,
	GHTORRENT,
	SVN;
}
