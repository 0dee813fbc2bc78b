/*
 * Single-letter string codes for added, deleted and updated changes.
 */
package br.ufrn.backhoe.repminer.model;

public final class ChangeType {

	public static final String ADDED = "A";
	public static final String DELETE = "D";
	public static final String UPDATED = "U";
	
}
