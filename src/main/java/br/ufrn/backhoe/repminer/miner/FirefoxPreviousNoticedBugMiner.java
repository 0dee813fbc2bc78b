/*
 * Builds a Firefox bug dataset and relates the bugs to releases, running steps in a fixed order
 * that boolean entries in this.parameters switch on. Issues are either parsed from classpath text
 * resources and enriched with Bugzilla history, priority and severity over XML-RPC, or loaded from
 * the database. Mock releases and comments can then be stored, and the history fetch can be
 * repeated. By default, for every traditional release, each issue's fix date is found and the
 * issue is added to that release's eventually-fixed list if it was created after the release and
 * fixed between six months later and the next release. performSetup loads the DAOs, the Bugzilla
 * client and every Mercurial commit, all of which performMining needs.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.connector.BugzillaConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.enums.FirefoxPreviousNoticedBugConstants;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveData;
import br.ufrn.backhoe.repminer.miner.strategy.RetrieveDataFactory;
import br.ufrn.backhoe.repminer.mocks.ReleaseMocksFactory;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.MercurialCommit;
import br.ufrn.backhoe.repminer.model.Release;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.hibernate.Transaction;
import org.joda.time.DateTime;

public class FirefoxPreviousNoticedBugMiner extends Miner{

	private BugzillaConnector bugzilla;
	private SevereBugDAO bugDao;
	private ReleaseDAO releaseDao;
	/**
	 * One stream per entry of bugsDataNames, each looked up on the classpath through the class
	 * loader during setup.
	 */
	private List<InputStream> bugsData;
	/**
	 * Held in memory after setup and scanned in full by findFixDateInCommits for every issue of
	 * every release.
	 */
	private Collection<MercurialCommit> commits;
	
	private String[] bugsDataNames = {};

	@Override
	public void performSetup() throws Exception {
		this.bugDao = 
				FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		
		this.releaseDao =
				FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();
		
		this.bugzilla = (BugzillaConnector) this.connectors.get(ConnectorType.BUGZILLA);
		this.bugsData = new ArrayList<InputStream>();
		
		RetrieveData<MercurialCommit> retriever = RetrieveDataFactory.createDataMercurialDB();
		this.commits = retriever.retrieveData(null);

		for (String bugDataName : bugsDataNames) {
			InputStream is = 
				FirefoxPreviousNoticedBugMiner.class.getClassLoader().getResourceAsStream(bugDataName);
			bugsData.add(is);
		}
	}


	@Override
	public void performMining() throws Exception {
		// validateParameter requires POPULATE_ISSUES and POPULATE_RELEASES, so unboxing them here
		// depends on that check having run.
		Boolean populateIssues = (Boolean) this.parameters.get(FirefoxPreviousNoticedBugConstants.POPULATE_ISSUES.getValue());
		List<IssueContents> issues = new ArrayList<IssueContents>();
		if(populateIssues){
			
			for (InputStream is : bugsData) {
				boolean headerFound = false;
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				
				while(reader.ready()){
					String line = reader.readLine();
					// The first line of each stream is a header and is skipped.
					if(!headerFound){
						headerFound = true;
						continue;
					}
					String[] tokens = buildTokens(line);
					IssueContents issueContents = buildIssueContents(tokens);
					issues.add(issueContents);
				}
				
			}
			// History, priority and severity are fetched before the persist loop, so the stored
			// issues carry them.
			this.populateIssuesWithHistory(issues); 
			
			Transaction tx = bugDao.beginTransaction();
			for (IssueContents issue : issues) {
				this.bugDao.persist(issue);
			}
			tx.commit();
				 
		}else{
			// Otherwise the issues already in the database feed every later step.
			issues = bugDao.loadAll();
		}
		
		Boolean populateReleases =
			(Boolean) this.parameters.get(FirefoxPreviousNoticedBugConstants.POPULATE_RELEASES.getValue()); 
		if(populateReleases){
			Collection<Release> releases = ReleaseMocksFactory.createFirefoxReleasesMocks();
			
			Transaction tx = this.releaseDao.beginTransaction();
			for (Release release : releases) {
				this.releaseDao.persist(release);
			}
			tx.commit();
		}
		
		
		Boolean populatePrioritySeverity = 
				(Boolean) 
		this.parameters.get(FirefoxPreviousNoticedBugConstants.POPULATE_PRIORITY_SEVERITY);
		
		if(populatePrioritySeverity){
			this.populateIssuesWithHistory(issues);
		}
		
		Boolean populateComments =
				(Boolean)
		this.parameters.get(FirefoxPreviousNoticedBugConstants.POPULATE_COMMENTS);
		
		if(populateComments){
			Integer window = 
				(Integer) 
			this.parameters.get(FirefoxPreviousNoticedBugConstants.COMMENTS_WINDOW);
			// Without a COMMENTS_WINDOW parameter, comments are written to the database after
			// every 300 bugs.
			if(window == null){
				window = 300;
			}
			
			List<String> allBugIds = this.bugDao.loadAllIds();
			this.populateWithComments(allBugIds, window);
		}
		
		Boolean doMining =
				(Boolean) 
		this.parameters.get(FirefoxPreviousNoticedBugConstants.DO_MINING);
		// Mining runs unless DO_MINING is present and false.
		if(doMining ==  null){
			doMining = true;
		}
		if(doMining){
			List<Release> releases =
					this.releaseDao.getAllTraditionalRelease();
			
			for (Release release : releases) {
				
				// The next release is the following element of the list as the DAO returned it;
				// the last release has none.
				int index = releases.indexOf(release);
				
				Release nextRelease = null;			
				if(index+1 < releases.size()){
					nextRelease = releases.get(index+1);
				}
				
				Date nextReleaseDate = null;
				if(nextRelease != null){
					nextReleaseDate = nextRelease.getReleaseDate();
				}
				
				Date releaseDate = release.getReleaseDate();
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(releaseDate);
				// Calendar is lenient by default, so the month rolls into the next year: a release
				// on 2010-09-15 gives a post-release boundary of 2011-03-15.
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)+6);
				
				Date postReleaseRange = cal.getTime();
				
				for (IssueContents issue : issues) {
					
					if(issue.getBug_id().equals("369314")){
						System.out.println("here");
					}
					
					Date fixingDate = null;
					// A commit date takes precedence. Otherwise the loop keeps the date of the
					// last activity, in list order, whose new value is FIXED.
					Date possibleFixDate = this.findFixDateInCommits(issue.getBug_id());
					
					if(possibleFixDate == null){
						for (IssueActivity activity : issue.getActivities()) {
							if(activity.getNewvalue().equals("FIXED")){
								fixingDate = activity.getDate();
							}
						}	
					}else{
						fixingDate = possibleFixDate;
					}
					
					if(fixingDate != null){
						
						DateTime dtFixingDate = new DateTime(fixingDate);
						DateTime dtReleaseDate = new DateTime(releaseDate);
						DateTime dtPostReleaseRange = new DateTime(postReleaseRange);
						DateTime dtIssueCreationDate = new DateTime(issue.getCreationDate());
						
						DateTime dtNextReleaseDate = null;
						if(nextReleaseDate != null){
							dtNextReleaseDate = new DateTime(nextReleaseDate);
						}else{
							// no next release: assume one six months after the post-release range
							Calendar nextCal = Calendar.getInstance();
							nextCal.setTime(postReleaseRange);
							nextCal.set(Calendar.MONTH, nextCal.get(Calendar.MONTH)+6);
							
							Date nextReleaseRange = nextCal.getTime();
							
							dtNextReleaseDate = new DateTime(nextReleaseRange);
						}
						
						// Example: release 2010-01-10 with the next on 2010-12-01 gives a boundary
						// of 2010-07-10. An issue created 2010-02-01 and fixed 2010-08-20 fails
						// this first test, passes the next one, and is added at the
						// eventually-fixed step.
						if((dtFixingDate.isBefore(dtPostReleaseRange) || dtFixingDate.isEqual(dtPostReleaseRange)) &&
							dtFixingDate.isAfter(dtReleaseDate)){
							if(dtIssueCreationDate.isBefore(dtReleaseDate)){
							}
						}else if(dtFixingDate.isAfter(dtPostReleaseRange) && dtIssueCreationDate.isAfter(dtReleaseDate)){
							if(dtFixingDate.isBefore(dtNextReleaseDate)){
								release.getEventuallyFixedBugs().add(issue);
							}
						}
						
						if(dtIssueCreationDate.isBefore(dtReleaseDate)){
							if(dtFixingDate.isAfter(dtPostReleaseRange)){
							}
						}
						
					}		
				}
				
				// Runs at the end of every release iteration and updates all releases, so the last
				// pass stores every eventually-fixed list.
				Transaction tx = this.releaseDao.beginTransaction();
				for (Release release2 : releases) {
					this.releaseDao.update(release2);
				}
				tx.commit();
			}
		}
	}
	
	@Override
	public void validateParameter() throws Exception {
		// Both population flags must be present; the other flags are read with defaults or unboxed
		// as they stand.
		if( this.parameters.get(FirefoxPreviousNoticedBugConstants.POPULATE_ISSUES.getValue()) == null
			|| this.parameters.get(FirefoxPreviousNoticedBugConstants.POPULATE_RELEASES.getValue()) == null ){
			throw new IllegalStateException
				("The parameters POPULATE_DATABASE or POPULATE_RELEASES are missing...");
		}
	}

	
	/**
	 * Maps token positions 0 to 7 onto the issue fields. If the timestamp fails to parse, the
	 * error is printed, the last-update date stays unset, and the issue is still returned.
	 */
	private IssueContents buildIssueContents(String[] tokens){
		IssueContents issue = new IssueContents();
		
		issue.setBug_id(tokens[0]);
		issue.setProduct(tokens[1]);
		issue.setComponent(tokens[2]);
		issue.setAssigned_to(tokens[3]);
		issue.setBug_status(tokens[4]);
		issue.setResolution(tokens[5]);
		issue.setShort_desc(tokens[6]);
		
		try {
			SimpleDateFormat sdf = 
					DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss", null);
			Date lastUpdate = sdf.parse(tokens[7]);
			issue.setLastUpdateDate(lastUpdate);
		} catch (ParseException pe) {
			pe.printStackTrace();
		}
		
		return issue;
	}
	
	
	/**
	 * For each issue, calls Bug.history and then Bug.search, then updates every issue in one
	 * transaction. Any exception escaping the loop is printed and swallowed, and in that case the
	 * update transaction is not reached.
	 */
	private void populateIssuesWithHistory(List<IssueContents> issues){
		XmlRpcClient xmlrpc = this.bugzilla.getEncapsulation();
		
		try {
			
			for (IssueContents issue : issues) {
				Map struct = new HashMap();
				struct.put("ids", issue.getBug_id());
				boolean executed = false;
				while(!executed){
					try{
						struct = (Map)
								xmlrpc.execute("Bug.history", new Object[]{struct});
						executed = true;
					}catch(Exception e){
						// Errors about invalid content abandon this call for the issue. Any other
						// error waits 1000*60*10 ms, which is ten minutes, and tries again with no
						// limit on attempts.
						if(e.getMessage().contains("An invalid") || e.getMessage().contains("Invalid byte")){
							break;
						}
						
						e.printStackTrace();
						System.out.println("problem with remote server, lets wait 10 minutes...");
						Thread.sleep(1000*60*10);
						executed = false;
					}
				}
				
				// executed stays false after the break, so parsing is skipped for that issue. Only
				// the first bug in the response is read.
				if(executed){
					Object[] bugs = (Object[]) struct.get("bugs");
					Map bug = (Map) bugs[0];
					Object[] histories = (Object[]) bug.get("history");
					
					for (Object history : histories) {
						Map historyMap = (Map) history;
						Date changeDate = (Date) historyMap.get("when");
						String author = (String) historyMap.get("who");
						
						Object[] changes = (Object[]) historyMap.get("changes");
						
						// Each change in a history entry becomes its own activity, sharing that
						// entry's author and timestamp.
						for (Object change : changes) {
							Map changeMap = (Map) change;
							IssueActivity activity = new IssueActivity();
							activity.setAuthor(author);
							activity.setDate(changeDate);
							
							String field_name = (String) changeMap.get("field_name");
							String added = (String) changeMap.get("added");
							String removed = (String) changeMap.get("removed");
							
							activity.setWhat(field_name);
							activity.setNewvalue(added);
							activity.setOldvalue(removed);
							
							issue.getActivities().add(activity);
						}	
					}	
				}	
				
				executed = false;
				// After a successful history call, struct holds the response map, so the search
				// request is that map with "id" added.
				struct.put("id", issue.getBug_id());
				while(!executed){
					try{
						struct = (Map)
								xmlrpc.execute("Bug.search", new Object[]{struct});
						executed = true;
						
					}catch(Exception e){
						if(e.getMessage().contains("An invalid") || e.getMessage().contains("Invalid byte")){
							executed = false;
							break;
						}
						
						e.printStackTrace();
						System.out.println("problem with remote server, lets wait 10 minutes...");
						Thread.sleep(1000*60*10);
						executed = false;
					}
				}
				if(executed){
					Object[] bugsInfo = (Object[]) struct.get("bugs");
					
					// If the search returns several bugs, the values of the last one remain on the
					// issue.
					for (Object bugInfo : bugsInfo) {
						Map info = (Map) bugInfo;
						String priority = (String) info.get("priority");
						String severity = (String) info.get("severity");
						
						issue.setPriority(priority);
						issue.setBug_severity(severity);
						
					}
				}
			}
			
			Transaction tx = this.bugDao.beginTransaction();
			for (IssueContents issue : issues) {
				this.bugDao.update(issue);
			}
			tx.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does the same Bug.search lookup as the second half of populateIssuesWithHistory, pausing 100
	 * ms after each successful call, then updates all issues in one transaction. Exceptions are
	 * printed and swallowed.
	 */
	private void populateWithPrioritySeverity(Collection<IssueContents> issues){
		XmlRpcClient xmlrpc = this.bugzilla.getEncapsulation();
		
		try {
			
			for (IssueContents issue : issues) {
				boolean executed = false;
				Map struct = new HashMap();
				struct.put("id", issue.getBug_id());
				
				while(!executed){
					try{
						struct = (Map)
								xmlrpc.execute("Bug.search", new Object[]{struct});
						
						executed = true;
						Thread.sleep(100);
						
					}catch(Exception e){
						if(e.getMessage().contains("Invalid byte") || e.getMessage().contains("An invalid")){
							break;
						}
						
						e.printStackTrace();
						System.out.println("problem with remote server, lets wait 10 minutes...");
						Thread.sleep(1000*60*10);
						executed = false;
					}
				}
				if(executed){
					Object[] bugsInfo = (Object[]) struct.get("bugs");
					
					for (Object bugInfo : bugsInfo) {
						Map info = (Map) bugInfo;
						String priority = (String) info.get("priority");
						String severity = (String) info.get("severity");
						
						issue.setPriority(priority);
						issue.setBug_severity(severity);
						
					}
				}
			}
			
			Transaction tx = this.bugDao.beginTransaction();
			for (IssueContents issue : issues) {
				this.bugDao.update(issue);
			}
			tx.commit();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Slot 0 takes the leading digits. Each following quoted value ending in a quote and comma
	 * fills the next slot, with commas removed but the quotes kept. Slot 7 takes the first
	 * yyyy-MM-dd HH:mm:ss timestamp found. Example: for 42,"Firefox","General",, slot 0 is 42 and
	 * slot 1 is "Firefox" including its quotes.
	 */
	private String[] buildTokens(String line){
		String[] tokens = new String[8];
		
		Pattern id = Pattern.compile("^(\\d)+");
		Matcher m = id.matcher(line);
		if(m.find()){
			tokens[0] = m.group();
		}
		
		Pattern values = Pattern.compile("\"+([^\"]+)(\",)");
		m = values.matcher(line);
		
		int counter = 1;
		while(m.find()){
			tokens[counter] = m.group().replace(",", "");
			counter++;
		}
		
		Pattern date = Pattern.compile("\\d\\d\\d\\d-\\d\\d-\\d\\d\\s\\d\\d:\\d\\d:\\d\\d");
		m = date.matcher(line);
		if(m.find()){
			tokens[7] = m.group();
		}
		
		return tokens;
	}
	
	/**
	 * A commit counts when its summary contains the bug id text plus "bug" or "fix" in lower,
	 * capitalized or upper case. The latest such commit date is returned, or null when no commit
	 * matches.
	 */
	private Date findFixDateInCommits(String bugId){
		Date possibleFixDate = null;
		
		Collection<MercurialCommit> relatedCommits = new ArrayList<MercurialCommit>();
		for (MercurialCommit commit : commits) {
			if(commit.getSummary().contains(bugId)){
				if(commit.getSummary().contains("bug") ||
					commit.getSummary().contains("Bug") ||
					commit.getSummary().contains("BUG") ||
					commit.getSummary().contains("fix") ||
					commit.getSummary().contains("Fix") ||
					commit.getSummary().contains("FIX")){
					relatedCommits.add(commit);
				}
			}
		}
		
		for (MercurialCommit commit : relatedCommits) {
			if(possibleFixDate == null){
				possibleFixDate = commit.getDate();
			}else{
				DateTime dtCommitDate = new DateTime(commit.getDate());
				DateTime dtPossibleFixDate = new DateTime(possibleFixDate);
				
				if(dtCommitDate.isAfter(dtPossibleFixDate)){
					possibleFixDate = commit.getDate();
				}
			}
		}

		return possibleFixDate;
	}
	
	/**
	 * Fetches Bug.comments for each id and collects the comment texts. Every window ids, the
	 * collected comments are written through updateIssueWithComments, and any remainder is written
	 * at the end. The struct map is reused across ids, with "ids" overwritten each time.
	 */
	private void populateWithComments(List<String> ids, int window){
		XmlRpcClient client = this.bugzilla.getEncapsulation();
		Map<String, List<String>> bugIdComments = new HashMap<>();
		Map struct = new HashMap();
		
		int windowCounter = 0;
		for (String id : ids) {
			boolean executed = false;
			while(!executed){
				try{
					struct.put("ids", id);
					
					struct = (Map) 
							client.execute("Bug.comments", 
									new Object[]{struct});
					executed = true;
					Map bugs = (Map) struct.get("bugs");
					        
					Map commentsMap = (Map) bugs.get(id);
					        
					Object[] allComments = (Object[]) commentsMap.get("comments");
					List<String> comments = new ArrayList<String>();
					        
					for (Object comment : allComments) {
						        	
						Map commentMap = (Map) comment;
						
						comments.add((String) commentMap.get("text"));
					}
					        
					bugIdComments.put(id, comments);
					windowCounter++;
					        
					// With a window of 300 and 650 ids, writes happen after the 300th and the
					// 600th id, and the last 50 are written after the loop.
					if(windowCounter == window){
						Transaction tx = 
								this.bugDao.beginTransaction();
						this.bugDao.updateIssueWithComments(bugIdComments);
						tx.commit();
						 
						windowCounter = 0;
						bugIdComments.clear();
					} 
				}catch(XmlRpcException xmle){
					if(xmle.getMessage().contains("Invalid byte")){
						
						// retry with the other encoding
						XmlRpcClientConfigImpl config = (XmlRpcClientConfigImpl)client.getConfig();
						// The encoding change stays on the shared client config for later ids.
						// From UTF, the same id is retried under ISO-8859-1; from ISO, the client
						// switches back to UTF-8 and moves on without that id's comments.
						if(config.getEncoding().contains("UTF")){
							config.setEncoding("ISO-8859-1");
							executed = false;
							xmle.printStackTrace();
							continue;
						}
						if(config.getEncoding().contains("ISO")){
							config.setEncoding("UTF-8");
							executed = true;
							xmle.printStackTrace();
							continue;
						}
						
						executed = true;
						xmle.printStackTrace();
						continue;
					}
					// Any other XML-RPC error skips this id without retrying.
					executed = true;
				}
			}
		}
		
		if(!bugIdComments.isEmpty()){
			Transaction tx = 
					this.bugDao.beginTransaction();
			this.bugDao.updateIssueWithComments(bugIdComments);
			tx.commit();
		}
	}

}
