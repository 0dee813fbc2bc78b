package br.ufrn.backhoe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Test helper: the events of an XES log a job wrote.
 */
public class Xes {

	/**
	 * @return one line per event, sorted: the trace's concept:name, then the event's org:resource,
	 *         time:timestamp and concept:name, separated by " | "
	 */
	public static List<String> events(File file) throws Exception {
		List<String> events = new ArrayList<String>();
		NodeList traces = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
				.getElementsByTagName("trace");
		for (int t = 0; t < traces.getLength(); t++) {
			Element trace = (Element) traces.item(t);
			NodeList traceEvents = trace.getElementsByTagName("event");
			for (int e = 0; e < traceEvents.getLength(); e++) {
				Element event = (Element) traceEvents.item(e);
				events.add(value(trace, "concept:name") + " | " + value(event, "org:resource") + " | "
						+ value(event, "time:timestamp") + " | " + value(event, "concept:name"));
			}
		}
		Collections.sort(events);
		return events;
	}

	/** The value of the element's own attribute of that key. */
	private static String value(Element element, String key) {
		for (org.w3c.dom.Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && key.equals(((Element) child).getAttribute("key"))) {
				return ((Element) child).getAttribute("value");
			}
		}
		return null;
	}
}
