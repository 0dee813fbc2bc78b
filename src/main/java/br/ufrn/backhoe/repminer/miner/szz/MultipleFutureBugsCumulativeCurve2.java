/*
 * Builds a CSV that ranks bug-introducing revisions by how many future bugs each one has, across a
 * fixed list of projects. performSetup must run first to obtain the DAO and the output prefix.
 * performMining counts and logs the issues with affected versions, then gathers every project's
 * Bicode revisions and loads each revision's future bugs. Revisions with two or more future bugs
 * are sorted from most to fewest and written before those with one or none. Both groups take their
 * percent from one shared denominator, which grows while the future bugs are loaded.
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

public class MultipleFutureBugsCumulativeCurve2 extends Miner{

	private static final Logger log = Logger.getLogger(MultipleFutureBugsCumulativeCurve.class);
	
	private LinkedIssueSvnDAO dao;
	
	private String output;
	
	/**
	 * Projects are queried in this order, and it sets the order in which revisions are loaded and
	 * the order of the single-bug rows in the CSV.
	 */
	private List<String> projects = new ArrayList<String>(Arrays.asList(new String [] 
			{"ActiveMQ", "OpenJPA", "Camel", "Cayenne", "CXF", "Derby", 
		   "Geronimo", "Hadoop Common", "Harmony", "HBase", "Hive", "Pig", "Qpid", "Tuscany", "Wicket", "Mahout"}));
	
	/**
	 * Orders revisions ascending by number of issues; performMining reverses the sorted list so
	 * that the revision with the most future bugs comes first.
	 */
	private Comparator<RevisionFutureBugs> compNumberIssues = new Comparator<RevisionFutureBugs>(){

		@Override
		public int compare(RevisionFutureBugs arg0, RevisionFutureBugs arg1) {
			if(arg0.getNumberOfIssues() > arg1.getNumberOfIssues()){
				return 1;
			}
			else if(arg0.getNumberOfIssues() < arg1.getNumberOfIssues()){
				return -1;
			}
			else{
				return 0;
			}
		}
		
	};
	
	/**
	 * Compares the 8-place BigDecimal percents with compareTo, so values that differ only in scale
	 * still count as equal.
	 */
	private Comparator<RevisionFutureBugs> compPercent = new Comparator<RevisionFutureBugs>(){

		@Override
		public int compare(RevisionFutureBugs arg0, RevisionFutureBugs arg1) {
			return arg0.getPercent().compareTo(arg1.getPercent());
		}
		
	};
	
	public static void main(String[] args) {
		MultipleFutureBugsCumulativeCurve2 cumulativeCurve = new MultipleFutureBugsCumulativeCurve2();
		// args[0] is joined directly to the CSV name, so a directory needs a trailing separator,
		// e.g. "out/" gives "out/cumulative_curve_complete.csv".
		String output = args[0];
		Map<String, Object> parameters = new HashMap<String,Object>();
		parameters.put("output", output);
		cumulativeCurve.setParameters(parameters);
		
		try {
			cumulativeCurve.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void validateParameter() {
		
	}

	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		output = (String) parameters.get("output"); 
	}

	@Override
	public void performMining() throws Exception {
		File file = new File(output + "cumulative_curve_complete.csv");
		file.createNewFile();
		
		log.info("created file in: " + output);
		
		// The writer appends, so a second run adds another header and another full set of rows
		// after the existing ones.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file,true));
		try {
		List<String> issues = new ArrayList<String>();
		for(String project : projects){
			log.info("processing project: " + project);
			List<Object[]> fetchedProjects = dao.getIssuesWithAffectedVersion(project);
			for(Object[] projectItem : fetchedProjects){
				issues.add((String)projectItem[0]);
			}
		}
		
		// This count is only logged; the percents below are divided by the revision total, not by
		// this value.
		double totalIssues = issues.size();
		log.info(totalIssues + " issues to process ");
		
		List<Long> revisions = new ArrayList<Long>();
		for(String project : projects){
			revisions.addAll(dao.getBicodeRevisionsForProject(project));
		}
		
		double totalRevisions = revisions.size();
		log.info(totalRevisions + " revisions to process ");
		List<RevisionFutureBugs> rfbListMulti = new ArrayList<RevisionFutureBugs>();
		List<RevisionFutureBugs> rfbListOne = new ArrayList<RevisionFutureBugs>();
		
		int index = 1;
		for (Long revision : revisions) {
			List<Object[]> futureBugsRev = dao.getFutureBugsRev(revision);
			RevisionFutureBugs rfb = new RevisionFutureBugs();
			rfb.setRevision(revision);
			int index2 = 0;
			for(Object[] futureBugRev : futureBugsRev){
				rfb.getIssues().add((String) futureBugRev[0]);
				// Every future bug past the first one of a revision adds one to the denominator:
				// with 3 revisions where one of them has 3 future bugs, totalRevisions ends at 3 +
				// 2 = 5.
				if(index2>0){
					totalRevisions++;
				}
				index2++;
			}
			
			// A revision with exactly one future bug, or with none, goes to rfbListOne, which
			// keeps its load order and is never sorted.
			if(futureBugsRev.size() > 1){
				rfbListMulti.add(rfb);
			}
			else{
				rfbListOne.add(rfb);
			}
			
			log.info(index + " of " + revisions.size() + " revisions gotten ");
			index++;
		}
		
		Collections.sort(rfbListMulti, compNumberIssues);
		Collections.reverse(rfbListMulti);
		
		// Both lists share the enlarged denominator, so in the example above the 3-bug revision
		// gets 3/5 = 0.60000000 and the others get 1/5 or 0.
		this.fillPercents(rfbListMulti, totalRevisions);
		this.fillPercents(rfbListOne, totalRevisions);
		
		bw.write("revision,revisionpercent,futurebugs,percent\n");
		for(RevisionFutureBugs rfb : rfbListMulti){
			// revisionpercent is the same on every row, 1/totalRevisions rounded half-up to 8
			// places, e.g. 0.20000000 when the total is 5.
			bw.write(rfb.getRevision() + "," + 
					 new BigDecimal((double)1/totalRevisions).setScale(8,BigDecimal.ROUND_HALF_UP) + "," +
					 rfb.getNumberOfIssues() + "," +
					 rfb.getPercent()+"\n");
		}
		
		for(RevisionFutureBugs rfb : rfbListOne){
			bw.write(rfb.getRevision() + "," + 
					 new BigDecimal((double)1/totalRevisions).setScale(8,BigDecimal.ROUND_HALF_UP) + "," +
					 rfb.getNumberOfIssues() + "," +
					 rfb.getPercent()+"\n");
		}
	
		log.info("final total revisions size: " + totalRevisions);
		
		} finally {
			bw.close();
		}
	}

	private void fillPercents(List<RevisionFutureBugs> rfbList, double totalIssues) {
		log.info("processing percents...");
		int index = 1;
		for(RevisionFutureBugs rfb : rfbList){
			// Each revision's share is its issue count divided by the given denominator, rounded
			// half-up to 8 places; 1 of 3 gives 0.33333333.
			rfb.setPercent(new BigDecimal(((double)rfb.getIssues().size())/totalIssues).setScale(8,BigDecimal.ROUND_HALF_UP));
			log.info(index + " of " + rfbList.size() + " percents calculated ");
			index++;
		}
	}

}
