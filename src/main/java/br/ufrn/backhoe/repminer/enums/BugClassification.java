package br.ufrn.backhoe.repminer.enums;

/**
 * Bug classification according to when they are fixed
 */
public enum BugClassification {

	/**
	 * Constants are declared in order of increasing delay before the fix.
	 */
	NEXT_RELEASE, AFTER_1_RELEASE, AFTER_2_RELEASES;

}
