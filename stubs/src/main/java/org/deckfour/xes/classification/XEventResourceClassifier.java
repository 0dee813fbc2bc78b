// Stand-in for OpenXES's XEventResourceClassifier: written from this project's callers, which create it,
// rename it and add it to a log.
package org.deckfour.xes.classification;

/**
 * Classifies events by their resource, the attribute "org:resource".
 */
public class XEventResourceClassifier extends XEventAttributeClassifier {

	public XEventResourceClassifier() {
		super("Resource", "org:resource");
	}
}
