/*
 * Adds a single abstract query returning every CodeComplexity to AbstractDAO.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.CodeComplexity;

import java.util.List;

public abstract class CodeComplexityDAO extends AbstractDAO<CodeComplexity> {

	public abstract List<CodeComplexity> getAll();
	
}
