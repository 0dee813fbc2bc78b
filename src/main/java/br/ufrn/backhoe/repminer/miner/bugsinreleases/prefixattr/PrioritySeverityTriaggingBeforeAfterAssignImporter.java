/*
 * Counts how many Priority and Severity changes in the loaded issue histories come before an
 * assignment and how many come after the last one, then writes the two sums and their total as a
 * one-row CSV. performImport fetches raw rows through the DAO that performSetup stores.
 * getIssueContents groups those rows into one IssueContents per issue id, and getCsvLines sorts
 * each issue's activities by date and tallies them. The DAO field stays null until performSetup
 * has run, so performImport depends on that call coming first.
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

public class PrioritySeverityTriaggingBeforeAfterAssignImporter extends Importer{
	
	private HibernateSevereBugDAO dao;
	
	/**
	 * Orders activities by ascending date; a null date on the left-hand side makes Date.compareTo
	 * throw a NullPointerException.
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
			PrioritySeverityTriaggingBeforeAfterAssignImporter imp = new PrioritySeverityTriaggingBeforeAfterAssignImporter();
			imp.setOutputDirectory("C:\\sample-user\\prenoticed-bugs\\svn\\release-prediction-project\\eclipse\\csv\\triagging-ps-before-after-counter.csv");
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

		// outputDirectory is used as the full path of the CSV file; createNewFile throws an
		// IOException if the parent folder is missing, and FileWriter then overwrites any existing
		// content.
		File pfile = new File(this.outputDirectory);
		pfile.createNewFile();
		BufferedWriter pbw = new BufferedWriter(new FileWriter(pfile));
		
		try {
			pbw.write("change_before,change_after,total\n");
			
			for(String csvline : csvlines) {
				pbw.write(csvline);			
			}
		} finally {
			pbw.close();
		}
	}
	
	/**
	 * Builds exactly one data line from all issues together. Within each date-sorted history, a
	 * running count of Priority and Severity changes is added to beforeTriagging at each
	 * assignment event and then reset, and whatever remains after the last assignment goes to
	 * afterTriagging. Example: Priority, Severity, Assignee, Priority gives 2 before and 1 after,
	 * total 3; an issue with no assignment puts all its changes in after.
	 */
	private List<String> getCsvLines(Collection<IssueContents> issues) {
		List<String> csvlines = new ArrayList<String>();
		
		int beforeTriagging = 0;
		int afterTriagging = 0;
		int total = 0;
		
		for(IssueContents issue : issues) {
			List<IssueActivity> ias = issue.getActivities();
			Collections.sort(ias, this.dateComp);
			
			int counter = 0;
			
			for(IssueActivity ia : issue.getActivities()) {
				if(ia.getWhat().equals("Severity") || ia.getWhat().equals("Priority")) {
					counter++;
				}
				if(ia.getWhat().equals("Assignee") || ia.getWhat().equals("Assigned to")) {
					beforeTriagging+=counter;
					counter=0;
				}
			}
			
			afterTriagging+=counter;
		}
		
		total = beforeTriagging+afterTriagging;
		
		StringBuilder sb = new StringBuilder();
		sb.append(beforeTriagging+",");
		sb.append(afterTriagging+",");
		sb.append(total+"\n");
		
		csvlines.add(sb.toString());
		
		return csvlines;
	}

	/**
	 * Groups result rows by the issue id in column 0, read as a BigInteger. Columns 1 to 4 give
	 * the date, new value, old value and field name of one activity, and column 5 gives the bug
	 * id, which is read only from the first row seen for each issue. The result follows HashMap
	 * order, which is unspecified.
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
