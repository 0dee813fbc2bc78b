// Stand-in for OpenXES's XesXmlSerializer: written from this project's callers, which write
// their logs with it; it writes the elements of the model package as XES XML.
package org.deckfour.xes.out;

import java.io.IOException;
import java.io.OutputStream;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.deckfour.xes.classification.XEventAttributeClassifier;
import org.deckfour.xes.extension.XExtension;
import org.deckfour.xes.model.XAttribute;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;

/**
 * Writes a log as XES XML in UTF-8: the extensions, the global trace and event attributes, the
 * classifiers and the log attributes, then each trace with its attributes and events. String
 * attributes become string elements, and timestamps become date elements in ISO-8601 with the
 * offset of the default time zone. A null attribute value makes the writer fail.
 */
public class XesXmlSerializer implements XSerializer {

	private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter
			.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	@Override
	public void serialize(XLog log, OutputStream out) throws IOException {
		try {
			XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			xml.writeStartDocument("UTF-8", "1.0");
			newLine(xml, 0);
			xml.writeStartElement("log");
			xml.writeAttribute("xes.version", "1.0");
			for (XExtension extension : log.getExtensions()) {
				newLine(xml, 1);
				xml.writeEmptyElement("extension");
				xml.writeAttribute("name", extension.getName());
				xml.writeAttribute("prefix", extension.getPrefix());
				xml.writeAttribute("uri", extension.getUri());
			}
			writeGlobal(xml, "trace", log.getGlobalTraceAttributes());
			writeGlobal(xml, "event", log.getGlobalEventAttributes());
			for (XEventAttributeClassifier classifier : log.getClassifiers()) {
				newLine(xml, 1);
				xml.writeEmptyElement("classifier");
				xml.writeAttribute("name", classifier.name());
				xml.writeAttribute("keys", String.join(" ", classifier.getDefiningAttributeKeys()));
			}
			writeAttributes(xml, log.getAttributes().values(), 1);
			for (XTrace trace : log) {
				newLine(xml, 1);
				xml.writeStartElement("trace");
				writeAttributes(xml, trace.getAttributes().values(), 2);
				for (XEvent event : trace) {
					newLine(xml, 2);
					xml.writeStartElement("event");
					writeAttributes(xml, event.getAttributes().values(), 3);
					newLine(xml, 2);
					xml.writeEndElement();
				}
				newLine(xml, 1);
				xml.writeEndElement();
			}
			newLine(xml, 0);
			xml.writeEndElement();
			newLine(xml, 0);
			xml.writeEndDocument();
			xml.close();
		} catch (XMLStreamException e) {
			throw new IOException("Could not write the XES log", e);
		}
		out.flush();
	}

	private void writeGlobal(XMLStreamWriter xml, String scope, Collection<XAttribute> attributes)
			throws XMLStreamException {
		newLine(xml, 1);
		xml.writeStartElement("global");
		xml.writeAttribute("scope", scope);
		writeAttributes(xml, attributes, 2);
		newLine(xml, 1);
		xml.writeEndElement();
	}

	/**
	 * Writes each attribute under its own XES key, one per line at the given depth.
	 */
	private void writeAttributes(XMLStreamWriter xml, Collection<XAttribute> attributes, int depth)
			throws XMLStreamException {
		for (XAttribute attribute : attributes) {
			newLine(xml, depth);
			if (attribute instanceof XAttributeTimestamp) {
				xml.writeEmptyElement("date");
				xml.writeAttribute("key", attribute.getKey());
				xml.writeAttribute("value", DATE_FORMAT.format(
						((XAttributeTimestamp) attribute).getValue().toInstant().atZone(ZoneId.systemDefault())));
			} else {
				xml.writeEmptyElement("string");
				xml.writeAttribute("key", attribute.getKey());
				xml.writeAttribute("value", ((XAttributeLiteral) attribute).getValue());
			}
		}
	}

	private void newLine(XMLStreamWriter xml, int depth) throws XMLStreamException {
		xml.writeCharacters("\n" + "\t".repeat(depth));
	}
}
