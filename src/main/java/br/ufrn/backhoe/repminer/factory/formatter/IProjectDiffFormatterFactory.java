/*
 * Builds an IProjectDiffFormatter, stores the caller's parameter map in it through setParameters,
 * and returns it typed as the concrete class rather than as Formatter.
 */
package br.ufrn.backhoe.repminer.factory.formatter;

import br.ufrn.backhoe.repminer.formatter.IProjectDiffFormatter;

import java.util.Map;

public class IProjectDiffFormatterFactory extends FormatterFactory {

	@Override
	public IProjectDiffFormatter createFormatter(Map parameters) {
		IProjectDiffFormatter diffFormatter = new IProjectDiffFormatter();
		diffFormatter.setParameters(parameters);
		return diffFormatter;
	}

}
