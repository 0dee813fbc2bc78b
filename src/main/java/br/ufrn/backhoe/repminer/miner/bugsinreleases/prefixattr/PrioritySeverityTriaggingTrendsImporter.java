/*
 * Writes the whole date-ordered activity history of each issue that has at least one Priority or
 * Severity change, as CSV rows of bug id, field name and position label. performImport loads rows
 * through the DAO that performSetup sets, groups them per issue with getIssueContents, and builds
 * and writes the rows itself. Issues without such a change contribute nothing, even if they have
 * other activities.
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

public class PrioritySeverityTriaggingTrendsImporter extends Importer{

	private HibernateSevereBugDAO dao;
	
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
			PrioritySeverityTriaggingTrendsImporter imp = new PrioritySeverityTriaggingTrendsImporter();
			imp.setOutputDirectory("C:\\sample-user\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\triagging-trend.csv");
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
		List<Object[]> obj = this.dao.loadIssueContentsWithPrioritySeverityAssignment();
		Collection<IssueContents> priorities = getIssueContents(obj);
				
		List<String> csvlines = new ArrayList<String>();
		
		List<String> aux = new ArrayList<String>();
		
		// aux collects one issue's rows and is appended to csvlines only after the whole history
		// has been scanned, because the qualifying Priority or Severity change may come after
		// earlier activities. It is cleared at the end of each pass so rows never carry over to
		// the next issue.
		for(IssueContents issue : priorities) {
			List<IssueActivity> ias = issue.getActivities();
			Collections.sort(ias, this.dateComp);
			
			boolean prioritySeverityChangeFound = false;
			
			// Positions start at 1 and count every activity of the issue, not only Priority and
			// Severity ones.
			int counter = 1;
			
			for(IssueActivity ia : issue.getActivities()) {				
				if(ia.getWhat().equals("Severity") || ia.getWhat().equals("Priority"))
					prioritySeverityChangeFound = true;
				
				StringBuilder sb = new StringBuilder("");
				// The bug id comes from the issue's first row and is prefixed with #.
				sb.append("#"+issue.getBug_id()+",");
				sb.append(ia.getWhat()+",");
				// Pads the position to two digits, so the 3rd activity becomes t03 and the 12th
				// t12, and labels up to t99 sort the same as text and as numbers. From the 100th
				// activity on, the label has three digits.
				if(counter < 10) {
					sb.append("t0"+counter+"\n");
				} else {
					sb.append("t"+counter+"\n");
				}

				counter++;				
				aux.add(sb.toString());
			}
			
			if(prioritySeverityChangeFound) {
				csvlines.addAll(aux);
			}
			
			aux.clear();
		}
		
		File file = new File(this.outputDirectory);
		file.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		
		try {
			bw.write("bugs,event,time\n");
			
			for(String csvline : csvlines) {
				bw.write(csvline);			
			}
		} finally {
			bw.close();
		}
	}

	/**
	 * Groups rows by the BigInteger id in column 0; each row adds one activity from columns 1 to 4
	 * (date, new value, old value, field name).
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
