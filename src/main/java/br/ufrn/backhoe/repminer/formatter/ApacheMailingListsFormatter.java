/*
 * Exports mailing-list messages from the database as an XES event log. format reads a classpath
 * properties file in which the 'project' entry names the project and every other value is a
 * comma-separated token list. It queries the DAO with each list and maps the whole value to the
 * messages found. It then sets up the log's extensions, global attributes and classifiers.
 * buildTraces turns each list's messages into one trace, and the log is written to src/mails.xes
 * under the working directory. The two attribute-map builders supply fresh placeholder attributes,
 * which buildTraces overwrites.
 */
package br.ufrn.backhoe.repminer.formatter;

import br.ufrn.backhoe.persistence.ApacheMailListMessageDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.ApacheMailListMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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

public class ApacheMailingListsFormatter extends Formatter {

	/** The Constant DATASOURCE. */
	private static final String DATASOURCE = "datasource";

	/** The xfactory. */
	private XFactory xfactory;

	/** The lifecycle. */
	private XLifecycleExtension lifecycle;

	/** The organizational. */
	private XOrganizationalExtension organizational;

	/** The time. */
	private XTimeExtension time;

	/** The concept. */
	private XConceptExtension concept;

	/** The semantic. */
	private XSemanticExtension semantic;

	/** The dao. */
	private ApacheMailListMessageDAO dao = FactoryDAO.getFactoryDAO(
			DAOType.HIBERNATE).getApacheMailListMessageDAO();

	/**
	 * Constructor.
	 */
	public ApacheMailingListsFormatter() {
		super();
		// format registers these five extensions on the log, and every attribute created later is
		// bound to one of them, so they must be set before format runs.
		this.xfactory = new XFactoryNaiveImpl();
		this.lifecycle = XLifecycleExtension.instance();
		this.organizational = XOrganizationalExtension.instance();
		this.time = XTimeExtension.instance();
		this.concept = XConceptExtension.instance();
		this.semantic = XSemanticExtension.instance();
	}

	@Override
	public void format() {

		InputStream in = null;
		FileOutputStream fos = null;

		try {
			in = ApacheMailingListsFormatter.class
					.getResourceAsStream("/regexp-mail-developers.properties");

			Properties prop = new Properties();
			prop.load(in);

			String project = prop.getProperty("project");

			// The project entry is removed before values() is taken so that it is not queried as a
			// token list itself.
			prop.remove("project");

			Collection keys = prop.values();

			Map<String, List<ApacheMailListMessage>> developersAndMails = new HashMap<String, List<ApacheMailListMessage>>();

			for (Object obj : keys) {

				String objString = (String) obj;

				// For example, a value 'a,b' becomes the tokens [a, b], and both go into a single
				// DAO query.
				String[] tokens = objString.split(",");

				List<ApacheMailListMessage> messages = dao
						.getMessagesFromDevelopersTokens(project, tokens);

				// The key is the whole unsplit value, which later becomes the trace name; two
				// identical values collapse into one entry.
				developersAndMails.put(objString, messages);
			}

			XLog log = xfactory.createLog();

			log.getExtensions().add(lifecycle);
			log.getExtensions().add(organizational);
			log.getExtensions().add(time);
			log.getExtensions().add(concept);
			log.getExtensions().add(semantic);

			// These global attributes declare the keys that every trace and event carries, with
			// __INVALID__ and complete as declared defaults.
			log.getGlobalTraceAttributes().add(
					xfactory.createAttributeLiteral("concept:name",
							"__INVALID__", concept));
			log.getGlobalEventAttributes().add(
					xfactory.createAttributeLiteral("concept:name",
							"__INVALID__", concept));
			log.getGlobalEventAttributes().add(
					xfactory.createAttributeLiteral("lifecycle:transition",
							"complete", lifecycle));

			XEventNameClassifier nameClassifier = new XEventNameClassifier();
			nameClassifier.setName("Event Name");

			XEventResourceClassifier resourceClassifier = new XEventResourceClassifier();
			resourceClassifier.setName("Resource");

			// Every event is created with transition 'complete', so this classifier in practice
			// separates events by concept name alone.
			XEventAttributeClassifier classifier = new XEventAttributeClassifier(
					"MXML Legacy Classifier", new String[] { "concept:name",
							"lifecycle:transition" });

			log.getClassifiers().add(nameClassifier);
			log.getClassifiers().add(resourceClassifier);
			log.getClassifiers().add(classifier);

			XAttributeLiteralImpl name = new XAttributeLiteralImpl(
					"concept:name", "apachemaillist.mxml", concept);
			XAttributeLiteralImpl standard = new XAttributeLiteralImpl(
					"lifecycle:model", "standard", lifecycle);
			XAttributeLiteralImpl source = new XAttributeLiteralImpl("source",
					"backhoe");
			XAttributeLiteralImpl description = new XAttributeLiteralImpl(
					"description", "Mails from Apache's Mail Lists");

			log.getAttributes().put("name", name);
			log.getAttributes().put("standard", standard);
			log.getAttributes().put("source", source);
			log.getAttributes().put("description", description);

			// Traces are added only after the log header is complete, and the log is serialized
			// only after all traces exist.
			buildTraces(log, developersAndMails);

			String dir = System.getProperty("user.dir");
			String separator = System.getProperty("file.separator");
			// The path depends on the working directory: running from /work writes
			// /work/src/mails.xes, replacing any existing file.
			File file = new File(dir + separator + "src" + separator
					+ "mails.xes");

			fos = new FileOutputStream(file);
			XSerializer serializer = new XesXmlSerializer();
			serializer.serialize(log, fos);

		} catch (IOException ioe) {
			// Errors are only printed, and format returns normally, so the caller cannot tell
			// whether the export succeeded.
			ioe.printStackTrace();
		} finally {
			// Each stream is closed in its own try block, so a failure closing one does not stop
			// the other from being closed.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds one trace per developer, with one event per mail message.
	 * 
	 * @param log
	 *            the log the non-empty traces are added to
	 * @param developersAndMails
	 *            the mail messages of each developer
	 */
	private void buildTraces(XLog log,
			Map<String, List<ApacheMailListMessage>> developersAndMails) {

		XTrace trace = null;

		for (Map.Entry<String, List<ApacheMailListMessage>> userEntries : developersAndMails
				.entrySet()) {

			// A fresh attribute map per trace keeps traces from sharing attribute objects, so
			// renaming one trace leaves the others unchanged.
			trace = xfactory.createTrace(createTraceAttributes());

			XAttributeLiteral traceName = (XAttributeLiteral) trace
					.getAttributes().get("name");

			// The placeholder 'default' is replaced by the key string, for example 'a,b'.
			traceName.setValue(userEntries.getKey());

			for (ApacheMailListMessage entry : userEntries.getValue()) {

				Date commitDate = entry.getDate();
				String author = entry.getAuthor();

				// The lookups below rely on the keys resource, timestamp and name set by
				// createEventAttributes; if those keys were renamed, get would return null.
				XEvent event = xfactory.createEvent(createEventAttributes());
				XAttributeLiteral whoEvent = (XAttributeLiteral) event
						.getAttributes().get("resource");
				XAttributeTimestamp whenEvent = (XAttributeTimestamp) event
						.getAttributes().get("timestamp");
				XAttributeLiteral nameEvent = (XAttributeLiteral) event
						.getAttributes().get("name");
				whoEvent.setValue(author);
				whenEvent.setValue(commitDate);
				// The event name is the message's own toString text.
				nameEvent.setValue(entry.toString());

				// Events keep the order in which the DAO returned the messages; nothing here sorts
				// them by date.
				trace.add(event);
			}

			// A key whose query found no messages produces no trace.
			if (!trace.isEmpty()) {
				log.add(trace);
			}
		}
	}

	/**
	 * Creates the trace attributes.
	 * 
	 * @return XAttributeMap
	 */
	private XAttributeMap createTraceAttributes() {

		XAttributeMap traceAttributes = new XAttributeMapImpl();

		// The map key 'name' differs from the XES key concept:name; buildTraces looks the
		// attribute up by 'name'.
		traceAttributes.put("name", xfactory.createAttributeLiteral(
				"concept:name", "default", concept));

		return traceAttributes;
	}

	/**
	 * Creates the event attributes.
	 * 
	 * @return XAttributeMap
	 */
	private XAttributeMap createEventAttributes() {
		XAttributeMap eventAttributes = new XAttributeMapImpl();
		eventAttributes.put("resource", xfactory.createAttributeLiteral(
				"org:resource", "default", organizational));
		eventAttributes.put("transition", xfactory.createAttributeLiteral(
				"lifecycle:transition", "complete", lifecycle));
		// The current time is only a placeholder, which buildTraces always overwrites with the
		// message date.
		eventAttributes.put("timestamp", xfactory.createAttributeTimestamp(
				"time:timestamp", new Date(), time));
		eventAttributes.put("name", xfactory.createAttributeLiteral(
				"concept:name", "default", concept));
		return eventAttributes;
	}
}
