/*
 * Builds an XES log from a map of user name to that user's SVN log entries and writes it to
 * C:/mestrado/dissertacao/MineringEventBind.xes. format sets up the log header (extensions, global
 * attributes, classifiers and log attributes), and buildTraces turns each map entry into a trace
 * of commit events. The attribute-map helpers return fresh maps with placeholder values, which
 * buildTraces overwrites through the keys "name", "timestamp" and "resource".
 */
package br.ufrn.backhoe.repminer.formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.deckfour.xes.classification.XEventAttributeClassifier;
import org.deckfour.xes.classification.XEventNameClassifier;
import org.deckfour.xes.classification.XEventResourceClassifier;
import org.deckfour.xes.extension.std.XConceptExtension;
import org.deckfour.xes.extension.std.XLifecycleExtension;
import org.deckfour.xes.extension.std.XOrganizationalExtension;
import org.deckfour.xes.extension.std.XSemanticExtension;
import org.deckfour.xes.extension.std.XTimeExtension;
import org.deckfour.xes.factory.XFactory;
import org.deckfour.xes.factory.XFactoryNaiveImpl;
import org.deckfour.xes.model.XAttributeLiteral;
import org.deckfour.xes.model.XAttributeMap;
import org.deckfour.xes.model.XAttributeTimestamp;
import org.deckfour.xes.model.XEvent;
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.XTrace;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.deckfour.xes.model.impl.XAttributeMapImpl;
import org.deckfour.xes.out.XSerializer;
import org.deckfour.xes.out.XesXmlSerializer;
import org.tmatesoft.svn.core.SVNLogEntry;

/**
 * Este formatter é responsável por formatar os usuários
 * que possuem um número elevado de commits
 *
 */
public class SVNMoreThanXCommitFormatter implements FormatterStrategy<HashMap> {

	private XFactory xfactory = new XFactoryNaiveImpl();

	private XLifecycleExtension lifecycle = XLifecycleExtension.instance();
	private XOrganizationalExtension organizational = XOrganizationalExtension.instance();
	private XTimeExtension time = XTimeExtension.instance();
	private XConceptExtension concept = XConceptExtension.instance();
	private XSemanticExtension semantic = XSemanticExtension.instance();

	@Override
	public void format(HashMap datasource) throws Exception {
		
		// The raw HashMap is assigned to the typed map unchecked; values that are not Sets of
		// SVNLogEntry only fail later, with ClassCastException, when buildTraces iterates them.
		Map<String, Set<SVNLogEntry>> logs = datasource;
		
		XLog log = xfactory.createLog();

		log.getExtensions().add(lifecycle);
		log.getExtensions().add(organizational);
		log.getExtensions().add(time);
		log.getExtensions().add(concept);
		log.getExtensions().add(semantic);

		log.getGlobalTraceAttributes().add(xfactory.createAttributeLiteral("concept:name", "__INVALID__", concept));
		log.getGlobalEventAttributes().add(xfactory.createAttributeLiteral("concept:name", "__INVALID__", concept));

		log.getGlobalEventAttributes().add(xfactory.createAttributeLiteral("lifecycle:transition", "complete", lifecycle));

		XEventNameClassifier nameClassifier = new XEventNameClassifier();
		nameClassifier.setName("Event Name");

		XEventResourceClassifier resourceClassifier = new XEventResourceClassifier();
		resourceClassifier.setName("Resource");

		XEventAttributeClassifier classifier = new XEventAttributeClassifier("MXML Legacy Classifier", 
				new String[] { "concept:name", "lifecycle:transition" });

		log.getClassifiers().add(nameClassifier);
		log.getClassifiers().add(resourceClassifier);
		log.getClassifiers().add(classifier);

		// These log-level texts are fixed strings, the same whatever the input map holds.
		XAttributeLiteralImpl name = new XAttributeLiteralImpl("concept:name", "bugzillaprocess.mxml", concept);
		XAttributeLiteralImpl standard = new XAttributeLiteralImpl("lifecycle:model", "standard", lifecycle);
		XAttributeLiteralImpl source = new XAttributeLiteralImpl("source", "bugzilla2prom");
		XAttributeLiteralImpl description = new XAttributeLiteralImpl("description","Process Extracted from Bugzilla");

		log.getAttributes().put("name", name);
		log.getAttributes().put("standard", standard);
		log.getAttributes().put("source", source);
		log.getAttributes().put("description", description);

		buildTraces(log, logs);

		File file = new File("C:/mestrado/dissertacao/MineringEventBind.xes");
		// try-with-resources closes the stream even if serialization throws, and that exception
		// then propagates out of format; opening the stream truncates any existing file at the
		// path.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			XSerializer serializer = new XesXmlSerializer();
			serializer.serialize(log, fos);
		}
	}	
	
	/**
	 * New map and attribute objects on each call, because buildTraces changes them in place with
	 * setValue; "transition" keeps "complete" and the other values are placeholders.
	 */
	private XAttributeMap createEventAttributes() {
		XAttributeMap eventAttributes = new XAttributeMapImpl();

		eventAttributes.put("resource", xfactory.createAttributeLiteral("org:resource", "default", organizational));
		eventAttributes.put("transition", xfactory.createAttributeLiteral("lifecycle:transition", "complete", lifecycle));
		eventAttributes.put("timestamp", xfactory.createAttributeTimestamp("time:timestamp", new Date(), time));
		eventAttributes.put("name", xfactory.createAttributeLiteral("concept:name", "default", concept));

		return eventAttributes;
	}

	private XAttributeMap createTraceAttributes() {

		XAttributeMap traceAttributes = new XAttributeMapImpl();
		traceAttributes.put("name", xfactory.createAttributeLiteral("concept:name", "default", concept));

		return traceAttributes;
	}
	
	/**
	 * One trace per map entry, named by its key, with one event per SVNLogEntry in the set's
	 * iteration order. Example: {u1 with 3 entries, u2 with an empty set} yields a single trace u1
	 * with 3 events, since u2's empty trace is not added.
	 */
	private void buildTraces(XLog log, Map<String, Set<SVNLogEntry>> datasource) {

		// Declared outside the loop but replaced for each user, so no events carry over from one
		// user to the next.
		XTrace trace = null;
		for(Map.Entry<String, Set<SVNLogEntry>> userEntries : datasource.entrySet()) {
			
			trace = xfactory.createTrace(createTraceAttributes());
				
			
			XAttributeLiteral traceName = (XAttributeLiteral) trace.getAttributes().get("name");
			// define o nome do trace como o nome
			// do usuário
			traceName.setValue(userEntries.getKey());
			
			for(SVNLogEntry entry : userEntries.getValue()) {
				
				 // pega a data 
				 // do commit
				 Date commitDate = entry.getDate();
				 // pega o autor do commit
	             String author = entry.getAuthor();
	             
	             // Each event takes the commit's author and date from the entry itself, not from
	             // the map key used as the trace name; its name is always the fixed label
	             // "COMMIT_WITH_MORE_THAN_20".
	             XEvent event = xfactory.createEvent(createEventAttributes());
	             
	             XAttributeLiteral whoEvent = (XAttributeLiteral) event.getAttributes().get("resource");
        		 XAttributeTimestamp whenEvent = (XAttributeTimestamp) event.getAttributes().get("timestamp");
        		 XAttributeLiteral nameEvent = (XAttributeLiteral) event.getAttributes().get("name");
        		                         
        		 whoEvent.setValue(author);
        		 whenEvent.setValue(commitDate);
        		 nameEvent.setValue("COMMIT_WITH_MORE_THAN_20");
        		 
        		 // adiciona o evento como o commit
        		 // realizado
        		 trace.add(event);
			}
			
			if(!trace.isEmpty())
				log.add(trace);
			
		}		
	}	
}
