/*
 * Builds an XES process-mining log from blame records, treating each distinct blamed revision as
 * one buggy commit and each author as one trace of BUGGY_COMMIT events. format() first sets up the
 * log's extensions, global attributes, classifiers and log-level attributes. Inside a transaction
 * opened on the commit DAO, it then loads all blames, reduces them to one commit per revision and
 * groups those commits by author. buildTraces turns the author map into traces, filling the
 * placeholder attribute maps that createTraceAttributes and createEventAttributes supply. After
 * the transaction is committed, the log is written as XES XML to a fixed file path.
 */
package br.ufrn.backhoe.repminer.formatter;

import br.ufrn.backhoe.persistence.HibernateBlameDAO;
import br.ufrn.backhoe.persistence.HibernateCommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.Blame;
import br.ufrn.backhoe.repminer.model.Commit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
import org.hibernate.Transaction;

public class BuggyCommitFormatter extends Formatter {

	private XFactory xfactory = new XFactoryNaiveImpl();

	private XLifecycleExtension lifecycle = XLifecycleExtension.instance();

	private XOrganizationalExtension organizational = XOrganizationalExtension.instance();

	private XTimeExtension time = XTimeExtension.instance();

	private XConceptExtension concept = XConceptExtension.instance();

	private XSemanticExtension semantic = XSemanticExtension.instance();
	
	/**
	 * Assigned in format() on each call rather than at construction, so these are null until
	 * format() runs.
	 */
	private HibernateCommitDAO commitDao;
	
	private HibernateBlameDAO blameDao; 

	@Override
	public void format() {

		XLog log = xfactory.createLog();

		// add extensions
		log.getExtensions().add(lifecycle);
		log.getExtensions().add(organizational);
		log.getExtensions().add(time);
		log.getExtensions().add(concept);
		log.getExtensions().add(semantic);

		// add trace and event globals
		log.getGlobalTraceAttributes().add(xfactory.createAttributeLiteral("concept:name", "__INVALID__", concept));
		log.getGlobalEventAttributes().add(xfactory.createAttributeLiteral("concept:name", "__INVALID__", concept));
		log.getGlobalEventAttributes()
				.add(xfactory.createAttributeLiteral("lifecycle:transition", "complete", lifecycle));

		XEventNameClassifier nameClassifier = new XEventNameClassifier();
		nameClassifier.setName("Event Name");
		XEventResourceClassifier resourceClassifier = new XEventResourceClassifier();
		resourceClassifier.setName("Resource");
		// This classifier reads the attribute keys "concept:name" and "lifecycle:transition", which
		// are the keys the serialized events carry.
		XEventAttributeClassifier classifier = new XEventAttributeClassifier("MXML Legacy Classifier", new String[] {
				"concept:name", "lifecycle:transition" });

		// add classifiers
		log.getClassifiers().add(nameClassifier);
		log.getClassifiers().add(resourceClassifier);
		log.getClassifiers().add(classifier);

		// add xlog attributes
		XAttributeLiteralImpl name = new XAttributeLiteralImpl("concept:name", "promiser.mxml", concept);
		XAttributeLiteralImpl standard = new XAttributeLiteralImpl("lifecycle:model", "standard", lifecycle);
		XAttributeLiteralImpl source = new XAttributeLiteralImpl("source", "promiser2prom");
		XAttributeLiteralImpl description = new XAttributeLiteralImpl("description",
				"Process Extracted from Bugzilla");

		// The map keys here are short names, while the attribute objects carry the standard XES
		// keys such as concept:name.
		log.getAttributes().put("name", name);
		log.getAttributes().put("standard", standard);
		log.getAttributes().put("source", source);
		log.getAttributes().put("description", description);
		
		
		// Both DAOs come from the factory cast to HibernateFactoryDAO, so a factory of another
		// type makes this line throw ClassCastException.
		commitDao = ((HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)).getCommitDao();
		blameDao = ((HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)).getBlameDao();
		
		// The blame read and the whole trace build happen between beginTransaction here and
		// commit(tx) below.
		Transaction tx = commitDao.beginTransaction();
		
		List<Blame> blames = blameDao.getAllBlames();
		
		// Keyed by revision, so only the first blame seen for a revision becomes a commit; for
		// example, blames (r5, alice), (r5, bob), (r7, alice) give two commits: r5 by alice and r7
		// by alice. These Commit objects are built in memory from blame fields, not loaded through
		// commitDao.
		Map<Long, Commit> buggyCommits = new HashMap<>();
		
		
		for (Blame blame : blames) {
			if(!buggyCommits.containsKey(blame.getRevision())) {
				Commit commit = new Commit();
				commit.setAuthor(blame.getAuthor());
				if(blame.getAuthor() == null){
					System.out.println("aqui");
				}
				commit.setDate(blame.getDate());
				commit.setRevision(blame.getRevision());
				buggyCommits.put(commit.getRevision(), commit);
			}
		}
		
		// Groups commits by author; for example, r5 alice, r7 alice, r9 bob gives {alice: [r5,
		// r7], bob: [r9]}. Order inside each list follows HashMap iteration, not date. HashMap
		// accepts a null author as a key, and buildTraces skips that group. The assert only runs
		// when assertions are enabled.
		Map<String, List<Commit>> nameCommit = new HashMap<>();
		for(Map.Entry<Long, Commit> entry: buggyCommits.entrySet()){
			Commit commit = entry.getValue();
			assert (commit.getAuthor() != null);
			if(!nameCommit.containsKey(commit.getAuthor())){
				List<Commit> commits = new ArrayList<>();
				commits.add(commit);
				nameCommit.put(commit.getAuthor(), commits);
				continue;
			}
			List<Commit> commits = nameCommit.get(commit.getAuthor());
			commits.add(commit);
			nameCommit.put(commit.getAuthor(), commits);
		}
		
		this.buildTraces(log, nameCommit);

		// Serialization runs after the commit. An IOException is only printed, so format() still
		// returns normally.
		commitDao.commit(tx);

		try {
			// FileOutputStream replaces any existing file at this path.
			File file = new File("C:/ProM/prom.xes");
			FileOutputStream fos = new FileOutputStream(file);
			XSerializer serializer = new XesXmlSerializer();
			serializer.serialize(log, fos);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a new map on every call so events never share attribute objects; setValue on one
	 * event's attribute therefore cannot change another event. The current-time timestamp and the
	 * "default" resource and name are placeholders that buildTraces overwrites.
	 */
	private XAttributeMap createEventAttributes() {
		XAttributeMap eventAttributes = new XAttributeMapImpl();
		eventAttributes.put("resource",
				xfactory.createAttributeLiteral("org:resource", "default", organizational));
		eventAttributes.put("transition",
				xfactory.createAttributeLiteral("lifecycle:transition", "complete", lifecycle));
		eventAttributes.put("timestamp", xfactory.createAttributeTimestamp("time:timestamp", new Date(), time));
		eventAttributes.put("name", xfactory.createAttributeLiteral("concept:name", "default", concept));
		return eventAttributes;
	}

	/**
	 * Returns a new map on each call; the "default" name is replaced by the author in buildTraces.
	 */
	private XAttributeMap createTraceAttributes() {
		XAttributeMap traceAttributes = new XAttributeMapImpl();
		traceAttributes.put("name", xfactory.createAttributeLiteral("concept:name", "default", concept));
		return traceAttributes;
	}

	/**
	 * Makes one trace per author and one event per commit. It looks up attributes by the short
	 * keys set in the create methods, so those keys must stay in step with the lookups here.
	 */
	private void buildTraces(XLog log, Map<String, List<Commit>> datasource) {
		// build traces
		for (Map.Entry<String, List<Commit>> entry : datasource.entrySet()) {
			XTrace trace = xfactory.createTrace(this.createTraceAttributes());
			XAttributeLiteral traceName = (XAttributeLiteral) trace.getAttributes().get("name");

			String name = entry.getKey();
			
			// The trace is already created at this point, but for a null author it is dropped
			// before being added to the log.
			if(name == null){
				continue;
			}
			
			traceName.setValue(name);
			for (Commit buggyCommit : entry.getValue()) {
				XEvent event = xfactory.createEvent(this.createEventAttributes());
				XAttributeTimestamp whenEvent = (XAttributeTimestamp) event.getAttributes().get("timestamp");
				XAttributeLiteral whoEvent = (XAttributeLiteral) event.getAttributes().get("resource");
					
				// The event time is the blame date and the org:resource value is the author, so
				// the author appears both as the trace name and on each event.
				whenEvent.setValue(buggyCommit.getDate());
				whoEvent.setValue(buggyCommit.getAuthor());

				XAttributeLiteral nameEvent = (XAttributeLiteral) event.getAttributes().get("name");
				nameEvent.setValue("BUGGY_COMMIT");
				trace.add(event);
			}
			// Lists built by format() always hold at least one commit, so this only drops a trace
			// when a caller passes an empty list.
			if (!trace.isEmpty()) {
				log.add(trace);
			}
		}
	}

}
