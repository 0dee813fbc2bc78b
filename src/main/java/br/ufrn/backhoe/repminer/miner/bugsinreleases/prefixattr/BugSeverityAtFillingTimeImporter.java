/*
 * Writes a CSV with one row per issue, giving its initial and final priority and severity. The
 * issue's activities are sorted by date. The oldest Priority or Severity change supplies the
 * initial value from its old value, and the newest change supplies the final value from its new
 * value. If an issue has no such change, both the initial and the final value fall back to the
 * issue's current field. The DAO is set in performSetup, so that method must run before
 * performImport.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BugSeverityAtFillingTimeImporter extends Importer {
	
	private HibernateSevereBugDAO dao;
	/**
	 * Orders issues by ascending id, so the CSV rows come out in id order.
	 */
	private final Comparator idComp = new Comparator(){
		@Override
		public int compare(Object o1, Object o2) {
			IssueContents i1 = (IssueContents)o1;
			IssueContents i2 = (IssueContents)o2;
			
			Long long1 = i1.getId();
			Long long2 = i2.getId();
			
			return long1.compareTo(long2);
		}
	};
	
	/**
	 * Orders activities by ascending date; a null date throws NullPointerException.
	 */
	private final Comparator dateComp = new Comparator(){
		@Override
		public int compare(Object o1, Object o2) {
			IssueActivity i1 = (IssueActivity)o1;
			IssueActivity i2 = (IssueActivity)o2;
			
			Date date1 = i1.getDate();
			Date date2 = i2.getDate();
			
			return date1.compareTo(date2);
		}
	};
	
	public static void main(String[] args) {
		BugSeverityAtFillingTimeImporter imp = new BugSeverityAtFillingTimeImporter();
		imp.setOutputDirectory("C:\\research-user\\prenoticed-bugs\\svn\\release-prediction-project\\eclipse\\csv\\final-initial-priorities-severities.csv");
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
		List<IssueContents> issues = dao.issuesReleasesInsidePredictionObjs(null);
		List<Object[]> rows = new ArrayList<Object[]>();
		
		Collections.sort(issues, idComp);
		
		for(IssueContents issue : issues){
			String issue_id = "";
			String bug_id = "";
			String initial_priority = "";
			String initial_severity = "";
			
			String final_priority = "";
			String final_severity = "";
			
			IssueActivity initialPactivity = null;
			IssueActivity initialSactivity = null;
			
			IssueActivity finalPactivity = null;
			IssueActivity finalSactivity = null;
			
			List<IssueActivity> activities = issue.getActivities();
			// Sorts the issue's own activity list in place, so the first match in the loops below
			// is the oldest change of that kind.
			Collections.sort(activities, dateComp);
			
			for(IssueActivity activity : activities){
				// The match on the field name is exact and case-sensitive, so "priority" would not
				// be found.
				if(activity.getWhat().equals("Priority")){
					initialPactivity = activity;
					break;
				}
			}
			
			for(IssueActivity activity : activities){
				if(activity.getWhat().equals("Severity")){
					initialSactivity = activity;
					break;
				}
			}
			
			// Reversing the same list in place lets the same first-match loops find the newest
			// change. For example, with the changes P3 to P2 and then P2 to P1, the initial
			// priority is P3 and the final priority is P1.
			Collections.reverse(activities);
			
			for(IssueActivity activity : activities){
				if(activity.getWhat().equals("Priority")){
					finalPactivity = activity;
					break;
				}
			}
			
			for(IssueActivity activity : activities){
				if(activity.getWhat().equals("Severity")){
					finalSactivity = activity;
					break;
				}
			}
			
			if(initialSactivity != null){
				initial_severity = initialSactivity.getOldvalue();
			}else{
				initial_severity = issue.getBug_severity(); // the initial severity is equal to the final severity
			}
			
			if(initialPactivity != null){
				initial_priority = initialPactivity.getOldvalue();
			}else{
				initial_priority = issue.getPriority(); // the initial priority is equal to the final priority
			}
			
			if(finalSactivity != null){
				final_severity = finalSactivity.getNewvalue();
			}else{
				final_severity = issue.getBug_severity(); // the final severity is equal to the current severity
			}
			
			if(finalPactivity != null){
				final_priority = finalPactivity.getNewvalue();
			}else{
				final_priority = issue.getPriority(); // the final priority is equal to the current priority
			}
			
			issue_id = String.valueOf(issue.getId());
			bug_id = issue.getBug_id();
			
			// The order of the values in the array must match the header written below.
			rows.add(new Object[]{issue_id, bug_id, initial_priority,initial_severity, final_priority, final_severity});
		}
		
		// outputDirectory holds the full path of the CSV file, not a folder.
		File file = new File(this.outputDirectory);
		file.createNewFile();
		
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		
		try{
			bw.write("issue_id,bug_id,initial_priority,initial_severity,final_priority,final_severity"+"\n");
			
			for(Object[] row : rows){
				StringBuilder sb = new StringBuilder("");
				
				// Values are concatenated as they are, so a null value is written as the text
				// null.
				sb.append(row[0] + ",");
				sb.append(row[1] + ",");
				sb.append(row[2] + ",");
				sb.append(row[3] + ",");
				sb.append(row[4] + ",");
				sb.append(row[5] + "\n");
				
				bw.write(sb.toString());
			}
		}finally{
			bw.close();
		}
		
	}

	@Override
	public void validateParameter() throws Exception {
		
	}

}
