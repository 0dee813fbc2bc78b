// Stand-in for OpenXES's XEventNameClassifier: written from this project's callers, which create it,
// rename it and add it to a log.
package org.deckfour.xes.classification;

/**
 * Classifies events by their name, the attribute "concept:name".
 */
public class XEventNameClassifier extends XEventAttributeClassifier {

	public XEventNameClassifier() {
		super("Event Name", "concept:name");
	}
}
