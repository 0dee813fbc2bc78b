/*
 * Binds CodeContribution to AbstractDAO without declaring any further operations.
 */
package br.ufrn.backhoe.persistence;

import br.ufrn.backhoe.repminer.model.CodeContribution;

public abstract class CodeContributionDAO extends AbstractDAO<CodeContribution> {
	
}
