// Stand-in for OpenXES's XFactoryNaiveImpl: the factory this project's callers instantiate.
package org.deckfour.xes.factory;

import java.util.Date;

import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.deckfour.xes.model.impl.XAttributeTimestampImpl;
import org.deckfour.xes.model.impl.XEventImpl;
import org.deckfour.xes.model.impl.XLogImpl;
import org.deckfour.xes.model.impl.XTraceImpl;

/**
 * Creates the in-memory elements of the model.impl package.
 */
public class XFactoryNaiveImpl implements XFactory {

	@Override
	public XLog createLog() {
		return new XLogImpl();
	}

	@Override
	public XTrace createTrace(XAttributeMap attributes) {
		return new XTraceImpl(attributes);
	}

	@Override
	public XEvent createEvent(XAttributeMap attributes) {
		return new XEventImpl(attributes);
	}

	@Override
	public XAttributeLiteral createAttributeLiteral(String key, String value, XExtension extension) {
		return new XAttributeLiteralImpl(key, value, extension);
	}

	/**
	 * The extension is not kept, since the key already carries the extension's prefix.
	 */
	@Override
	public XAttributeTimestamp createAttributeTimestamp(String key, Date value, XExtension extension) {
		return new XAttributeTimestampImpl(key, value);
	}
}
