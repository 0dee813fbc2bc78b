// Stand-in for OpenXES's XAttribute: the common type of the attributes this project's callers
// create, with the key the serializer writes.
package org.deckfour.xes.model;

/**
 * An attribute of a log, trace or event.
 */
public interface XAttribute {

	/**
	 * Returns the XES key of the attribute, such as "concept:name".
	 */
	String getKey();
}
