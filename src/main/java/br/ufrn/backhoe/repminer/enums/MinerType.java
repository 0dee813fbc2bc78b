/*
 * Names each miner available in the system with a camel-case key, read by getName. Keys mostly
 * mirror the constant names but not always: COMPLEX_COMMIT_MINER maps to
 * codeContributionsCommitMiner, and CLASSIFICATION_EXCEPTIONS_BUGZILLA starts with a capital
 * letter.
 */
package br.ufrn.backhoe.repminer.enums;

/**
 * Tipos de mineradores disponiveis no sistema.
 */
public enum MinerType {
	
	BUGGY_COMMIT_APACHE_MINER("buggyCommitApacheMiner"),
	
	BUGGY_COMMIT_ARGOUML_MINER("buggyCommitArgoUMLMiner"),
	
	BUGGY_COMMIT_FOTON_MINER("buggyCommitFotonMiner"),
	
	BUGGY_COMMIT_MINER("buggyCommitMiner"),	
	
	CLASSIFICATION_EXCEPTIONS_BUGZILLA("ClassificationExceptionsBugzilla"),
	
	CLASSIFICATION_EXCEPTIONS_JIRA("classificationExceptionsJira"),
	
	CLASSIFICATION_EXCEPTIONS_GHTORRENT("classificationExceptionsGHTorrent"),
	
	COMPLEX_CODE_MINER("complexCodeMiner"),
	
	COMPLEX_COMMIT_MINER("codeContributionsCommitMiner"),
	
	CONFIGURATION("configuration"),
	
	EXTRACT_SVN_MINER("extractSvnMiner"),
	
	IPROJECT_DIFF_MINER("iprojectDiffMiner"),
	
	MXML_MINER("mxmlMiner"),
	
	PROJECT_CODE_TIME_MINER("projectCodeTimeMiner"),
	
	PROJECT_TIME_MINER("projectTimeMiner"),
	
	SEVERE_BUG_BUGZILLA_CSV_MINER("severeBugBugzillaCvsMiner"),
	
	SEVERE_BUG_BUGZILLA_MINER("severeBugBugzillaMiner"),
	
	SEVERE_BUG_ISSUEZILA_MINER("severeBugIssuezilaMiner"),
	
	SEVERE_BUG_CLEARQUEST_MINER("severeBugClearQuestMiner");
	
	private String name;
	
	private MinerType() {}
	
	private MinerType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Enum constants are singletons, so setName changes the key for every user of that constant
	 * for the rest of the run.
	 */
	public void setName(String name) {
		this.name = name;
	}

	
}
