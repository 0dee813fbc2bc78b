// Stand-in for OpenXES's XSemanticExtension: written from this project's callers, which only take the
// shared instance to declare it on a log and to pass it when creating attributes.
package org.deckfour.xes.extension.std;

import org.deckfour.xes.extension.XExtension;

/**
 * The XES Semantic extension (prefix "semantic"), for the model references of elements.
 */
public class XSemanticExtension extends XExtension {

	private static final XSemanticExtension INSTANCE = new XSemanticExtension();

	private XSemanticExtension() {
		super("Semantic", "semantic", "http://www.xes-standard.org/semantic.xesext");
	}

	/**
	 * Returns the single instance of this extension.
	 */
	public static XSemanticExtension instance() {
		return INSTANCE;
	}
}
