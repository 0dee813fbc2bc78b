/*
 * Reads bug ids from the first column of a classpath CSV named by the "bugsFile" parameter. It
 * fetches each bug over Bugzilla XML-RPC with Bug.get and its change history with Bug.history,
 * turns each bug into an IssueContents that has one IssueActivity per changed field, and persists
 * all of them in a single transaction. performSetup opens the reader and the client that
 * performMining and the helpers then use, so setup must come first, and the reader is closed after
 * one pass.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.hibernate.Transaction;

public class SevereBugBugzillaCsvMiner extends Miner {

	private static final Logger log = Logger.getLogger(SevereBugBugzillaCsvMiner.class);
	private BufferedReader reader;
	private String bugsFile;
	private SevereBugDAO bugDao;
	private XmlRpcClient client;
     
	@Override
	public void validateParameter() throws Exception {}

	@Override
	public void performSetup() throws Exception {
		BugzillaConnector connector = (BugzillaConnector) connectors.get(ConnectorType.BUGZILLA);
		client = connector.getEncapsulation();
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		bugsFile = (String) parameters.get("bugsFile");

		// The resource name is resolved through the class loader, so it is taken relative to the
		// classpath root.
		InputStream is = SevereBugBugzillaMiner.class.getClassLoader().getResourceAsStream(bugsFile);
		reader = new BufferedReader(new InputStreamReader(is));
	}

	@Override
	public void performMining() throws Exception {
		
		List<String> bugsIds = new ArrayList<String>();
		String[] bug;
		
		try {
			// Every line, including any header line, is treated as data, and the text before the
			// first comma becomes an id.
			while (reader.ready()) {
				bug = reader.readLine().split(",");
				bugsIds.add(bug[0]);
			}
		} finally {
			reader.close();
		}
		
		// fetch or recover issues
		List<Map> bugs = getBugs(bugsIds);
		
		// convert to issues
		List<IssueContents> issues = convertToIssues(bugs);
		
		// persist issues
		Transaction tx = bugDao.beginTransaction();
		for (IssueContents issue : issues) {
			bugDao.persist(issue);
		}
		bugDao.commit(tx);
	}
	
	/**
	 * Get the bugs from the Bugzilla using XML-RPC.
	 */
	private List<Map> getBugs(List<String> bugsIds) {
		
		List<Map> bugs = new ArrayList<Map>();
		
		for (String id : bugsIds) {
			
			try {
				Map struct = new HashMap();
				struct.put("ids", id);
				// Sends one Bug.get call per id, with the id passed as the string read from the
				// file.
				Map bug = (Map) client.execute("Bug.get", new Object[]{struct});
				bugs.add(bug);
			}
			catch (XmlRpcException xmlrpce) {
				// A failed fetch is logged and skipped, so the returned list can be shorter than
				// the id list and the other ids still go through.
				log.error("Error while trying to get a bug: " + xmlrpce.getMessage());
			}
		}
		
		return bugs;
	}
	
	private List<IssueContents> convertToIssues(List<Map> bugs) throws Exception {
		
		List<IssueContents> issues = new ArrayList<IssueContents>();
		
		try {
			for (Map bug : bugs) {
				
				IssueContents issue = new IssueContents();
				
				// Bug.get wraps its result in a "bugs" array; only the first element is used,
				// which matches the single id sent per request.
				bug = (Map) ((Object[])bug.get("bugs"))[0];
				
				issue.setBug_severity((String) bug.get("severity"));
				// The numeric id is turned into a string by concatenating it with an empty string.
				issue.setBug_id("" + (Integer) bug.get("id"));
				issue.setAssigned_to((String) bug.get("assigned_to"));
				issue.setBug_status((String) bug.get("status"));
				issue.setShort_desc((String) bug.get("summary"));
				issue.setResolution((String) bug.get("resolution"));
				issue.setIssue_type("DEFECT");
				issue.setPriority((String) bug.get("priority"));
										
				Map struct = new HashMap();
				struct.put("ids", bug.get("id"));
				
				// The history request reuses the Integer id taken from the fetched bug, not the
				// string read from the file.
				Map bugHistory = (Map) client.execute("Bug.history", new Object[]{struct});

				Object[] histories = (Object[]) ((Map) ((Object[]) bugHistory.get("bugs"))[0]).get("history");
				
				for (Object h : histories) {
					
					Map history = (Map) h;
					
					Date dateOfChange = (Date) history.get("when");
					
					String author = (String) history.get("who");
					
					Object[] changes = (Object[]) history.get("changes");

					// Each field change in one history entry becomes its own activity with that
					// entry's author and date; an entry that changes status and resolution yields
					// two activities.
					for (Object c : changes) {
						
						IssueActivity activity = new IssueActivity();
						activity.setAuthor(author);
						activity.setDate(dateOfChange);
						
						Map change = (Map) c;
						
						String field_name = (String) change.get("field_name");
						String added = (String) change.get("added");
						String removed = (String) change.get("removed");
						
						activity.setWhat(field_name);
						activity.setNewvalue(added);
						activity.setOldvalue(removed);
						
						issue.getActivities().add(activity);
					}
				}
				
				issues.add(issue);
			}
		} catch (XmlRpcException xmle) {
			log.error("Error while retrieving the history of the bug");
			// Any history failure aborts the whole conversion, unlike failures in getBugs, which
			// only skip one bug.
			throw new Exception(xmle);
		}
		
		return issues;
	}
}
