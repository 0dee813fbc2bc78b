// Stand-in for OpenXES's XLog: written from this project's callers, which fill in the
// extensions, global attributes, classifiers and attributes of a log and add traces to it.
package org.deckfour.xes.model;

import java.util.List;
import java.util.Set;

import org.deckfour.xes.classification.XEventAttributeClassifier;
import org.deckfour.xes.extension.XExtension;

/**
 * An event log: a list of traces, with the header data that is written before them.
 */
public interface XLog extends List<XTrace> {

	XAttributeMap getAttributes();

	/**
	 * Returns the extensions the log declares, in the order they were added.
	 */
	Set<XExtension> getExtensions();

	/**
	 * Returns the attributes every trace is declared to carry, with their default values.
	 */
	List<XAttribute> getGlobalTraceAttributes();

	/**
	 * Returns the attributes every event is declared to carry, with their default values.
	 */
	List<XAttribute> getGlobalEventAttributes();

	List<XEventAttributeClassifier> getClassifiers();
}
