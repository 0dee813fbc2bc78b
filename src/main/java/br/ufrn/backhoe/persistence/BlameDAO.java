/*
 * Adds one abstract query, returning every Blame, to AbstractDAO for Blame.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Blame;

import java.util.List;

public abstract class BlameDAO extends AbstractDAO<Blame> {
	
	public abstract List<Blame> getAllBlames();
	

}
