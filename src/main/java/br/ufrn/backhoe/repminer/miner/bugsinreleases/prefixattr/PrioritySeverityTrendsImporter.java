/*
 * Writes two CSVs showing how each bug's priority and severity changed over time, and how many
 * bugs share the same sequence. getIssueContents groups raw activity rows into one IssueContents
 * per issue id. Each issue's Priority and Severity activities are sorted by date and flattened by
 * buildRows into ten value slots. countPatternWeigh then fills the last column with the number of
 * rows sharing those values. outputDirectory must hold the priorities path and the severities path
 * separated by a semicolon.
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

public class PrioritySeverityTrendsImporter extends Importer {

	private HibernateSevereBugDAO dao;
	public static void main(String[] args) {
		PrioritySeverityTrendsImporter imp = new PrioritySeverityTrendsImporter();
		imp.setOutputDirectory("C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\priority-trends-occurrence.csv;C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\severity-trends-occurrence.csv");
		
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void performSetup() throws Exception {
		// The field is typed as the Hibernate DAO, so this cast fails if the factory returns
		// another SevereBugDAO.
		this.dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		
	}

	@Override
	public void performImport() throws Exception {
		List<Object[]> rowsPriorities = this.dao.loadIssueContentsWithPriority();
		List<Object[]> rowsSeverities  =this.dao.loadIssueContentsWithSeverity();
		
		
		/*
		 * Building the bug objects
		 */
		
		Collection<IssueContents> issues = this.getIssueContents(rowsPriorities, rowsSeverities); 
		
		// getIssueContents has copied every value into new activities, so both lists can be
		// emptied and reused to collect output rows.
		rowsPriorities.clear();
		rowsSeverities.clear();
		
		for (IssueContents issue : issues) {
			List<IssueActivity> activities = issue.getActivities();
			List<IssueActivity> priorities = new ArrayList<IssueActivity>();
			List<IssueActivity> severities = new ArrayList<IssueActivity>();
			
			for (IssueActivity activity : activities) {
				// Activities with any other what value are ignored; what must be non-null here.
				if (activity.getWhat().equals("Priority")) {
					priorities.add(activity);
				} else if (activity.getWhat().equals("Severity")) {
					severities.add(activity);
				}
			}
			
			// Date order matters because buildRows takes the first activity's old value as the
			// starting value.
			Collections.sort(priorities, this.dateComp);
			Collections.sort(severities, this.dateComp);
			
		
			rowsPriorities.addAll(buildRows(priorities, issue.getBug_id()));
			rowsSeverities.addAll(buildRows(severities, issue.getBug_id()));
		}
		
		// Must run after all rows are collected, since each count covers the whole list.
		this.countPatternWeigh(rowsPriorities);
		this.countPatternWeigh(rowsSeverities);
		
		
		// At least two paths separated by ';' are required, or reading dirs[1] throws.
		String [] dirs = this.outputDirectory.split(";");
		
		File priorities = new File(dirs[0]);
		File severities = new File(dirs[1]);
		
		priorities.createNewFile();
		severities.createNewFile();
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(priorities));
		BufferedWriter bw2 = new BufferedWriter(new FileWriter(severities));
		
		try {
			// writing priorities
			bw.write("bug_id,t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,occurrence\n");
			for (Object [] p : rowsPriorities) {
				StringBuilder sb = new StringBuilder("");
				
				sb.append(p[0]+",");
				// Slots 1 to 10 are t1 to t10, and slot 11 is the occurrence count.
				for (int i = 1; i < 11; i++) {
					sb.append(p[i]+",");
				}
				bw.write(sb.append(p[11]+"\n").toString());
			}
			
			// writing severities
			bw2.write("bug_id,t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,occurrence\n");
			for (Object [] s : rowsSeverities) {
				StringBuilder sb = new StringBuilder("");
				
				sb.append(s[0]+",");
				for (int i = 1; i < 11; i++) {
					sb.append(s[i]+",");
				}
				bw2.write(sb.append(s[11]+"\n").toString());
			}
		} finally{
			bw.close();
			bw2.close();
		}
		
		
		
		
	}

	
	/**
	 * Builds the row of value transitions for the given activities.
	 */
	private List<Object[]> buildRows(List<IssueActivity> activities, String bug_id) {
		// Returns at most one row, and none for an empty list, so an issue with no changes of that
		// kind gets no line in that file.
		List<Object[]> rows = new ArrayList<Object[]>();
		IssueActivity lastActivity = null;
		int size = activities.size();
		
		
		
		if (size > 0) {
			// this means that we have the ten thrusts at maximum
			Object [] row = new Object[12];
			int j = 0;
			row[0] = bug_id;
			// The first activity fills two slots, its old then its new value, and each later one
			// fills one slot with its new value. Once activities run out, the last new value
			// repeats to the end, slot 11 included, which countPatterns later overwrites. Example:
			// P3 to P2 then P2 to P1 gives P3, P2, P1, then P1 onward.
			for (int i = 1; i < row.length; i++) {
				if (j >= size) {
					// lastActivity is set by the first pass whenever size is above 0, so it is
					// never null here.
					row[i] = lastActivity.getNewvalue();
				} else {
					if (lastActivity == null) {
						row[i] = activities.get(j).getOldvalue();
						row[i+1] = activities.get(j).getNewvalue();
						lastActivity = activities.get(j);
						i++;
					} else {
						row[i] = activities.get(j).getNewvalue();
						lastActivity = activities.get(j);
					}
					j++;
				}
			}
			
			rows.add(row);
		}
		
		return rows;
	}

	
	private Collection<IssueContents> getIssueContents(List<Object[]> priorities, List<Object[]> severities) {
		// Rows are keyed by the BigInteger issue id in column 0. Columns 1 to 4 give the
		// activity's date, new value, old value and what. Column 5 gives the bug id, which is read
		// only when the issue is first created.
		Map<Long, IssueContents> controller = new HashMap<Long, IssueContents>();
		
		
		for (Object [] obj : priorities) {
			IssueContents issue = controller.get( ((BigInteger) obj[0]).longValue());
			if (issue == null) {
				issue = new IssueContents();
				issue.setId( ((BigInteger) obj[0]).longValue());
				
				IssueActivity activity = new IssueActivity();
				activity.setDate((Date) obj[1]);
				activity.setNewvalue((String) obj[2]);
				activity.setOldvalue((String) obj[3]);
				activity.setWhat((String) obj[4]);
				
				issue.setBug_id((String) obj[5]);
				issue.getActivities().add(activity);
				controller.put(issue.getId(), issue);
			} else {
				IssueActivity activity = new IssueActivity();
				activity.setDate((Date) obj[1]);
				activity.setNewvalue((String) obj[2]);
				activity.setOldvalue((String) obj[3]);
				activity.setWhat((String) obj[4]);
				
				issue.getActivities().add(activity);
				controller.put(issue.getId(), issue);
				
			}
		}
		
		// An issue seen only in severity rows is created here too, so the result covers issues
		// from either query.
		for (Object [] obj : severities) {
			IssueContents issue = controller.get( ((BigInteger) obj[0]).longValue());
			if (issue == null) {
				issue = new IssueContents();
				issue.setId( ((BigInteger) obj[0]).longValue());
				
				IssueActivity activity = new IssueActivity();
				activity.setDate((Date) obj[1]);
				activity.setNewvalue((String) obj[2]);
				activity.setOldvalue((String) obj[3]);
				activity.setWhat((String) obj[4]);
				
				issue.setBug_id((String) obj[5]);
				issue.getActivities().add(activity);
				controller.put(issue.getId(), issue);
			} else {
				
				IssueActivity activity = new IssueActivity();
				activity.setDate((Date) obj[1]);
				activity.setNewvalue((String) obj[2]);
				activity.setOldvalue((String) obj[3]);
				activity.setWhat((String) obj[4]);
				
				issue.getActivities().add(activity);
				controller.put(issue.getId(), issue);
				
			}
		}
		
		// HashMap values come back in no set order, so output rows are not sorted by bug.
		return controller.values();
	}
	
	/**
	 * Orders activities by ascending date; a null date would throw.
	 */
	private final Comparator<IssueActivity> dateComp = new Comparator<IssueActivity>() {
		public int compare(IssueActivity o1, IssueActivity o2) {
			return o1.getDate().compareTo(o2.getDate());
		}
	};
	
	/**
	 * This method is responoble to count the weigh of each pattern.
	 */
	private void countPatternWeigh(List<Object[]> objs) {
		
		// Two passes are needed: counts must cover the whole list before any row is stamped.
		Map<String, Integer> controller = this.organizePatterns(objs);
		
		this.countPatterns(objs,controller);
		
	}
	
	private Map<String, Integer> organizePatterns(List<Object[]> objs) {
		Map<String, Integer> controller = new HashMap<String, Integer>(); 
		for (Object [] obj : objs) {
			StringBuilder pattern = new StringBuilder("");
			// The key is t1 to t10 joined with no separator, e.g. P3P2P1P1P1P1P1P1P1P1; a null
			// slot adds the text null.
			for (int i = 1; i < 11; i++) {
				pattern.append(obj[i]);
			}
			
			// Example: three rows with the same ten values leave a count of 3 under that key.
			Integer occurrence = controller.get(pattern.toString());
			if (occurrence == null) {
				occurrence = new Integer(1);
				controller.put(pattern.toString(), occurrence);
			} else {
				occurrence += 1;
				controller.put(pattern.toString(), occurrence);
			}
		}
		
		return controller;
	}
	
	private void countPatterns(List<Object[]> objs, Map<String, Integer> controller) {
		for (Object [] obj : objs) {
			StringBuilder pattern = new StringBuilder("");
			for (int i = 1; i < 11; i++) {
				pattern.append(obj[i]);
			}
			
			Integer occurrence = controller.get(pattern.toString());
			// Replaces the value buildRows left in slot 11 with the number of rows sharing this
			// pattern, the row itself included.
			obj[11] = occurrence;
		}

	}
	
	@Override
	public void validateParameter() throws Exception {
		
	}

}
