/*
 * Turns Bugzilla bug histories, given as nested XML-RPC arrays and maps, into an XES event log and
 * writes it to C:/ProM/prom.xes. format builds the log header (extensions, global attributes,
 * classifiers and log attributes), hands the log to buildTraces to add one trace per bug with
 * status changes, and then serializes the log. createEventAttributes and createTraceAttributes
 * return fresh attribute maps with placeholder values, which buildTraces overwrites by looking
 * them up under the map keys "name", "timestamp" and "resource", so those keys must stay in step
 * across the three methods.
 */
package br.ufrn.backhoe.repminer.formatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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

import redstone.xmlrpc.XmlRpcArray;

public class PromFormatterImpl implements FormatterStrategy<HashMap> {
	
	/**
	 * One factory creates the log, traces, events and attributes; the extension fields hold the
	 * library's shared instances, which format registers on each new log.
	 */
	private XFactory xfactory = new XFactoryNaiveImpl();
	
	private XLifecycleExtension lifecycle = XLifecycleExtension.instance();
	private XOrganizationalExtension organizational = XOrganizationalExtension.instance();
	private XTimeExtension time = XTimeExtension.instance();
	private XConceptExtension concept = XConceptExtension.instance();
	private XSemanticExtension semantic = XSemanticExtension.instance();

	@Override
	public void format(HashMap datasource) throws IOException {
		 		
		XLog log = xfactory.createLog();
		
        log.getExtensions().add(lifecycle);
        log.getExtensions().add(organizational);
        log.getExtensions().add(time);
        log.getExtensions().add(concept);
        log.getExtensions().add(semantic);
			
		// These declare the keys that traces and events are expected to carry, with "__INVALID__"
		// as the default for concept:name and, below, "complete" for lifecycle:transition.
		log.getGlobalTraceAttributes().add(xfactory.createAttributeLiteral("concept:name", "__INVALID__", concept));
		log.getGlobalEventAttributes().add(xfactory.createAttributeLiteral("concept:name", "__INVALID__", concept));
		    
		log.getGlobalEventAttributes().add(
			xfactory.createAttributeLiteral("lifecycle:transition", "complete", lifecycle));
		
	    XEventNameClassifier nameClassifier = new XEventNameClassifier();
        nameClassifier.setName("Event Name");
        
        XEventResourceClassifier resourceClassifier = new XEventResourceClassifier();
        resourceClassifier.setName("Resource");
            
        // The classifier reads the XES keys "concept:name" and "lifecycle:transition", which the
        // serialized events carry, not the map keys used in createEventAttributes.
        XEventAttributeClassifier classifier = new XEventAttributeClassifier("MXML Legacy Classifier", new String[] { "concept:name", "lifecycle:transition" });
                    
        // Three classifiers let a reader group events by name, by resource, or by name together
        // with transition.
        log.getClassifiers().add(nameClassifier);
        log.getClassifiers().add(resourceClassifier);
        log.getClassifiers().add(classifier);
           
        XAttributeLiteralImpl name = new XAttributeLiteralImpl("concept:name", "bugzillaprocess.mxml", concept);
        XAttributeLiteralImpl standard = new XAttributeLiteralImpl("lifecycle:model", "standard", lifecycle);
        XAttributeLiteralImpl source = new XAttributeLiteralImpl("source", "bugzilla2prom");
        XAttributeLiteralImpl description = new XAttributeLiteralImpl("description", "Process Extracted from Bugzilla");
                        
        log.getAttributes().put("name", name);
		log.getAttributes().put("standard", standard);
		log.getAttributes().put("source", source);
		log.getAttributes().put("description", description);
		
		// A missing "bugshistories" key or unexpected value types make buildTraces throw
		// NullPointerException or ClassCastException here, before any file is opened.
		buildTraces(log, datasource);
		
		// FileOutputStream truncates any existing file at this path; if it can't be opened, the
		// IOException propagates from format, and once it is open the finally block closes it even
		// when serialization throws.
		File file = new File("C:/ProM/prom.xes");
		FileOutputStream fos = new FileOutputStream(file);

		try {
			XSerializer serializer = new XesXmlSerializer();
			serializer.serialize(log, fos);
		} finally {
			fos.close();
		}
	}
	
	/**
	 * Creates a new map and new attribute objects on each call, because buildTraces changes them
	 * in place with setValue; a shared map would leave every event with the last values written.
	 * The "default" strings and the current time are placeholders, while "transition" stays
	 * "complete".
	 */
	private XAttributeMap createEventAttributes(){
		XAttributeMap eventAttributes = new XAttributeMapImpl();
								
		eventAttributes.put("resource", xfactory.createAttributeLiteral("org:resource", "default", organizational));
		eventAttributes.put("transition", xfactory.createAttributeLiteral("lifecycle:transition", "complete", lifecycle));
		eventAttributes.put("timestamp", xfactory.createAttributeTimestamp("time:timestamp", new Date(), time));
		eventAttributes.put("name", xfactory.createAttributeLiteral("concept:name", "default", concept));
		
		return eventAttributes;
	}
	
	/**
	 * Also fresh per trace; only "name" is present, and buildTraces sets it to the bug id.
	 */
	private XAttributeMap createTraceAttributes(){
		
		XAttributeMap traceAttributes = new XAttributeMapImpl();
		traceAttributes.put("name", xfactory.createAttributeLiteral("concept:name", "default", concept));
		
		return traceAttributes;
	}

	/**
	 * Walks datasource["bugshistories"], then each element's "bugs", each bug's "history" and each
	 * entry's "changes", turning every change whose field_name is "bug_status" into an event.
	 */
	private void buildTraces(XLog log, Map datasource) {
		
		XmlRpcArray bugsArray = (XmlRpcArray) datasource.get("bugshistories");
		for (Object bugs : bugsArray) {
			
			// One trace is created per bug, and its name is set to the id of that bug.
			Map bugsHash = (Map) bugs;
			XmlRpcArray histories = (XmlRpcArray)bugsHash.get("bugs");
			for(Object bug : histories) {
				XTrace trace = xfactory.createTrace(createTraceAttributes());
				
				XAttributeLiteral traceName = (XAttributeLiteral)trace.getAttributes().get("name");
				// The id must be an Integer or the cast throws ClassCastException.
				traceName.setValue(String.valueOf((Integer)((Map)bug).get("id")));
				XmlRpcArray history = (XmlRpcArray) ((Map) bug).get("history");
				for(Object historyEntry : history) {
					
					XmlRpcArray changes = (XmlRpcArray)((Map)historyEntry).get("changes");
					for(Object change : changes) {
												
						// Changes to other fields are ignored; a bug with no bug_status change
						// keeps an empty trace, which is dropped at the end.
						if(((Map) change).get("field_name").equals("bug_status")) {
							
							// Before the first status change, a starting event is added, timed and
							// attributed from creation_time and creator of the enclosing bugsHash
							// entry and named after the status this change removed. Example:
							// changes NEW to ASSIGNED, then ASSIGNED to RESOLVED, give three
							// events named NEW, ASSIGNED, RESOLVED.
							if(trace.isEmpty()) {
								
								Date creationTime = (Date)bugsHash.get("creation_time");
	                            String creator = (String)bugsHash.get("creator");
	                                
	                            XEvent event = xfactory.createEvent(createEventAttributes());
		                    		                        		
		                        XAttributeTimestamp whenEvent = (XAttributeTimestamp)event.getAttributes().get("timestamp");
		                        XAttributeLiteral whoEvent = (XAttributeLiteral)event.getAttributes().get("resource");
		                    		                        		                    
		                        whenEvent.setValue(creationTime);
		                        whoEvent.setValue(creator);	
		                            
		                        XAttributeLiteral nameEvent = (XAttributeLiteral)event.getAttributes().get("name");
		                        nameEvent.setValue((String)((Map)change).get("removed"));
		                            
		                        trace.add(event);  
							}
	                    		                        
	                        // Every status change adds one event named after the status it added,
	                        // using the history entry's "when" and "who".
	                        XEvent event = xfactory.createEvent(createEventAttributes());
	                    		                        
	                        XAttributeTimestamp whenEvent = (XAttributeTimestamp)event.getAttributes().get("timestamp");
	                        XAttributeLiteral whoEvent = (XAttributeLiteral)event.getAttributes().get("resource");
	                        		                        		                    
	                        whenEvent.setValue((Date)((Map)historyEntry).get("when"));
	                        whoEvent.setValue((String)((Map)historyEntry).get("who"));	
	                        		                            
	                        XAttributeLiteral nameEvent = (XAttributeLiteral)event.getAttributes().get("name");
	                        nameEvent.setValue((String)((Map)change).get("added"));
	                        		                            
	                        trace.add(event);  						
							
						}
					}
					
				}
				
				if(!trace.isEmpty())
					log.add(trace);
			}
		}		
	}
}
