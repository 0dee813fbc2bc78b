/*
 * Writes one CSV row per SZZ revision of a project's issues, labelling it "wrong" or "right" by
 * its date against the issue's resolution and affected dates. Each row also holds the count and
 * day span of the issue's SZZ revisions and of that revision's future bugs. performSetup must run
 * before performMining to set the DAO, project and output prefix. distanceInDays sorts each list
 * it gets in place with the shared dateComp.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.LinkedIssueSvnDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.Days;

public class WrongRevisionsVsRightRevisionsMiner extends Miner {

	private static final Logger log = Logger.getLogger(WrongRevisionsVsRightRevisionsMiner.class);

	private LinkedIssueSvnDAO dao;

	private String project;

	private String output;
	
	
	
	/**
	 * Orders rows ascending by the Date at index 1. Rows from both getSzzRevisionsAndDates and
	 * getFutureBugsRev must hold a non-null Date there.
	 */
	private Comparator<Object[]> dateComp = new Comparator<Object[]>() {

		@Override
		public int compare(Object[] o1, Object[] o2) {
			Date obj1 = (Date) (o1[1]); 
			Date obj2 = (Date) (o2[1]); 
			return obj1.compareTo(obj2);
		}
	};

	public static void main(String[] args) {

		// Usage: [OutputDir] [ProjectName]
		String project = args[1];

		String output = args[0];

		WrongRevisionsVsRightRevisionsMiner miner = new WrongRevisionsVsRightRevisionsMiner();
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("project", project);
			parameters.put("output", output);
			miner.setParameters(parameters);
			miner.executeMining();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void validateParameter() {
	}

	@Override
	public void performMining() throws Exception {

		List<Object[]> issues = dao.getIssuesWithAffectedVersion(project);

		String szzOutputName = "rq2_wrongright_" + project + ".csv";

		// The prefix is joined with no separator, and append mode makes each run add another
		// header.
		File results = new File(output + szzOutputName);
		BufferedWriter writer = new BufferedWriter(new FileWriter(results, true));
		try {

		writer.write("project,revision,class,number_of_bugchange,bugchangesdistance,number_of_futurebugs,futurebugsdistance,bugcode" + "\n");

		int count = 1;

		log.info(issues.size() + " with affected versions found for: " + project);

		for (Object[] object : issues) {

			Date resolution = (Date) object[1];
			// Index 1 is already a Date, while index 2 is date text that must be parsed.
			Date affected = br.ufrn.backhoe.repminer.utils.DateUtils.parseDateWithFormat("EEE, dd MMM yyyy HH:mm:ss zzzzz", (String) object[2], null); 
			String bugcode = (String) object[0];  

			List<Object[]> szzRevisions = dao.getSzzRevisionsAndDates(bugcode);

			// Issues without SZZ revisions write nothing but still advance the progress count.
			if (szzRevisions.isEmpty()) {
				log.info(count + " issues processed of " + issues.size());
				count = count + 1;
				continue;
			}
			int countSZZRev = szzRevisions.size();
			// This call sorts szzRevisions by date, so the loop below visits revisions oldest
			// first.
			int countSZZDist = this.distanceInDays(szzRevisions);
			// para cada revisao de szz, buscar futurebugs e fazer a lista
			for (Object[] object2 : szzRevisions) {
				Date szzDate = (Date) object2[1];   
				long revisionid = ((BigInteger) object2[0]).longValue();  
				
				// para cada revisao de bug, buscar futurebugs e fazer a
				// lista
				List<Object[]> futurebugs = dao.getFutureBugsRev(revisionid, project);
				// salvar countfuturebugs e distance

				int countFutureBugs = futurebugs.size();
				// distanceInDays reads the first element, so an empty futurebugs list gives 0 here.
				int countFutureDis = futurebugs.isEmpty() ? 0 : distanceInDays(futurebugs);

				// Revisions dated after the affected date get no row. Example: with resolution on
				// day 10 and affected on day 60, a revision on day 30 is "wrong", one on day 5
				// "right", and one on day 90 is skipped.
				if (affected.compareTo(szzDate) >= 0) { 
					if (szzDate.compareTo(resolution) > 0) { 
						writer.write(project + "," + revisionid + ",wrong," + countSZZRev + "," + countSZZDist + "," + countFutureBugs + "," + countFutureDis + "," + bugcode + "\n");
					} else {
						writer.write(project + "," + revisionid + ",right," + countSZZRev + "," + countSZZDist + "," + countFutureBugs + "," + countFutureDis + "," + bugcode + "\n");
					}
				}

			}

			log.info(count + " issues processed of " + issues.size());
			count = count + 1;

		}

		} finally {
			// Closes the file even when a query or write throws.
			writer.close();
		}

	}

	private int distanceInDays(List<Object[]> revisions) {
		// Sorting changes the caller's list. The list must be non-empty; a single element gives a
		// span of 0.
		Collections.sort(revisions, dateComp);

		Object[] obj = revisions.get(0);
		Date szzdate = (Date) obj[1];
		Date maxDate = (Date) (revisions.get(revisions.size() - 1))[1];

		DateTime start = new DateTime(szzdate);
		DateTime end = new DateTime(maxDate);

		// Whole days only: dates 36 hours apart give 1, and the span is never negative after
		// sorting.
		Days days = Days.daysBetween(start, end);
		int daysLong = days.getDays();
		return daysLong;

	}

	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getLinkedIssueSvnDAO();
		this.project = (String) parameters.get("project");
		this.output = (String) parameters.get("output");
	}

}
