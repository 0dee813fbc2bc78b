// Stand-in for OpenXES's XConceptExtension: written from this project's callers, which only take the
// shared instance to declare it on a log and to pass it when creating attributes.
package org.deckfour.xes.extension.std;

import org.deckfour.xes.extension.XExtension;

/**
 * The XES Concept extension (prefix "concept"), for the names of logs, traces and events.
 */
public class XConceptExtension extends XExtension {

	private static final XConceptExtension INSTANCE = new XConceptExtension();

	private XConceptExtension() {
		super("Concept", "concept", "http://www.xes-standard.org/concept.xesext");
	}

	/**
	 * Returns the single instance of this extension.
	 */
	public static XConceptExtension instance() {
		return INSTANCE;
	}
}
