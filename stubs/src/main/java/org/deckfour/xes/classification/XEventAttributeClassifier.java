// Stand-in for OpenXES's XEventAttributeClassifier: written from this project's callers, which
// create it with a name and keys, rename it, and add it to a log; the serializer reads it back.
package org.deckfour.xes.classification;

/**
 * A named classifier that tells events apart by the values of the given attribute keys.
 */
public class XEventAttributeClassifier {

	private String name;

	private final String[] keys;

	/**
	 * @param name
	 *            the name of the classifier
	 * @param keys
	 *            the attribute keys whose values classify an event
	 */
	public XEventAttributeClassifier(String name, String... keys) {
		this.name = name;
		this.keys = keys;
	}

	public String name() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getDefiningAttributeKeys() {
		return keys;
	}
}
