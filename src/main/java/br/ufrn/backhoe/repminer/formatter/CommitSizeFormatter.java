/*
 * Sums per-developer commit-size figures from 36 CSV resources on the classpath and stores one
 * AuthorTotalCommitSize record per file through a Hibernate-backed ComplexCommitDAO. format()
 * first assembles an XES log header with extensions, global attributes, classifiers and log
 * attributes. It then opens every resource, maps a developer key to its reader and walks the map.
 * For each reader it skips the first line, adds up the numeric columns of the remaining rows and
 * persists the totals in a transaction of its own. Any exception in that loop stops it, and the
 * finally block closes every reader whether or not the loop finished.
 */
package br.ufrn.backhoe.repminer.formatter;

import br.ufrn.backhoe.persistence.ComplexCommitDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.AuthorTotalCommitSize;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import org.deckfour.xes.model.XLog;
import org.deckfour.xes.model.impl.XAttributeLiteralImpl;
import org.hibernate.Transaction;

/**
 * The XES objects and the DAO are set up per instance by field initializers, so the DAO lookup
 * runs when the formatter is constructed, before format() is called.
 */
public class CommitSizeFormatter extends Formatter {

	/**
	 * Creates the in-memory XES model objects (the log and its attribute literals) that format()
	 * builds.
	 */
	private XFactory xfactory = new XFactoryNaiveImpl();
	/**
	 * Each extension object comes from its instance() method and is attached to the log, so the
	 * log declares the lifecycle:, org:, time:, concept: and semantic: attribute prefixes.
	 */
	private XLifecycleExtension lifecycle = XLifecycleExtension.instance();
	private XOrganizationalExtension organizational = XOrganizationalExtension.instance();
	private XTimeExtension time = XTimeExtension.instance();
	private XConceptExtension concept = XConceptExtension.instance();
	private XSemanticExtension semantic = XSemanticExtension.instance();
	/**
	 * Asks for the Hibernate implementation; complexCommitDao below is taken from this factory.
	 */
	private FactoryDAO factoryDAO = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
	/**
	 * Must stay declared after factoryDAO: Java runs field initializers in textual order, and a
	 * forward reference to factoryDAO here would not compile.
	 */
	private ComplexCommitDAO complexCommitDao = factoryDAO.getComplexCommitDao();
	
	@Override
	public void format() {
	
		// The log is built from scratch on each call, so repeated calls to format() share no
		// header state.
		XLog log = xfactory.createLog();
		
		/* Extensions */
		log.getExtensions().add(lifecycle);
		log.getExtensions().add(organizational);
		log.getExtensions().add(time);
		log.getExtensions().add(concept);
		log.getExtensions().add(semantic);
		
		/* Global Trace Attributes */
		log.getGlobalTraceAttributes().add(xfactory.createAttributeLiteral("concept:name", "__INVALID__", concept));
		
		/* Global Event Attributes */
		log.getGlobalEventAttributes().add(xfactory.createAttributeLiteral("concept:name", "__INVALID__", concept));
		// Global event attributes give defaults that every event is expected to carry; here each
		// event defaults to a placeholder name and a complete lifecycle transition.
		log.getGlobalEventAttributes().add(xfactory.createAttributeLiteral("lifecycle:transition", "complete", lifecycle));

		/* Classifiers */
		XEventNameClassifier nameClassifier = new XEventNameClassifier();
		nameClassifier.setName("Event Name");
		XEventResourceClassifier resourceClassifier = new XEventResourceClassifier();
		resourceClassifier.setName("Resource");
		// Classes events by the pair concept:name and lifecycle:transition, so one activity name
		// seen with two different transitions counts as two event classes.
		XEventAttributeClassifier classifier = new XEventAttributeClassifier("MXML Legacy Classifier", "concept:name", "lifecycle:transition");

		log.getClassifiers().add(nameClassifier);
		log.getClassifiers().add(resourceClassifier);
		log.getClassifiers().add(classifier);


		// Attributes built with an extension (name, standard) belong to that extension's prefix;
		// source and description are plain literals with no extension.
		XAttributeLiteralImpl name = new XAttributeLiteralImpl("concept:name", "promiser.mxml", concept);
		XAttributeLiteralImpl standard = new XAttributeLiteralImpl("lifecycle:model", "standard", lifecycle);
		XAttributeLiteralImpl source = new XAttributeLiteralImpl("source", "promiser2prom");
		XAttributeLiteralImpl description = new XAttributeLiteralImpl("description", "Process Extracted from Bugzilla");

		// The map keys here are short names, not the attributes' own keys, so the name attribute
		// is held under "name" although its key is concept:name.
		log.getAttributes().put("name", name);
		log.getAttributes().put("standard", standard);
		log.getAttributes().put("source", source);
		log.getAttributes().put("description", description);
		
		
		// The leading slash makes each name absolute from the classpath root; a resource that is
		// not found gives null here instead of an exception.
		InputStream developer01 = getClass().getResourceAsStream("/developer01.csv");
		InputStream developer02 = getClass().getResourceAsStream("/developer02.csv");
		InputStream developer03 = getClass().getResourceAsStream("/developer03.csv");
		InputStream developer04 = getClass().getResourceAsStream("/developer04.csv");
		InputStream developer05 = getClass().getResourceAsStream("/developer05.csv");
		InputStream developer06 = getClass().getResourceAsStream("/developer06.csv");
		InputStream developer07 = getClass().getResourceAsStream("/developer07.csv");
		InputStream developer08 = getClass().getResourceAsStream("/developer08.csv");
		InputStream developer09 = getClass().getResourceAsStream("/developer09.csv");
		InputStream developer10 = getClass().getResourceAsStream("/developer10.csv");
		InputStream developer11 = getClass().getResourceAsStream("/developer11.csv");
		InputStream developer12 = getClass().getResourceAsStream("/developer12.csv");
		InputStream developer13 = getClass().getResourceAsStream("/developer13.csv");
		InputStream developer14 = getClass().getResourceAsStream("/developer14.csv");
		InputStream developer15 = getClass().getResourceAsStream("/developer15.csv");
		InputStream developer16 = getClass().getResourceAsStream("/developer16.csv");
		InputStream developer17 = getClass().getResourceAsStream("/developer17.csv");
		InputStream developer18 = getClass().getResourceAsStream("/developer18.csv");
		InputStream developer19 = getClass().getResourceAsStream("/developer19.csv");
		InputStream developer20 = getClass().getResourceAsStream("/developer20.csv");
		InputStream developer21 = getClass().getResourceAsStream("/developer21.csv");
		InputStream developer22 = getClass().getResourceAsStream("/developer22.csv");
		InputStream developer23 = getClass().getResourceAsStream("/developer23.csv");
		InputStream developer24 = getClass().getResourceAsStream("/developer24.csv");
		InputStream developer25 = getClass().getResourceAsStream("/developer25.csv");
		InputStream developer26 = getClass().getResourceAsStream("/developer26.csv");
		InputStream developer27 = getClass().getResourceAsStream("/developer27.csv");
		InputStream developer28 = getClass().getResourceAsStream("/developer28.csv");
		InputStream developer29 = getClass().getResourceAsStream("/developer29.csv");
		InputStream developer30 = getClass().getResourceAsStream("/developer30.csv");
		InputStream developer31 = getClass().getResourceAsStream("/developer31.csv");
		InputStream developer32 = getClass().getResourceAsStream("/developer32.csv");
		InputStream developer33 = getClass().getResourceAsStream("/developer33.csv");
		InputStream developer34 = getClass().getResourceAsStream("/developer34.csv");
		InputStream developer35 = getClass().getResourceAsStream("/developer35.csv");
		InputStream developer36 = getClass().getResourceAsStream("/developer36.csv");
		
		// No charset is passed, so each file is decoded with the platform default charset. A null
		// stream from a missing resource makes this constructor throw NullPointerException, which
		// escapes format() because it happens before the try block.
		InputStreamReader developer01Reader = new InputStreamReader(developer01);
			InputStreamReader developer02Reader = new InputStreamReader(developer02);
			InputStreamReader developer03Reader = new InputStreamReader(developer03);
			InputStreamReader developer04Reader = new InputStreamReader(developer04);
			InputStreamReader developer05Reader = new InputStreamReader(developer05);
			InputStreamReader developer06Reader = new InputStreamReader(developer06);
			InputStreamReader developer07Reader = new InputStreamReader(developer07);
			InputStreamReader developer08Reader = new InputStreamReader(developer08);
			InputStreamReader developer09Reader = new InputStreamReader(developer09);
			InputStreamReader developer10Reader = new InputStreamReader(developer10);
			InputStreamReader developer11Reader = new InputStreamReader(developer11);
			InputStreamReader developer12Reader = new InputStreamReader(developer12);
			InputStreamReader developer13Reader = new InputStreamReader(developer13);
			InputStreamReader developer14Reader = new InputStreamReader(developer14);
			InputStreamReader developer15Reader = new InputStreamReader(developer15);
			InputStreamReader developer16Reader = new InputStreamReader(developer16);
			InputStreamReader developer17Reader = new InputStreamReader(developer17);
			InputStreamReader developer18Reader = new InputStreamReader(developer18);
			InputStreamReader developer19Reader = new InputStreamReader(developer19);
			InputStreamReader developer20Reader = new InputStreamReader(developer20);
			InputStreamReader developer21Reader = new InputStreamReader(developer21);
			InputStreamReader developer22Reader = new InputStreamReader(developer22);
			InputStreamReader developer23Reader = new InputStreamReader(developer23);
			InputStreamReader developer24Reader = new InputStreamReader(developer24);
			InputStreamReader developer25Reader = new InputStreamReader(developer25);
			InputStreamReader developer26Reader = new InputStreamReader(developer26);
			InputStreamReader developer27Reader = new InputStreamReader(developer27);
			InputStreamReader developer28Reader = new InputStreamReader(developer28);
			InputStreamReader developer29Reader = new InputStreamReader(developer29);
			InputStreamReader developer30Reader = new InputStreamReader(developer30);
			InputStreamReader developer31Reader = new InputStreamReader(developer31);
			InputStreamReader developer32Reader = new InputStreamReader(developer32);
			InputStreamReader developer33Reader = new InputStreamReader(developer33);
			InputStreamReader developer34Reader = new InputStreamReader(developer34);
			InputStreamReader developer35Reader = new InputStreamReader(developer35);
			InputStreamReader developer36Reader = new InputStreamReader(developer36);
			
			// Buffering supplies readLine(), which the summing loop uses to take each file one row
			// at a time.
			BufferedReader developer01Buffer = new BufferedReader(developer01Reader);
			BufferedReader developer02Buffer = new BufferedReader(developer02Reader);
			BufferedReader developer03Buffer = new BufferedReader(developer03Reader);
			BufferedReader developer04Buffer = new BufferedReader(developer04Reader);
			BufferedReader developer05Buffer = new BufferedReader(developer05Reader);
			BufferedReader developer06Buffer = new BufferedReader(developer06Reader);
			BufferedReader developer07Buffer = new BufferedReader(developer07Reader);
			BufferedReader developer08Buffer = new BufferedReader(developer08Reader);
			BufferedReader developer09Buffer = new BufferedReader(developer09Reader);
			BufferedReader developer10Buffer = new BufferedReader(developer10Reader);
			BufferedReader developer11Buffer = new BufferedReader(developer11Reader);
			BufferedReader developer12Buffer = new BufferedReader(developer12Reader);
			BufferedReader developer13Buffer = new BufferedReader(developer13Reader);
			BufferedReader developer14Buffer = new BufferedReader(developer14Reader);
			BufferedReader developer15Buffer = new BufferedReader(developer15Reader);
			BufferedReader developer16Buffer = new BufferedReader(developer16Reader);
			BufferedReader developer17Buffer = new BufferedReader(developer17Reader);
			BufferedReader developer18Buffer = new BufferedReader(developer18Reader);
			BufferedReader developer19Buffer = new BufferedReader(developer19Reader);
			BufferedReader developer20Buffer = new BufferedReader(developer20Reader);
			BufferedReader developer21Buffer = new BufferedReader(developer21Reader);
			BufferedReader developer22Buffer = new BufferedReader(developer22Reader);
			BufferedReader developer23Buffer = new BufferedReader(developer23Reader);
			BufferedReader developer24Buffer = new BufferedReader(developer24Reader);
			BufferedReader developer25Buffer = new BufferedReader(developer25Reader);
			BufferedReader developer26Buffer = new BufferedReader(developer26Reader);
			BufferedReader developer27Buffer = new BufferedReader(developer27Reader);
			BufferedReader developer28Buffer = new BufferedReader(developer28Reader);
			BufferedReader developer29Buffer = new BufferedReader(developer29Reader);
			BufferedReader developer30Buffer = new BufferedReader(developer30Reader);
			BufferedReader developer31Buffer = new BufferedReader(developer31Reader);
			BufferedReader developer32Buffer = new BufferedReader(developer32Reader);
			BufferedReader developer33Buffer = new BufferedReader(developer33Reader);
			BufferedReader developer34Buffer = new BufferedReader(developer34Reader);
			BufferedReader developer35Buffer = new BufferedReader(developer35Reader);
			BufferedReader developer36Buffer = new BufferedReader(developer36Reader);
		
		// Each key is stored as the author of its totals. Because this is a HashMap, the loop
		// visits developers in hash order rather than developer01 to developer36, and records are
		// persisted in that order.
		Map<String, BufferedReader> readers = new HashMap<String, BufferedReader>();
			readers.put("developer01", developer01Buffer);
			readers.put("developer02", developer02Buffer);
			readers.put("developer03", developer03Buffer);
			readers.put("developer04", developer04Buffer);
			readers.put("developer05", developer05Buffer);
			readers.put("developer06", developer06Buffer);
			readers.put("developer07", developer07Buffer);
			readers.put("developer08", developer08Buffer);
			readers.put("developer09", developer09Buffer);
			readers.put("developer10", developer10Buffer);
			readers.put("developer11", developer11Buffer);
			readers.put("developer12", developer12Buffer);
			readers.put("developer13", developer13Buffer);
			readers.put("developer14", developer14Buffer);
			readers.put("developer15", developer15Buffer);
			readers.put("developer16", developer16Buffer);
			readers.put("developer17", developer17Buffer);
			readers.put("developer18", developer18Buffer);
			readers.put("developer19", developer19Buffer);
			readers.put("developer20", developer20Buffer);
			readers.put("developer21", developer21Buffer);
			readers.put("developer22", developer22Buffer);
			readers.put("developer23", developer23Buffer);
			readers.put("developer24", developer24Buffer);
			readers.put("developer25", developer25Buffer);
			readers.put("developer26", developer26Buffer);
			readers.put("developer27", developer27Buffer);
			readers.put("developer28", developer28Buffer);
			readers.put("developer29", developer29Buffer);
			readers.put("developer30", developer30Buffer);
			readers.put("developer31", developer31Buffer);
			readers.put("developer32", developer32Buffer);
			readers.put("developer33", developer33Buffer);
			readers.put("developer34", developer34Buffer);
			readers.put("developer35", developer35Buffer);
			readers.put("developer36", developer36Buffer);
			
			
			/**
			 * Developer Stats
			 * [0] Developer;
			 * [1] Total Additions
			 * [2] Total Classes Added
			 * [3] Total Classes Deleted
			 * [4] Total Classes Modified
			 * [5] Total Methods Added
			 * [6] Total Removals
			 * [7] Total Removal Events
			 * [8] Total Methods Modified
			 * [9] Total Modification Events
			 */
		
		
		try
		{	
			// One pass per developer file; the counters and the header flag are local to the
			// iteration, so no total carries over from one author to the next.
			for(Map.Entry<String, BufferedReader> entry : readers.entrySet())
			{
				String author = entry.getKey();
				BufferedReader reader = entry.getValue();
				
				long totalAdditions = 0;
				long totalClassesAdded = 0;
				long totalClassesDeleted = 0;
				long totalClassesModified = 0;
				long totalMethodsAdded = 0;
				long totalRemovals = 0;
				long totalMethodsModified = 0;
				
				// Tracks whether the first line has been consumed; that line is treated as a
				// header whatever it contains.
				boolean headerfound = false;
					
				String line = "";
				// Reads while ready() reports that a read will not block. An empty file gives no
				// iterations, so its author is still persisted with every total at zero.
				while(reader.ready())
				{
						
					line = reader.readLine();
					
					// The very first line is skipped without being parsed, so a file whose first
					// row is data loses that row's figures.
					if(!headerfound)
					{
						headerfound = true;
						continue;
					}
					
					// Splits on commas with no quote handling, and trailing empty fields are
					// dropped: "dev,10,1,0,2,3,5,1,4" gives 9 tokens, while "dev,1,2,3,4,5,6,7,"
					// gives 8.
					String[] tokens = line.split(",");
					
					// Rows with fewer than 9 tokens are skipped silently, which covers blank lines
					// (one empty token) and the trailing-comma case above; 9 is the minimum that
					// makes tokens[8] valid.
					if(tokens.length < 9)
						continue;
					
					// Parsing is strict: a non-numeric field, a field with spaces such as " 10",
					// or a value outside the long range throws NumberFormatException, which ends
					// the whole author loop in the catch below.
					totalAdditions += Long.parseLong(tokens[1]);
					totalClassesAdded += Long.parseLong(tokens[2]);
					totalClassesDeleted += Long.parseLong(tokens[3]);
					totalClassesModified += Long.parseLong(tokens[4]);
					totalMethodsAdded += Long.parseLong(tokens[5]);
					totalRemovals += Long.parseLong(tokens[6]);
					// Columns 1 to 6 and 8 are summed; tokens[0], tokens[7] and anything after
					// index 8 are never read. The 9-token row above adds 10 additions, 1 class
					// added, 0 deleted, 2 classes modified, 3 methods added, 5 removals and 4
					// methods modified.
					totalMethodsModified += Long.parseLong(tokens[8]);
				
				}
				
				// Only the author and the seven summed totals are set on the record; nothing is
				// set from tokens[7].
				AuthorTotalCommitSize atcs = new AuthorTotalCommitSize();
				atcs.setAuthor(author);
				atcs.setTotalAdditions(totalAdditions);
				atcs.setTotalClassesAdded(totalClassesAdded);
				atcs.setTotalClassesModified(totalClassesModified);
				atcs.setTotalMethodsAdded(totalMethodsAdded);
				atcs.setTotalMethodsModified(totalMethodsModified);
				atcs.setTotalRemovals(totalRemovals);
				atcs.setTotalClassesDeleted(totalClassesDeleted);
				
				// Each author is committed in its own transaction, so if a later author fails, the
				// authors already committed stay stored.
				Transaction tx = complexCommitDao.beginTransaction();
				complexCommitDao.persistAuthorTotalCommitSize(atcs);
				complexCommitDao.commit(tx);
				
			}
		
		}
		catch(Exception e)
		{
			// This catch sits outside the for loop, so the first failure, whether parsing or
			// persisting, ends processing of every remaining author; the exception is only printed
			// and format() returns normally.
			e.printStackTrace();
		}
		finally
		{
			// Runs after success or failure and closes every reader in the map, including those of
			// authors the loop never reached.
			for(BufferedReader reader : readers.values())
			{
				try
				{
					// Closing the BufferedReader also closes the InputStreamReader and resource
					// stream it wraps.
					reader.close();
				}
				catch(Exception e)
				{
					// A failed close is printed and the loop moves on, so one reader's error does
					// not leave the rest open.
					e.printStackTrace();
				}
			}
		}
	}

}
