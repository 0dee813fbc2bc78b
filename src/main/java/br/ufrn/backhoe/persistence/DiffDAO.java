/*
 * Adds one abstract query returning every Diff to AbstractDAO.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.Diff;

import java.util.List;

public abstract class DiffDAO extends AbstractDAO<Diff> {
	
	public abstract List<Diff> getAllDiffs();

}
