/*
 * Writes a CSV with one row per bug from the severe-bug DAO that has a FIXED activity. Each row
 * holds the bug id, priority, severity, and the whole days and hours from the bug's creation to
 * that FIXED event. performSetup fills the DAO field that performImport casts and queries, and
 * getFixEvent picks the event. All rows are collected in memory before the file named by
 * outputDirectory is overwritten.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

/**
 * Importer responsible to compute the time (in days and hours) taken
 * to fix each bug, along with its priority and severity.<br>
 */
public class PrioritySeverityAndTimeToFixImporter extends Importer {
	
	private SevereBugDAO dao;
	
	public static void main(String[] args) {
		PrioritySeverityAndTimeToFixImporter imp = new PrioritySeverityAndTimeToFixImporter();
		// Runs the import with outputDirectory naming the CSV to overwrite; exceptions are printed
		// only.
		imp.setOutputDirectory("C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\priority-to-fixtime.csv");
		
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		
	}

	@Override
	public void performImport() throws Exception {
		// The cast requires the factory's DAO to be the Hibernate implementation.
		List<IssueContents> issues = ((HibernateSevereBugDAO) dao).issuesReleasesInsidePredictionObjs(null);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (IssueContents issue : issues) {
			IssueActivity fixEvent = getFixEvent(issue);
			// These defaults never reach the file, since a row is added only when a fix date is
			// found.
			Date fixDate = null;
			String priority = "";
			String severity = "";
			String bug_id = "";
			int daysToFix = 0;
			int hoursToFix = 0;
			
			if (fixEvent != null)
				fixDate = fixEvent.getDate();
			
			if (fixDate != null) {
				bug_id = issue.getBug_id();
				priority = issue.getPriority();
				severity = issue.getBug_severity();
				DateTime creation = new DateTime(issue.getCreationDate());
				DateTime fix = new DateTime(fixDate); 
				// Whole units truncated: created at 08:00 and fixed at 07:00 two days later gives
				// 1 day and 47 hours.
				daysToFix = Days.daysBetween(creation, fix).getDays();
				hoursToFix = Hours.hoursBetween(creation, fix).getHours();
				
				
				
				Object[] row = new Object[5];
				row[0] = bug_id;
				row[1] = priority;
				row[2] = severity;
				row[3] = daysToFix;
				row[4] = hoursToFix;
				
				
				rows.add(row);
			}
			
			
			
		}
		
		File output = new File(this.outputDirectory);
		output.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(output));
		
		try {
			bw.write("bug_id,priority,severity,days_to_fix,hours_to_fix\n");
			for (Object[] row : rows) {
				StringBuilder line = new StringBuilder();
				
				// Values are written with their toString and nothing is quoted or escaped, so a
				// null priority or severity appears as the text null.
				line.append(row[0]+",");
				line.append(row[1]+",");
				line.append(row[2]+",");
				line.append(row[3]+",");
				line.append(row[4]+"\n");
				
				bw.write(line.toString());
				
			}
			
		} catch (Exception e) {
			// Write errors are printed and swallowed; the finally block still closes the writer.
			e.printStackTrace();
		} finally {
			bw.close();
		}
	}

	// recuperount o último status FIXED do bug.
	private IssueActivity getFixEvent(IssueContents issue) {
		// Unlike the version in FixedToMissedReleaseImporter, there is no release-date bound here.
		// A FIXED activity replaces the choice when it is dated after the FIXED activity met just
		// before it, so for activities in date order the result is the latest FIXED one.
		List<IssueActivity> activities = issue.getActivities();
		
		IssueActivity result = null;
		IssueActivity previous = null;
		
		for (IssueActivity activity : activities) {
			if (activity.getNewvalue().equals("FIXED")) {
				if (previous == null) {
					previous = activity;
					result = activity;
				} else {
					if (activity.getDate().compareTo(previous.getDate()) > 0) {
						result = activity;
						previous = activity;
					} else {
						previous = activity;
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	public void validateParameter() throws Exception {}

}
