/*
 * Generic contract to format one value of type D, allowed to throw.
 */
package br.ufrn.backhoe.repminer.formatter;

public interface FormatterStrategy<D> {

	void format(D data) throws Exception;
	
}
