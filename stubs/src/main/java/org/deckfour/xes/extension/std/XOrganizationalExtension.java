// Stand-in for OpenXES's XOrganizationalExtension: written from this project's callers, which only take the
// shared instance to declare it on a log and to pass it when creating attributes.
package org.deckfour.xes.extension.std;

import org.deckfour.xes.extension.XExtension;

/**
 * The XES Organizational extension (prefix "org"), for the resources that perform events.
 */
public class XOrganizationalExtension extends XExtension {

	private static final XOrganizationalExtension INSTANCE = new XOrganizationalExtension();

	private XOrganizationalExtension() {
		super("Organizational", "org", "http://www.xes-standard.org/org.xesext");
	}

	/**
	 * Returns the single instance of this extension.
	 */
	public static XOrganizationalExtension instance() {
		return INSTANCE;
	}
}
