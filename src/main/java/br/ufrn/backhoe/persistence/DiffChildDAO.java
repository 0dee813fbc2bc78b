/*
 * Adds one abstract query returning every DiffChild to AbstractDAO.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.DiffChild;

import java.util.List;

public abstract class DiffChildDAO extends AbstractDAO<DiffChild> {
	
	public abstract List<DiffChild> loadAllDiffChildren();

}
