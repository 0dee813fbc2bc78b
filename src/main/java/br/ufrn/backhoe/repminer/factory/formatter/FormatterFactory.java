/*
 * Abstract factory whose one method builds a Formatter from a raw parameter map.
 */
package br.ufrn.backhoe.repminer.factory.formatter;

import br.ufrn.backhoe.repminer.formatter.Formatter;

import java.util.Map;

public abstract class FormatterFactory {
	public abstract Formatter createFormatter(Map parameters);

}
