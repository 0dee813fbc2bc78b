/*
 * Declares a public class with no fields, constructors or methods.
 */
package br.ufrn.backhoe.repminer.parser;

public class SVNCommitDiffParser {
	
}
