// Stand-in for OpenXES's XLifecycleExtension: written from this project's callers, which only take the
// shared instance to declare it on a log and to pass it when creating attributes.
package org.deckfour.xes.extension.std;

import org.deckfour.xes.extension.XExtension;

/**
 * The XES Lifecycle extension (prefix "lifecycle"), for the lifecycle model and transitions of events.
 */
public class XLifecycleExtension extends XExtension {

	private static final XLifecycleExtension INSTANCE = new XLifecycleExtension();

	private XLifecycleExtension() {
		super("Lifecycle", "lifecycle", "http://www.xes-standard.org/lifecycle.xesext");
	}

	/**
	 * Returns the single instance of this extension.
	 */
	public static XLifecycleExtension instance() {
		return INSTANCE;
	}
}
