/*
 * Reads bug ids from a fixed CSV resource on the classpath, skipping its first line as a header.
 * It runs one Bugzilla XML-RPC Bug.search per id, then calls Bug.history for every bug found and
 * builds an IssueContents with one IssueActivity per changed field. All issues are persisted in
 * one transaction. performSetup opens the resource stream and gets the connector, and
 * getBugsFromProduct builds the client from that connector and closes the stream, so setup must
 * come before each mining run.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.hibernate.Transaction;

public class SevereBugBugzillaMiner extends Miner {

	private static final Logger log = Logger.getLogger(SevereBugBugzillaMiner.class);
	private BugzillaConnector connector;
	private SevereBugDAO bugDao;
	private XmlRpcClient client;
     
	/**
	 * Opened once in performSetup and closed at the end of getBugsFromProduct, so it can be read
	 * only once per setup.
	 */
	private InputStream tomcatBugs;
	
	@Override
	public void validateParameter() throws Exception {}

	@Override
	public void performSetup() throws Exception {
		connector = (BugzillaConnector) connectors.get(ConnectorType.BUGZILLA);
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		
		tomcatBugs = SevereBugBugzillaMiner.class.getResourceAsStream("/bugs-2013-12-06.csv");
		
	}
	
	@Override
	public void performMining() throws Exception {
		
		// The caller must store a String array under "products".
		String[] products = (String[]) parameters.get("products");
		
		// fetch or recover issues
		List<Object[]> bugs = getBugsFromProduct(products);
		
		// convert to issues
		List<IssueContents> issues = convertToIssues(bugs);
		
		Transaction tx = bugDao.beginTransaction();
		for (IssueContents issue : issues) {
			bugDao.persist(issue);
		}
		bugDao.commit(tx);
	}
	
	/**
	 * Get the bugs listed in the CSV resource from the Bugzilla using XML-RPC.
	 */
	private List<Object[]> getBugsFromProduct(String[] bugzillaProducts) {
		
		client = connector.getEncapsulation();

		List<Object[]> totalBugs = new ArrayList<Object[]>();
		
        Map<String, Map> products_info = null;
        
		try {
			Collection<Integer> ids = new ArrayList<Integer>();
			
            BufferedReader br1 = new BufferedReader(new InputStreamReader(tomcatBugs));
            // Starts false so that the first line is skipped as a header and every later line is
            // parsed.
            boolean header = false;
            
            while (br1.ready()) {
            	String line = br1.readLine();
            	
            	if (header) {
            		String[] tokens = line.split(",");
            		// The first column must be an integer; a non-numeric value throws
            		// NumberFormatException, which the IOException handler below does not catch.
            		int id = Integer.valueOf(tokens[0]);
            		ids.add(id);
            	} else {
            		header = true;
            	}
            }
            	            
    		// One map is reused for every request; put replaces the "id" value each time, so each
    		// search carries only the current id.
    		Map struct = new HashMap();
            
            for (Integer id : ids) {
            	try {
        			struct.put("id", id);
        			Map result = (Map) client.execute("Bug.search", new Object[]{struct});
        			totalBugs.add( (Object[]) result.get("bugs"));
        			// Pauses 300 ms after each successful search, so 100 ids take at least 30
        			// seconds; a failed call skips the pause.
        			Thread.sleep(300);
            	} catch (Exception e) {
            		// Failures are printed per id and the loop continues, so one bad id does not
            		// stop the rest.
            		e.printStackTrace();
            	}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Closing happens in finally, so the resource stream is released even when reading it
			// fails.
			try {
				if (tomcatBugs != null) {
					tomcatBugs.close();
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		return totalBugs;
	}
	
	private List<IssueContents> convertToIssues(List<Object[]> bugs) throws Exception {
		
		List<IssueContents> issues = new ArrayList<IssueContents>();
		
		try {
			for (Object[] bugArray : bugs) {
				
				// Each search result is an array that can hold several bugs, and every one of them
				// becomes its own issue.
				for (Object obj : bugArray) {
					
					IssueContents issue = new IssueContents();
					Map bug = (Map) obj;
					
					issue.setBug_severity((String) bug.get("priority"));
					issue.setBug_id("" + (Integer) bug.get("id"));
					issue.setAssigned_to((String) bug.get("assigned_to"));
					issue.setBug_status((String) bug.get("status"));
					issue.setShort_desc((String) bug.get("summary"));
					issue.setResolution((String) bug.get("resolution"));
					issue.setIssue_type("DEFECT");
											
					Map struct = new HashMap();
					struct.put("ids", bug.get("id"));
					
					// One history call is made per bug found, with the id taken from the search
					// result.
					Map bugHistory = (Map) client.execute("Bug.history", new Object[]{struct});
	
					Object[] histories = (Object[]) ((Map) ((Object[]) bugHistory.get("bugs"))[0]).get("history");
					
					for (Object h : histories) {
						
						Map history = (Map) h;
						
						Date dateOfChange = (Date) history.get("when");
						
						String author = (String) history.get("who");
						
						Object[] changes = (Object[]) history.get("changes");
	
						// Each change inside a history entry becomes a separate activity carrying
						// that entry's author and date.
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
			}
		} catch (XmlRpcException xmle) {
			log.error("Error while retrieving the history of the bug");
			// A history failure for any bug aborts the whole conversion and is rethrown wrapped in
			// a plain Exception.
			throw new Exception(xmle);
		}
		
		return issues;
	}
	
	/**
	 * Returns true when any entry in products equals bugProduct. The loop runs over all entries
	 * without stopping early, and a null bugProduct gives false.
	 */
	private boolean isFromProduct(String[] products, String bugProduct) {
		
		boolean result = false;
		
		for (String product : products) {
			if (product.equals(bugProduct)) {
				result = true;
			}
		}
		
		return result;
	}
}
