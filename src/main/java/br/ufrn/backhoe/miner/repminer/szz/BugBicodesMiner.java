/*
 * Writes a CSV with one row per bug of a project: how many bug-introducing commits it has and how
 * many days lie between the earliest and latest of them. main turns the command-line arguments
 * into the parameter map, performSetup reads them back and obtains the Hibernate DAO, and
 * performMining queries the bugs, sorts each bug's commits by date and appends the rows.
 */
package br.ufrn.backhoe.miner.repminer.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.miner.szz.model.Bug;
import br.ufrn.backhoe.repminer.miner.szz.model.BugIntroducingCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class BugBicodesMiner extends Miner {

	private static final Logger log = Logger.getLogger(BugBicodesMiner.class);
	
	private LinkedIssueSvnDAO dao;
	private String project;
	private String output;
	
	/**
	 * Orders bug-introducing commits by ascending SZZ date, so after sorting the first element is
	 * the oldest and the last the newest.
	 */
	private Comparator<BugIntroducingCode> dateComp = new Comparator<BugIntroducingCode>() {
		@Override
		public int compare(BugIntroducingCode o1, BugIntroducingCode o2) {
			return o1.getSzzDate().compareTo(o2.getSzzDate());
		}
	};

	public static void main(String[] args) {
		
		// The first argument is the output directory and the second the project name; fewer than
		// two arguments throws before mining starts.
		String projectName = args[1];
		String outputDir = args[0];
		  
		BugBicodesMiner miner = new BugBicodesMiner();
		Map<String, String> map = new HashMap<String, String>();
		map.put("project", projectName);
		map.put("output", outputDir);
		miner.setParameters(map);
		
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void validateParameter() {	
	}

	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		// Reads the keys that main put into the parameter map.
		this.project = (String) this.parameters.get("project");
		this.output = (String) this.parameters.get("output");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void performMining() throws Exception {
		
		log.info("stating for project: " + this.project);
		
		// The directory is joined to the file name without a separator, so output must end with
		// one to land inside that directory.
		File file = new File(this.output + "commits_timedistance.csv");
		// The writer appends, so each run adds a new header line and rows after earlier content.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
		try {
		writer.write("project,bug,bug_introducing_commits,days\n");
		
		List<Bug> allBugs = this.dao.getBugsWithBicodes(this.project);
		log.info(allBugs.size() + " bugs found ");
		
		int counter = 1;
		for (Bug bug : allBugs) {
			
			List<BugIntroducingCode> bicodes = bug.getBicodes();
			Collections.sort(bicodes, this.dateComp);
			
			// Assumes every bug returned has at least one bicode; an empty list would throw here.
			// With one bicode, first and last coincide and days is 0.
			BugIntroducingCode firstOne = bicodes.get(0);
			DateTime d1 = new DateTime(firstOne.getSzzDate());
			
			BugIntroducingCode lastOne = bicodes.get(bicodes.size() - 1);
			DateTime d2 = new DateTime(lastOne.getSzzDate());
			
			// Whole days from the oldest to the newest commit; never negative because the list is
			// sorted ascending.
			int days = Days.daysBetween(d1, d2).getDays();
			int numberOfBicodes = bicodes.size();
			
			writer.write(this.project + "," + bug.getCode() + "," + numberOfBicodes + "," + days + "\n");
			log.info(counter + " bugs processed of " + allBugs.size());
			counter++;
		}
	
		} finally {
			writer.close();
		}
	}
}
