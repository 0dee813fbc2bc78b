/*
 * Binds AuthorBugFixes to AbstractDAO with no extra queries of its own.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.AuthorBugFixes;

public abstract class AuthorBugFixDAO extends AbstractDAO<AuthorBugFixes> {
	

}
