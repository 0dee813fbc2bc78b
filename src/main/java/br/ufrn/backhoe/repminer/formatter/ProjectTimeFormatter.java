/*
 * A Formatter whose format() has an empty body, so calling it does nothing.
 */
package br.ufrn.backhoe.repminer.formatter;

public class ProjectTimeFormatter extends Formatter {
	
	@Override
	public void format() {
	
	}

}
