/*
 * Sums commit-size figures for five developers from comma-separated text resources on the
 * classpath and stores one AuthorTotalCommitSize per author through a Hibernate-backed
 * ComplexCommitDAO. format() assembles an XES log header, maps each developer key to a buffered
 * reader, then walks the map. For each reader it skips the first line, adds up the numeric columns
 * of later rows until end of stream and persists the totals in a transaction of its own. A failed
 * persist rolls its transaction back before the error ends the loop, and the finally block closes
 * every reader.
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

public class FotonCommitSizeFormatter extends Formatter {

	private XFactory xfactory = new XFactoryNaiveImpl();
	private XLifecycleExtension lifecycle = XLifecycleExtension.instance();
	private XOrganizationalExtension organizational = XOrganizationalExtension.instance();
	private XTimeExtension time = XTimeExtension.instance();
	private XConceptExtension concept = XConceptExtension.instance();
	private XSemanticExtension semantic = XSemanticExtension.instance();
	private FactoryDAO factoryDAO = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
	/**
	 * Must stay declared after factoryDAO, since field initializers run in textual order and a
	 * forward reference would not compile.
	 */
	private ComplexCommitDAO complexCommitDao = factoryDAO.getComplexCommitDao();
	
	@Override
	public void format() {
	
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
		log.getGlobalEventAttributes().add(xfactory.createAttributeLiteral("lifecycle:transition", "complete", lifecycle));

		/* Classifiers */
		XEventNameClassifier nameClassifier = new XEventNameClassifier();
		nameClassifier.setName("Event Name");
		XEventResourceClassifier resourceClassifier = new XEventResourceClassifier();
		resourceClassifier.setName("Resource");
		XEventAttributeClassifier classifier = new XEventAttributeClassifier("MXML Legacy Classifier", "concept:name", "lifecycle:transition");

		log.getClassifiers().add(nameClassifier);
		log.getClassifiers().add(resourceClassifier);
		log.getClassifiers().add(classifier);


		XAttributeLiteralImpl name = new XAttributeLiteralImpl("concept:name", "promiser.mxml", concept);
		XAttributeLiteralImpl standard = new XAttributeLiteralImpl("lifecycle:model", "standard", lifecycle);
		XAttributeLiteralImpl source = new XAttributeLiteralImpl("source", "promiser2prom");
		XAttributeLiteralImpl description = new XAttributeLiteralImpl("description", "Process Extracted from Bugzilla");

		log.getAttributes().put("name", name);
		log.getAttributes().put("standard", standard);
		log.getAttributes().put("source", source);
		log.getAttributes().put("description", description);
		
		
		// Absolute classpath names; a missing file gives null, and the InputStreamReader
		// constructor below then throws NullPointerException before the try block, so format()
		// fails without reading any file.
		InputStream developerA = getClass().getResourceAsStream("/developer.a.txt");
		InputStream developerB = getClass().getResourceAsStream("/developer.b.txt");
		InputStream developerC = getClass().getResourceAsStream("/developer.c.txt");
		InputStream developerD = getClass().getResourceAsStream("/developer.d.txt");
		InputStream developerE = getClass().getResourceAsStream("/developer.e.txt");
		
		InputStreamReader developerAReader = new InputStreamReader(developerA);
		InputStreamReader developerBReader = new InputStreamReader(developerB);
		InputStreamReader developerCReader = new InputStreamReader(developerC);
		InputStreamReader developerDReader = new InputStreamReader(developerD);
		InputStreamReader developerEReader = new InputStreamReader(developerE);
			
		BufferedReader developerABuffer = new BufferedReader(developerAReader);
		BufferedReader developerBBuffer = new BufferedReader(developerBReader);
		BufferedReader developerCBuffer = new BufferedReader(developerCReader);
		BufferedReader developerDBuffer = new BufferedReader(developerDReader);
		BufferedReader developerEBuffer = new BufferedReader(developerEReader);
		
		
		// Keys become the stored author names; HashMap iteration order decides the order in which
		// authors are persisted.
		Map<String, BufferedReader> readers = new HashMap<String, BufferedReader>();
			readers.put("developer.a", developerABuffer);
			readers.put("developer.b", developerBBuffer);
			readers.put("developer.c", developerCBuffer);
			readers.put("developer.d", developerDBuffer);
			readers.put("developer.e", developerEBuffer);
					
			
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
				
				boolean headerfound = false;
					
				String line = "";
				// Loops until readLine() returns null at end of stream; an empty file breaks out
				// at once and is persisted with all totals at zero.
				while(true)
				{
						
					line = reader.readLine();
					if(line == null)
						break;
					
					// The first line is dropped unparsed as a header, whatever it holds.
					if(!headerfound)
					{
						headerfound = true;
						continue;
					}
					
					// Plain comma split: trailing empty fields vanish, so "dev,1,2,3,4,5,6,7,"
					// gives 8 tokens and is skipped below, and a blank line gives a single token.
					String[] tokens = line.split(",");
					
					if(tokens.length < 9)
						continue;
					
					// Any field that is not a bare long, such as "3 " with a trailing space,
					// throws NumberFormatException and ends processing of all remaining authors.
					totalAdditions += Long.parseLong(tokens[1]);
					totalClassesAdded += Long.parseLong(tokens[2]);
					totalClassesDeleted += Long.parseLong(tokens[3]);
					totalClassesModified += Long.parseLong(tokens[4]);
					totalMethodsAdded += Long.parseLong(tokens[5]);
					totalRemovals += Long.parseLong(tokens[6]);
					// tokens[0] and tokens[7] are not summed; for "dev,10,1,0,2,3,5,1,4" this adds
					// 10, 1, 0, 2, 3, 5 and 4 to the seven totals in the order listed.
					totalMethodsModified += Long.parseLong(tokens[8]);
				
				}
				
				AuthorTotalCommitSize atcs = new AuthorTotalCommitSize();
				atcs.setAuthor(author);
				atcs.setTotalAdditions(totalAdditions);
				atcs.setTotalClassesAdded(totalClassesAdded);
				atcs.setTotalClassesModified(totalClassesModified);
				atcs.setTotalMethodsAdded(totalMethodsAdded);
				atcs.setTotalMethodsModified(totalMethodsModified);
				atcs.setTotalRemovals(totalRemovals);
				atcs.setTotalClassesDeleted(totalClassesDeleted);
				
				// One transaction per author, so authors committed earlier stay stored if a later
				// one fails.
				Transaction tx = complexCommitDao.beginTransaction();
				try
				{
					complexCommitDao.persistAuthorTotalCommitSize(atcs);
					complexCommitDao.commit(tx);
				}
				catch(Exception e)
				{
					// Rollback is attempted only while the transaction is still active; the same
					// exception is then rethrown to the outer catch, which prints it and stops the
					// loop.
					if(tx.isActive())
						tx.rollback();
					throw e;
				}
				
			}
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes all five readers whether the loop finished or not; each close has its own try
			// so one failure does not skip the others.
			for(BufferedReader reader : readers.values())
			{
				try
				{
					reader.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

}
