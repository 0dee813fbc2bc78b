/*
 * Builds a histogram of how many Priority or Severity changes each issue received after its last
 * assignment, writing one CSV row per distinct count with the number of issues that had it.
 * performImport loads rows through the DAO set by performSetup, and getIssueContents groups them
 * per issue id. getCsvLines then sorts each issue's activities by date, counts and tallies them.
 * performSetup must have run before performImport, since the DAO is otherwise null.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrioritySeverityTriaggingTrendsCounterImporter extends Importer{
	
	private HibernateSevereBugDAO dao;
	
	/**
	 * Ascending by date; a null date on the left-hand side throws a NullPointerException.
	 */
	private Comparator<IssueActivity> dateComp = new Comparator<IssueActivity>(){
		@Override
		public int compare(IssueActivity a1, IssueActivity a2) {
			Date d1 = a1.getDate();
			Date d2 = a2.getDate();
			return d1.compareTo(d2);
		}		
	};
	
	public static void main(String args[]) {
		try {
			PrioritySeverityTriaggingTrendsCounterImporter imp = new PrioritySeverityTriaggingTrendsCounterImporter();
			imp.setOutputDirectory("C:\\sample-user\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\triagging-trend-counter.csv");
			imp.executeImport();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() throws Exception {
		this.dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception {
		List<Object[]> objs1 = this.dao.loadIssueContentsWithPrioritySeverityAssignment();
		Collection<IssueContents> pris_sevs = getIssueContents(objs1);
		
		List<String> csvlines = new ArrayList<String>();
		
		csvlines = getCsvLines(pris_sevs);

		// outputDirectory holds the full file path; a missing parent folder makes createNewFile
		// throw, and an existing file is overwritten.
		File pfile = new File(this.outputDirectory);
		pfile.createNewFile();
		BufferedWriter pbw = new BufferedWriter(new FileWriter(pfile));
		
		try {
			pbw.write("factor,occurrence\n");
			
			for(String csvline : csvlines) {
				pbw.write(csvline);			
			}
		} finally {
			pbw.close();
		}
	}
	
	/**
	 * Each assignment event resets the running count, so the value kept is the number of Priority
	 * or Severity changes after the last assignment, or all of them when there is no assignment.
	 * Issues with no such change at all are skipped, but an issue whose changes all precede an
	 * assignment is counted under key 0. Example: Severity, Assignee, Priority, Priority gives key
	 * 2.
	 */
	private List<String> getCsvLines(Collection<IssueContents> issues) {
		List<String> csvlines = new ArrayList<String>();
		
		Map<Integer, Integer> controller = new HashMap<Integer, Integer>();
		
		for(IssueContents issue : issues) {
			List<IssueActivity> ias = issue.getActivities();
			Collections.sort(ias, this.dateComp);
			
			boolean prioritySeverityChangeFound = false;
			int counter = 0;
			
			for(IssueActivity ia : issue.getActivities()) {
				if(ia.getWhat().equals("Severity") || ia.getWhat().equals("Priority")) {
					counter++;
					prioritySeverityChangeFound = true;
				}
				if(ia.getWhat().equals("Assignee") || ia.getWhat().equals("Assigned to")) {
					counter = 0;
				}
			}
			
			// The flag, not the counter, decides inclusion, which is what lets the key 0 appear.
			if(prioritySeverityChangeFound) {
				Integer key = new Integer(counter);
				Integer value = controller.get(key);
				
				if(value == null) {
					value = 1;
					controller.put(key, value);
				} else {
					value++;
					controller.put(key, value);
				}
			}
		}
		
		// Rows come out in the HashMap's iteration order, not sorted by key.
		for(Map.Entry<Integer, Integer> entry : controller.entrySet()) {
			StringBuilder sb = new StringBuilder();
			Integer key = entry.getKey();
			Integer value = entry.getValue();	
			sb.append(key+",");
			sb.append(value+"\n");
			csvlines.add(sb.toString());
		}
		
		return csvlines;
	}

	/**
	 * Groups rows by the BigInteger id in column 0 into IssueContents, with one activity per row
	 * built from the date, new value, old value and field name in columns 1 to 4. The bug id in
	 * column 5 is taken only from an issue's first row.
	 */
	private Collection<IssueContents> getIssueContents(List<Object[]> objs) {
		Map<Long, IssueContents> controller = new HashMap<Long, IssueContents>();
		
		for(Object[] obj : objs) {
			IssueContents issue = controller.get(((BigInteger)obj[0]).longValue());
			
			if(issue == null) {
				issue = new IssueContents();
				issue.setId(((BigInteger)obj[0]).longValue());
				
				IssueActivity activity = new IssueActivity();
				activity.setDate((Date)obj[1]);
				activity.setNewvalue((String)obj[2]);
				activity.setOldvalue((String)obj[3]);
				activity.setWhat((String)obj[4]);
				
				issue.setBug_id((String)obj[5]);
				issue.getActivities().add(activity);
				
				controller.put(issue.getId(), issue);
			}
			else {			
				IssueActivity activity = new IssueActivity();
				activity.setDate((Date)obj[1]);
				activity.setNewvalue((String)obj[2]);
				activity.setOldvalue((String)obj[3]);
				activity.setWhat((String)obj[4]);
				
				issue.getActivities().add(activity);
				controller.put(issue.getId(), issue);
			}
		}
		
		return controller.values();
	}

	@Override
	public void validateParameter() throws Exception {
	}

}
