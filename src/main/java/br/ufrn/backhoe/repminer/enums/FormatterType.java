/*
 * Two formatter kinds, told apart only by constant identity, with no attached values.
 */
package br.ufrn.backhoe.repminer.enums;

public enum FormatterType {
	
	MORE_THAN_20FILES_COMMIT,
	BUGGY_COMMITS;

}
