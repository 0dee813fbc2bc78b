// Stand-in for OpenXES's XTrace: written from this project's callers, which read a trace's
// attributes, add events to it and check whether it is empty.
package org.deckfour.xes.model;

import java.util.List;

/**
 * A trace: a list of events, in the order they were added, with attributes of its own.
 */
public interface XTrace extends List<XEvent> {

	XAttributeMap getAttributes();
}
