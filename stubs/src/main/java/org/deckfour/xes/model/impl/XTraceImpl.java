// Stand-in for OpenXES's XTraceImpl: the trace made by the factory for this project's callers.
package org.deckfour.xes.model.impl;

import java.util.ArrayList;

import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XTrace;

/**
 * A trace holding the attribute map it was created with and its events.
 */
public class XTraceImpl extends ArrayList<XEvent> implements XTrace {

	private final XAttributeMap attributes;

	public XTraceImpl(XAttributeMap attributes) {
		this.attributes = attributes;
	}

	@Override
	public XAttributeMap getAttributes() {
		return attributes;
	}
}
