/*
 * Declares abstract access to ComplexCommit records plus a separate save for AuthorTotalCommitSize
 * values.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.AuthorTotalCommitSize;
import br.ufrn.backhoe.repminer.model.ComplexCommit;

import java.util.List;

public abstract class ComplexCommitDAO extends AbstractDAO<ComplexCommit> {
	
	public abstract List<ComplexCommit> loadAllComplexCommits();
	
	public abstract void persistAuthorTotalCommitSize(AuthorTotalCommitSize lpr);
	
}
