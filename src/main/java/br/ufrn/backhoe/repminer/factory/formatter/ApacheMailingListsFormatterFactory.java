/*
 * Builds an ApacheMailingListsFormatter, hands it the caller's parameter map through
 * setParameters, and returns it already configured.
 */
package br.ufrn.backhoe.repminer.factory.formatter;

import br.ufrn.backhoe.repminer.formatter.ApacheMailingListsFormatter;

import java.util.Map;

public class ApacheMailingListsFormatterFactory extends FormatterFactory {

	@Override
	public ApacheMailingListsFormatter createFormatter(Map parameters) {
		ApacheMailingListsFormatter amlf = new ApacheMailingListsFormatter();
		amlf.setParameters(parameters);
		return amlf;
	}

}
