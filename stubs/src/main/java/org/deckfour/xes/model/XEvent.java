// Stand-in for OpenXES's XEvent: written from this project's callers, which read an event's
// attributes and add the event to a trace.
package org.deckfour.xes.model;

/**
 * An event of a trace.
 */
public interface XEvent {

	XAttributeMap getAttributes();
}
