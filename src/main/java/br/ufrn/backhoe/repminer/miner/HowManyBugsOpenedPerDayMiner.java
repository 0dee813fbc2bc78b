/*
 * Counts how many issues were created on each day from a start date up to the current day and
 * writes the counts to a CSV file. performSetup must run first: it obtains the DAO, the XML-RPC
 * client, the startDate parameter and the bugs.csv resource stream that the other methods share.
 * When populateIssues is true, ids read from that stream are fetched one by one over XML-RPC,
 * turned into IssueContents and persisted. Otherwise the issues already stored are loaded. Either
 * list then feeds the per-day count and the write step.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.hibernate.Transaction;
import org.joda.time.DateTime;

public class HowManyBugsOpenedPerDayMiner extends Miner {
		
	private SevereBugDAO bugDao;
	private XmlRpcClient encapsulation;
	private String startDate;
	/**
	 * Opened from the class path in performSetup and read only when populateIssues is true;
	 * getBugIds closes it after reading.
	 */
	private InputStream bugInput;
	
	@Override
	public void performSetup() throws Exception {
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		BugzillaConnector connector = 
				(BugzillaConnector) this.connectors.get(ConnectorType.BUGZILLA);
		this.startDate = (String) this.parameters.get("startDate");
		encapsulation = connector.getEncapsulation();
		bugInput = HowManyBugsOpenedPerDayMiner.class
		        .getClassLoader().getResourceAsStream("bugs.csv");
		
	}

	@Override
	public void performMining() throws Exception {
		List<IssueContents> issues = new ArrayList<IssueContents>();
		// A missing populateIssues parameter is treated as false.
		Boolean populate = (Boolean) this.parameters.get("populateIssues");
		
		if (Boolean.TRUE.equals(populate)) {
			List<String> ids = getBugIds(bugInput);
			List<IssueContents> issueContents = getIssueContents(ids);
			issues.addAll(issueContents);
		
			// All fetched issues are persisted in one transaction, so there is a single commit
			// after the loop.
			Transaction tx = bugDao.beginTransaction();
			
			for (IssueContents issue : issueContents) {
				bugDao.persist(issue);
			}	
			
			tx.commit();
		}
		else {
			issues = bugDao.loadAll();
		}
		
		Map<DateTime, Long> dayBugs = new HashMap<DateTime, Long>();
		// startDate must be in yyyy-MM-dd form, otherwise parse throws ParseException before
		// anything is counted or written.
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd", null);
		Date date = sdf.parse(startDate);
		DateTime dateTime = new DateTime(date);
		
		// Each pass covers one day starting at local midnight, and today is included because its
		// midnight is already before now. A start date in the future gives an empty map, so only
		// the header row is written.
		while(dateTime.isBeforeNow() == true) {
			long counter = 0;
			
			// Every issue is scanned again for every day, so the work grows with days times
			// issues. isEqual compares instants, so an issue counts only when truncTimeFromDate
			// yields exactly that day's start.
			for (IssueContents issue : issues) {
				DateTime bugDate = new DateTime(DateUtils
						.truncTimeFromDate(issue.getCreationDate()));
				
				if (dateTime.isEqual(bugDate) == true) {
					counter++;
				}
			}
			
			dayBugs.put(dateTime, Long.valueOf(counter));
			// The next key is rebuilt from the incremented Date rather than from dateTime, which
			// keeps date and dateTime in step.
			date = DateUtils.incrementDays(date, 1);
			dateTime = new DateTime(date);
			counter = 0;
		}
		
		write(dayBugs);
	}

	@Override
	public void validateParameter() throws Exception {
	}
	
	/**
	 * Copies the fields of one bug struct returned by Bug.get into a new IssueContents. Each cast
	 * throws ClassCastException if the struct holds another type, and a missing id becomes the
	 * string "null".
	 */
	private IssueContents buildIssueContents(Map bug) {
		IssueContents issue = new IssueContents(); 
		String priority = (String)bug.get("priority");
		String severity = (String)bug.get("severity");
		String assigned_to = (String)bug.get("assigned_to");
		Integer bug_id = (Integer)bug.get("id");
		String bug_status = (String)bug.get("status");
		String component = (String)bug.get("component");
		Date creationDate = (Date)bug.get("creation_time");
		String issue_type = (String)bug.get("classification");
		Date lastUpdateDate = (Date)bug.get("last_change_time");
		String product = (String)bug.get("product");
		String resolution = (String)bug.get("resolution");
		String short_desc = (String)bug.get("summary");
		String whiteboard = (String)bug.get("whiteboard");
		
		issue.setPriority(priority);
		issue.setBug_severity(severity);
		issue.setAssigned_to(assigned_to);
		issue.setBug_id(String.valueOf(bug_id));
		issue.setBug_status(bug_status);
		issue.setComponent(component);
		issue.setCreationDate(creationDate);
		issue.setIssue_type(issue_type);
		issue.setLastUpdateDate(lastUpdateDate);
		issue.setProduct(product);
		issue.setResolution(resolution);
		issue.setShort_desc(short_desc);
		issue.setWhiteboard(whiteboard);
		
		return issue;
	}
	
	private List<String> getBugIds(InputStream input) {
		List<String> ids = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		
		try {
			// Reading stops at the end of the stream. Only the first comma-separated
			// token of each line is kept as an id.
			String line;
			while ((line = reader.readLine()) != null) {
				String[] tokens = line.split(",");
				String id = tokens[0];
	
				ids.add(id);
			}
		}
		catch (IOException ioe) {
			// A read error is printed, and the ids gathered so far are still returned.
			ioe.printStackTrace();
		}
		finally {
			try {
				reader.close();
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		return ids;
	}
	
	/**
	 * Makes one Bug.get call per id, passing the id under "ids", and converts every bug in the
	 * reply's "bugs" array in order. An XmlRpcException is printed and that id contributes
	 * nothing, so the result can be shorter than the id list.
	 */
	private List<IssueContents> getIssueContents(List<String> ids) {
		List<IssueContents> issues = new ArrayList<IssueContents>();
		
		for (String id : ids) {
			try {
				Map struct = new HashMap();
				struct.put("ids", id);
				struct = (Map)encapsulation.execute("Bug.get", new Object[] {struct});
				Object[] objs = (Object[])struct.get("bugs");
				
				for (Object obj : objs) {
					Map bug = (Map) obj;
					IssueContents issue = buildIssueContents(bug);
					issues.add(issue);
				}			
			}
			catch (XmlRpcException ex) {
				ex.printStackTrace();
 			}
		}
		
		return issues;
	}
	
	private void write(Map<DateTime,Long> daysBugs) {
		PrintWriter writer = null;
		
		try {
			// Overwrites any existing file. A file that cannot be opened stops mining with a
			// RuntimeException.
			writer = new PrintWriter("C:\\Users\\analyst\\day-bugs.csv", "UTF-8");
			
			writer.println("Date,Bugs");
			
			// Rows follow HashMap iteration order, not date order, and each date is printed in
			// DateTime's toString form.
			for (Map.Entry<DateTime,Long> entry: daysBugs.entrySet()) {
				DateTime date = entry.getKey();
				Long bugs = entry.getValue();
				
				writer.println(date + "," + bugs);
			}
		}
		catch (FileNotFoundException fnfe) {
			throw new RuntimeException(fnfe);
		}
		catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}
		finally {
			if (writer != null)
				writer.close();
		}
	}
}
