/*
 * Base type for formatters: subclasses implement format(), and an untyped parameter map is kept
 * with a getter and setter.
 */
package br.ufrn.backhoe.repminer.formatter;

import java.util.Map;

public abstract class Formatter {

	public final static String FORMAT_RESULT = "format_result";
	
	protected Map parameters;
	public abstract void format();

	public Map getParameters() {
		return parameters;
	}
	
	public void setParameters(Map parameters) {
		this.parameters = parameters;
	}
	
}
