// Stand-in for OpenXES's XAttributeLiteral: written from this project's callers, which read a
// string attribute out of a map and set its value.
package org.deckfour.xes.model;

/**
 * An attribute holding a string.
 */
public interface XAttributeLiteral extends XAttribute {

	String getValue();

	void setValue(String value);
}
