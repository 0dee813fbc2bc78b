/*
 * Builds a cumulative curve of future-bug coverage over bug-introducing revisions for a fixed list
 * of projects, and writes it as CSV. performMining gathers every issue with an affected version
 * and every bug-introducing revision. It keeps revisions with more than one future bug as
 * RevisionFutureBugs and orders them by issue count, descending. fillPercents walks that order and
 * credits each revision with the share of all issues it newly covers. The list is then re-sorted
 * by that share and written out.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.szz.model.RevisionFutureBugs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MultipleFutureBugsCumulativeCurve extends Miner 
{
	private static final Logger log = Logger.getLogger(MultipleFutureBugsCumulativeCurve.class);
	
	private LinkedIssueSvnDAO dao;	
	private String output;
	
	/**
	 * This list sets both the total number of issues and the set of revisions. The names must
	 * match the project names the DAO queries filter on.
	 */
	private List<String> projects = new ArrayList<String>(
			Arrays.asList("ActiveMQ", "OpenJPA", "Camel", 
			 "Cayenne", "CXF", "Derby", "Geronimo",
			 "Hadoop Common", "Harmony", "HBase", "Hive",
			 "Pig", "Qpid", "Tuscany", "Wicket", "Mahout"));
	
	/**
	 * Sorts ascending by issue count, and performMining reverses the list afterwards to get
	 * descending order. Collections.sort is stable, so the reverse also flips the order of ties.
	 */
	private Comparator<RevisionFutureBugs> compNumberIssues = new Comparator<RevisionFutureBugs>() {
		@Override
		public int compare(RevisionFutureBugs o1, RevisionFutureBugs o2) {
			if (o1.getNumberOfIssues() > o2.getNumberOfIssues())
				return 1;
			if (o1.getNumberOfIssues() < o2.getNumberOfIssues())
				return -1;
			return 0;
		}
	};
	
	/**
	 * Sorts ascending by the newly covered share; every percent is set with scale 12.
	 */
	private Comparator<RevisionFutureBugs> compPercent = new Comparator<RevisionFutureBugs>() {
		@Override
		public int compare(RevisionFutureBugs o1, RevisionFutureBugs o2) {
			return o1.getPercent().compareTo(o2.getPercent());
		}
	};
	
	public static void main(String[] args) 
	{
		MultipleFutureBugsCumulativeCurve fbm = new MultipleFutureBugsCumulativeCurve();
		String output = args[0];
		Map<String, String> map = new HashMap<String, String>();
		map.put("output", output);
		fbm.setParameters(map);
		try {
			fbm.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void validateParameter() {
	}

	@Override
	public void performSetup() throws Exception 
	{
		this.dao = FactoryDAO
				.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		
		this.output = (String) parameters.get("output");
	}

	@Override
	public void performMining() throws Exception 
	{
		// output is used as a path prefix, and the file is opened in append mode, so repeated runs
		// add another header and set of rows to the same file.
		File arq = new File(output + "cumulative_curve.csv");
		BufferedWriter bw = new BufferedWriter(new FileWriter(arq, true));				
		
		try {
		// Issue ids are collected with duplicates, so an id returned for two projects counts twice
		// in the denominator.
		List<String> issues = new ArrayList<String>();
		for (String project : projects)
		{
			log.info("processing project: " + project);
			List<Object[]> list = dao.getIssuesWithAffectedVersion(project);
			for (Object[] ar : list)
			{				
				issues.add((String) ar[0]);
			}
		}	
		
		// This total is the denominator of every percent. If it is zero and any revision
		// qualifies, the division gives NaN and new BigDecimal throws NumberFormatException.
		double numberOfIssues = issues.size();
		
		log.info(numberOfIssues + " issues to process ");
		
		List<Long> allRevisions = new ArrayList<Long>();
		for (String project : projects)
		{
			allRevisions.addAll(this.dao.getBicodeRevisionsForProject(project));	
		}
		
		double allRevisionsSize = allRevisions.size();
		
		log.info(allRevisionsSize + " revisions to process ");
		
		List<RevisionFutureBugs> revisionBugs = new ArrayList<RevisionFutureBugs>();
		
		int counter = 1;
		for (Long revision : allRevisions)
		{			
			// Only revisions with at least two future bugs enter the curve. Revisions with zero or
			// one still count in allRevisionsSize.
			List<Object[]> futureBugsRev = dao.getFutureBugsRev(revision);
			if (futureBugsRev.size() > 1)
			{			
				RevisionFutureBugs rfb = new RevisionFutureBugs();
				rfb.setRevision(revision);
				for (Object [] ar : futureBugsRev)
				{
					rfb.getIssues().add((String) ar[0]);					
				}			
				revisionBugs.add(rfb);
			}						
			
			log.info(counter + " of " + allRevisions.size() + " revisions gotten ");
			counter++;
		}
		
		// Ordering by issue count, descending, before fillPercents lets revisions with the most
		// future bugs claim shared issues first. Later revisions are credited only for issues not
		// yet seen.
		Collections.sort(revisionBugs, this.compNumberIssues);
		Collections.reverse(revisionBugs);
		
		fillPercents(revisionBugs, numberOfIssues);
		
		// Re-sorting by the newly covered share writes rows from the largest contribution to the
		// smallest. Summing the percent column down the rows then gives the cumulative curve.
		Collections.sort(revisionBugs, this.compPercent);
		Collections.reverse(revisionBugs);
		
		bw.write("revision,revisionpercent,futurebugs,percent" + "\n");
		
		for (RevisionFutureBugs rfb : revisionBugs)
		{	
			// Every row gets the same revision share, 1 divided by the total number of revisions;
			// 200 revisions give 0.005000000000. Summing this column down the rows gives the
			// fraction of revisions covered.
			double x = 1 / allRevisionsSize;
			bw.write(rfb.getRevision() + "," + new BigDecimal(x).setScale(12, BigDecimal.ROUND_HALF_UP) + "," + rfb.getNumberOfIssues() + "," + rfb.getPercent() + "\n");
		}
		// The trailer line has no newline and does not follow the column layout of the rows.
		bw.write("totalRevisionsSize," + allRevisionsSize);	
		bw.close();				 
		} finally {
			bw.close();
		}
	}

	private void fillPercents(List<RevisionFutureBugs> revisionBugs,
			double numberOfIssues) 
	{
		log.info("processing percents...");
		
		int counter = 1;
		
		// Holds every distinct issue credited so far across revisions, in the order revisions are
		// visited. Because it is a List, each contains check is a linear scan.
		List<String> seenIssues = new ArrayList<String>();
		for (RevisionFutureBugs rfb : revisionBugs)
		{
			List<String> issues = rfb.getIssues();
			
			double notSeenIssues = 0.0;
			for (String issue : issues)
			{
				if (!seenIssues.contains(issue))
				{
					seenIssues.add(issue);
					notSeenIssues++;
				}
			}
			
			// With 100 issues in total, a revision whose 5 future bugs include 3 not seen before
			// gets 3/100, stored as 0.030000000000 (rounded half-up to 12 places).
			rfb.setPercent(new BigDecimal(notSeenIssues / numberOfIssues).setScale(12, BigDecimal.ROUND_HALF_UP));
			
			log.info(counter + " of " + revisionBugs.size() + " percents calculated ");
			
			counter++;
		}		
	}	
}
