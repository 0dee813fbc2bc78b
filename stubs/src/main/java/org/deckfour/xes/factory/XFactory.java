// Stand-in for OpenXES's XFactory: written from this project's callers, which create logs,
// traces, events and string and date attributes through it.
package org.deckfour.xes.factory;

import java.util.Date;

import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;

/**
 * Creates the elements of an event log.
 */
public interface XFactory {

	/**
	 * Creates a log with no traces and an empty header.
	 */
	XLog createLog();

	/**
	 * Creates an empty trace that uses the given map as its attributes.
	 */
	XTrace createTrace(XAttributeMap attributes);

	/**
	 * Creates an event that uses the given map as its attributes.
	 */
	XEvent createEvent(XAttributeMap attributes);

	XAttributeLiteral createAttributeLiteral(String key, String value, XExtension extension);

	XAttributeTimestamp createAttributeTimestamp(String key, Date value, XExtension extension);
}
