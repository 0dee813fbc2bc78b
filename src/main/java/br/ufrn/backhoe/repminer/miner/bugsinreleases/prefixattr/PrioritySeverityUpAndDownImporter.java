/*
 * Measures, per issue, whether priority and severity ended above, below or equal to where they
 * started, and writes the counts to two CSV files. performImport loads priority rows and severity
 * rows through the DAO set by performSetup, and getIssueContents merges both into one
 * IssueContents per issue id. Each issue's activities are then split by field name, sorted by date
 * and compared end to end with Priority and Severity. outputDirectory must hold two file paths
 * separated by a semicolon, the first for priority counts and the second for severity.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.Priority;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.Severity;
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

public class PrioritySeverityUpAndDownImporter extends Importer{
	
	private HibernateSevereBugDAO dao;
	
	/**
	 * Ascending by date; a null date on the left-hand side throws a NullPointerException.
	 */
	private final Comparator<IssueActivity> dateComp = new Comparator<IssueActivity>(){
		
		@Override
		public int compare(IssueActivity o1, IssueActivity o2) {
			return o1.getDate().compareTo(o2.getDate());
		}
		
	};
	
	public static void main(String[] args) {
		PrioritySeverityUpAndDownImporter imp = new PrioritySeverityUpAndDownImporter();
		imp.setOutputDirectory("C:\\sample-user\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\priority-up-down.csv;C:\\sample-user\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\severity-up-down.csv");
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() throws Exception {
		this.dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performImport() throws Exception {
		List<Object[]> rowsPriorities = this.dao.loadIssueContentsWithPriority();
		List<Object[]> rowsSeverities = this.dao.loadIssueContentsWithSeverity();
		Collection<IssueContents> issues = getIssueContents(rowsPriorities, rowsSeverities);
		
		// The rows are no longer needed once getIssueContents has copied their values into new
		// IssueActivity objects.
		rowsPriorities.clear();
		rowsSeverities.clear();
		
		int pincreased = 0;
		int pdecreased = 0;
		int pequal = 0;
		
		int sincreased = 0;
		int sdecreased = 0;
		int sequal = 0;
		
		int porschangecounter = 0;
		
		for(IssueContents issue : issues) {
			List<IssueActivity> activities = issue.getActivities();
			
			List<IssueActivity> priorities = new ArrayList<IssueActivity>();
			List<IssueActivity> severities = new ArrayList<IssueActivity>();
			
			// Activities with any other field name take part in neither comparison.
			for(IssueActivity activity : activities) {
				if(activity.getWhat().equals("Priority")) {
					priorities.add(activity);
				} else if(activity.getWhat().equals("Severity")) {
					severities.add(activity);
				}
			}
			
			Collections.sort(priorities, this.dateComp);
			Collections.sort(severities, this.dateComp);
			
			// The value before the first change is compared with the value after the last one.
			if (!priorities.isEmpty()) {
				// Only the two ends matter: changes from A to B and then back to A compare A with
				// A, whatever B was. The increased branch is tried first, so an issue counts as
				// increased when Priority of the final value is above the original, as decreased
				// when the reverse holds, and as equal otherwise.
				String before = priorities.get(0).getOldvalue();
				String after = priorities.get(priorities.size() - 1).getNewvalue();
				if (new Priority(after).isAbove(before)) {
					pincreased++;
				} else if (new Priority(before).isAbove(after)) {
					pdecreased++;
				} else {
					pequal++;
				}
			}
			// Severity is judged the same way and independently of priority, so one issue can add
			// to both sets of counters.
			if (!severities.isEmpty()) {
				String before = severities.get(0).getOldvalue();
				String after = severities.get(severities.size() - 1).getNewvalue();
				if (new Severity(after).isAbove(before)) {
					sincreased++;
				} else if (new Severity(before).isAbove(after)) {
					sdecreased++;
				} else {
					sequal++;
				}
			}
			
			boolean priorityOrSeverityFound = false;
			
			if(priorityOrSeverityFound) {
				porschangecounter++;
				priorityOrSeverityFound = false;
			}
		}
		
		// Fewer than two semicolon-separated paths make dirs[1] throw
		// ArrayIndexOutOfBoundsException before any file is created.
		String[] dirs = this.outputDirectory.split(";");
		
		File priorities = new File(dirs[0]);
		File severities = new File(dirs[1]);
		
		priorities.createNewFile();
		severities.createNewFile();
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(priorities));
		BufferedWriter bw2 = new BufferedWriter(new FileWriter(severities));
		
		try {
			bw.write("x,y\n");
			bw.write("priority++,"+pincreased+"\n");
			bw.write("priority--,"+pdecreased+"\n");
			bw.write("priority=,"+pequal+"\n");
			// This total equals the number of issues with at least one Priority activity, since
			// each such issue lands in exactly one of the three counters.
			bw.write("total=,"+(pincreased + pdecreased + pequal)+"\n");
			
			bw2.write("x,y\n");
			bw2.write("severity++,"+sincreased+"\n");
			bw2.write("severity--,"+sdecreased+"\n");
			bw2.write("severity=,"+sequal+"\n");
			// Likewise, this equals the number of issues with at least one Severity activity.
			bw2.write("total=,"+(sincreased + sdecreased + sequal)+"\n");
			
		} finally {
			bw.close();
			bw2.close();
		}
	}
	
	/**
	 * Both row lists share one map keyed by the BigInteger id in column 0, so an issue with both
	 * priority and severity rows ends up with a single activity list holding both. The bug id in
	 * column 5 is read only from the row that first creates the issue, and priority rows are
	 * processed first. Columns 1 to 4 give the date, new value, old value and field name.
	 */
	private Collection<IssueContents> getIssueContents(List<Object[]> priorities, List<Object[]> severities) {
		Map<Long, IssueContents> controller = new HashMap<Long, IssueContents>();
		
		for(Object[] obj : priorities) {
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
		
		for(Object[] obj : severities) {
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
