/*
 * Writes a CSV with one row per bug of a project: how many releases that bug is recorded against
 * and how many days separate the earliest and latest release. main fills the parameter map,
 * performSetup reads it back and obtains the Hibernate DAO, and performMining queries the bugs,
 * fetches each bug's releases and appends a row.
 */
package br.ufrn.backhoe.miner.repminer.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class BugVersionsMiner extends Miner {

	private static final Logger log = Logger.getLogger(BugVersionsMiner.class);
	
	private LinkedIssueSvnDAO dao;
	private String project;
	private String output;
	
	/**
	 * Sorts release rows by the date held at index 1, oldest first.
	 */
	private Comparator<Object[]> dateComp = new Comparator<Object[]>() {

		@Override
		public int compare(Object[] o1, Object[] o2) {
			return ((Date) o1[1]).compareTo((Date) o2[1]);
		}
	};

	public static void main(String[] args) {
		
		// args[0] is the output directory and args[1] the project name.
		String projectName = args[1];
		String outputDir = args[0];
		  
		BugVersionsMiner miner = new BugVersionsMiner();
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
		this.project = (String) this.parameters.get("project");
		this.output = (String) this.parameters.get("output");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void performMining() throws Exception {
		
		log.info("stating for project: " + this.project);
		
		// The file name carries the project, and output needs a trailing separator since it is
		// joined directly.
		File file = new File(this.output + "rq2_4_" + this.project + ".csv");
		// Opened in append mode, so repeated runs add another header and more rows to the same
		// file.
		BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
		try {
		writer.write("project,bug,number_releases,releases_time_distance\n");
		
		List<Object[]> bugsWithVersion = this.dao.getIssuesWithAffectedVersion(this.project);
		log.info(bugsWithVersion.size() + " bugs found ");
		
		int counter = 1;
		for (Object[] objects : bugsWithVersion) {
			
			// Each row from getIssuesWithAffectedVersion is expected to hold the bug code at index
			// 0.
			String codeBug = (String) objects[0];
			List<?> bugReleases = this.dao.getBugReleases(codeBug);
			// The rows are treated as Object arrays with a Date at index 1; any other shape fails
			// at the cast in dateComp.
			Collections.sort((List<Object[]>) bugReleases, this.dateComp);
			
			// An empty release list would throw here; a single release yields a distance of 0
			// days.
			Object[] first = (Object[]) bugReleases.get(0);
			DateTime d1 = new DateTime((Date) first[1]);
			
			Object[] last = (Object[]) bugReleases.get(bugReleases.size() -1);
			DateTime d2 = new DateTime((Date) last[1]);
			
			// For example, releases dated ten days apart in sorted order give days = 10.
			int days = Days.daysBetween(d1, d2).getDays();
			int size = bugReleases.size();
			
			writer.write(this.project + "," + codeBug + "," + size + "," + days + "\n");
			log.info(counter + " bugs processed of " + bugsWithVersion.size());
			
			counter++;
			
		}
	
		} finally {
			writer.close();
		}
	}
}
