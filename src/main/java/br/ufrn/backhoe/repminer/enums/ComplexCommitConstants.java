package br.ufrn.backhoe.repminer.enums;

/**
 * Chaves dos parametros dos mineradores de contribuicoes por commit
 */
public enum ComplexCommitConstants {

	PATHS("paths"),

	CONNECTOR("connector"),

	BATCHSIZE("batchSize"),

	EXISTING_DATA("existingData"),

	PROJECT("project");

	private String value;

	private ComplexCommitConstants(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
