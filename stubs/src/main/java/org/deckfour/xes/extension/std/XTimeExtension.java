// Stand-in for OpenXES's XTimeExtension: written from this project's callers, which only take the
// shared instance to declare it on a log and to pass it when creating attributes.
package org.deckfour.xes.extension.std;

import org.deckfour.xes.extension.XExtension;

/**
 * The XES Time extension (prefix "time"), for the timestamps of events.
 */
public class XTimeExtension extends XExtension {

	private static final XTimeExtension INSTANCE = new XTimeExtension();

	private XTimeExtension() {
		super("Time", "time", "http://www.xes-standard.org/time.xesext");
	}

	/**
	 * Returns the single instance of this extension.
	 */
	public static XTimeExtension instance() {
		return INSTANCE;
	}
}
