/*
 * Writes one CSV row per bug-introducing revision of one project, giving how many future bugs that
 * revision has and how many days lie between the earliest and latest of them. main puts the output
 * prefix and the project name into the parameter map. performSetup reads them and obtains the
 * Hibernate DAO. performMining relies on those fields: it fetches the revision list, then for each
 * revision fetches its future-bug rows, sorts them with dateComp and derives one row.
 */
package br.ufrn.backhoe.repminer.miner.szz;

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

// Para cada commit com BI conectado a falhas erradas, conta as falhas futuras
// e os dias entre a primeira e a ultima delas
public class FutureBugsMinerOnlyWrong extends Miner 
{
	private static final Logger log = Logger.getLogger(FutureBugsMinerOnlyWrong.class);

	private LinkedIssueSvnDAO dao;
	private String project;
	private String output;	

	/**
	 * Orders future-bug rows ascending by the Date at index 1. After sorting, the first row is the
	 * earliest bug and the last row is the latest.
	 */
	private Comparator<Object[]> dateComp = new Comparator<Object[]>() {
		@Override
		public int compare(Object[] o1, Object[] o2) {
			return ((Date) o1[1]).compareTo((Date) o2[1]);
		}
	};
	
	public static void main(String[] args) 
	{
		// The argument order is reversed from the field order: args[0] is the output path prefix
		// and args[1] is the project name.
		String project = args[1];
		String output = args[0];
		FutureBugsMinerOnlyWrong fbm = new FutureBugsMinerOnlyWrong();
		Map<String, String> map = new HashMap<String, String>();
		map.put("project", project);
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
		
		this.project = (String) parameters.get("project");
		this.output = (String) parameters.get("output");
	}

	@Override
	public void performMining() throws Exception 
	{
		log.info("stating for project: " + this.project);
	
		// output is used as a prefix, not a directory, because the file name is appended directly
		// to it. The file is opened in append mode, so every run appends another header line
		// followed by its rows.
		File arq = new File(output + "RQ2_futurebugs_wrongbugs.csv");
		BufferedWriter bw = new BufferedWriter(new FileWriter(arq, true));
		try {
		bw.write("project,commit,numberofbugs,days" + "\n");
		
		List<Long> buggyCommitsFromWrongBugs = dao.getBuggyCommitsFromWrongBugs(project);
		
		log.info(buggyCommitsFromWrongBugs.size() + " bug introducing commits found ");
		
		int counter = 1;
		for (Long revision : buggyCommitsFromWrongBugs) 
		{
			List<Object[]> futureBugsRev = dao.getFutureBugsRev(revision, project);
			
			Collections.sort(futureBugsRev, dateComp);
			
			// The span comes from the first and last rows after sorting, counted in whole days:
			// bugs ten days apart give 10, and a single bug gives 0. An empty list makes get(0)
			// throw IndexOutOfBoundsException, which ends the run.
			Object[] object = futureBugsRev.get(0);
			DateTime dateInit = new DateTime((Date) object[1]);
			Object[] lastObject = futureBugsRev.get(futureBugsRev.size() - 1);
			DateTime dateEnd = new DateTime((Date) lastObject[1]);
			Days d = Days.daysBetween(dateInit, dateEnd);
			
			int days = d.getDays();
			int numberOfBugs = futureBugsRev.size();		
			
			bw.write(this.project + "," + revision + "," + numberOfBugs + "," + days + "\n");	
			
			log.info(counter + " commits processed of " + buggyCommitsFromWrongBugs.size());
			counter++;
		}
		} finally {
			bw.close();
		}
	}		 
}
