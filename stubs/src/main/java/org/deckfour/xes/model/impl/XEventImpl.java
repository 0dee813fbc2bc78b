// Stand-in for OpenXES's XEventImpl: the event made by the factory for this project's callers.
package org.deckfour.xes.model.impl;

import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XEvent;

/**
 * An event holding the attribute map it was created with.
 */
public class XEventImpl implements XEvent {

	private final XAttributeMap attributes;

	public XEventImpl(XAttributeMap attributes) {
		this.attributes = attributes;
	}

	@Override
	public XAttributeMap getAttributes() {
		return attributes;
	}
}
