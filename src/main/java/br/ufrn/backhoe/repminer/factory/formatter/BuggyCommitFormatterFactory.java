/*
 * Creates a BuggyCommitFormatter, passes it the given parameter map, and returns it typed as the
 * concrete class instead of Formatter.
 */
package br.ufrn.backhoe.repminer.factory.formatter;

import br.ufrn.backhoe.repminer.formatter.BuggyCommitFormatter;

import java.util.Map;

public class BuggyCommitFormatterFactory extends FormatterFactory {

	@Override
	public BuggyCommitFormatter createFormatter(Map parameters) {
		BuggyCommitFormatter bcf = new BuggyCommitFormatter();
		bcf.setParameters(parameters);
		return bcf;
	}

}
