// Stand-in for OpenXES's XLogImpl: the log made by the factory for this project's callers.
package org.deckfour.xes.model.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.deckfour.xes.classification.XEventAttributeClassifier;
import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;

/**
 * A log that starts with no traces and an empty header.
 */
public class XLogImpl extends ArrayList<XTrace> implements XLog {

	private final XAttributeMap attributes = new XAttributeMapImpl();

	private final Set<XExtension> extensions = new LinkedHashSet<>();

	private final List<XAttribute> globalTraceAttributes = new ArrayList<>();

	private final List<XAttribute> globalEventAttributes = new ArrayList<>();

	private final List<XEventAttributeClassifier> classifiers = new ArrayList<>();

	@Override
	public XAttributeMap getAttributes() {
		return attributes;
	}

	@Override
	public Set<XExtension> getExtensions() {
		return extensions;
	}

	@Override
	public List<XAttribute> getGlobalTraceAttributes() {
		return globalTraceAttributes;
	}

	@Override
	public List<XAttribute> getGlobalEventAttributes() {
		return globalEventAttributes;
	}

	@Override
	public List<XEventAttributeClassifier> getClassifiers() {
		return classifiers;
	}
}
