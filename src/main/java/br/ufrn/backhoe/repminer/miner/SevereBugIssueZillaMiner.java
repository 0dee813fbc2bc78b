package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.persistence.factory.HibernateFactoryDAO;
import br.ufrn.backhoe.repminer.connector.IssueZillaConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.enums.SevereBugIssueZillaConstants;
import br.ufrn.backhoe.repminer.factory.miner.SevereBugMinerFactory;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.utils.ArgoUMLUtils;
import br.ufrn.backhoe.repminer.utils.HttpsUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * This class is responsible for mining information from IssueZilla
 * 
 * **/
public class SevereBugIssueZillaMiner extends Miner {

	private final Logger logger =  Logger.getLogger(SevereBugIssueZillaMiner.class);
	
	private IssueZillaConnector connector;
	private HibernateSevereBugDAO severeBugDao;
	private String host;
	private List<IssueContents> issueContents;
	
	
	@Override
	public void validateParameter() throws Exception {
		// Both HOST and PROJECT must be present; an empty string passes this check.
		String param1 = (String) this.parameters.get(SevereBugIssueZillaConstants.HOST);
		String param2 = (String) this.parameters.get(SevereBugIssueZillaConstants.PROJECT);
		
		if (param1 == null || param2 == null)
			throw new IllegalStateException("You should inform the parameters HOST and PROJECT");
		
	}
	
	@Override
	public void performSetup() {
		/*
		 * Get the host as parameter
		 */
        this.host = (String) this.parameters.get(SevereBugIssueZillaConstants.HOST);
		/*
		 * Initialize SevereBugDAO
		 */
        HibernateFactoryDAO hf = (HibernateFactoryDAO) FactoryDAO.getFactoryDAO(DAOType.HIBERNATE);
        this.severeBugDao = hf.getSevereBugDao();
		/*
		 * Initialize connector
		 */
        this.connector = (IssueZillaConnector) this.connectors.get(ConnectorType.ISSUEZILLA);
	}

	@Override
	public void performMining() {
		// Ids are gathered first, then details fetched in batches, then all issues persisted in
		// one transaction.
		issueContents = getIssuesId(this.host);
		issueContents = handleBugsInfo(this.issueContents, this.host);
		Transaction tx = this.severeBugDao.beginTransaction();
		for(IssueContents issue : this.issueContents)
			this.severeBugDao.persist(issue);
		this.severeBugDao.commit(tx);
	}	
	
	/**
	 * methods to handle the first request to the IssueZilla
	 * Here we get the xls file containing [at least] the id for all the severe-bugs
	 * and store it in the IssueContents class as a list of bug IDs
	 */
	public List<IssueContents> getIssuesId(String host){				
		List<IssueContents> issuesId = new ArrayList<IssueContents>();
		
		String project = (String) this.parameters.get(SevereBugIssueZillaConstants.PROJECT);		
		// One query per sub-project; ids from all sub-projects are collected into one list.
		List<String> subProjects = new SevereBugMinerFactory().createSubProjectsList(project);
		
		for (String subProject : subProjects) {
			// The host is concatenated directly, so it must end with a slash.
			String urlStr = host
					+ "buglist.cgi?Submit+query=Submit+query&query_format=specific&ctype=xls&issue_type=DEFECT" 					
					+ "&subcomponent=" + subProject +
					"&issue_status=UNCONFIRMED&issue_status=NEW&issue_status=STARTED&issue_status=REOPENED" +
					"&issue_status=RESOLVED&issue_status=VERIFIED&issue_status=CLOSED" +
					"&email1=&emailtype1=exact&emailassigned_to1=1&email2=&emailtype2=exact" +
					"&emailreporter2=1&issueidtype=include&issue_id=&changedin=&votes=&chfieldfrom=&chfieldto=Now" +
					"&chfieldvalue=&short_desc=&short_desc_type=fulltext&long_desc=&long_desc_type=fulltext&issue_file_loc=" +
					"&issue_file_loc_type=fulltext&status_whiteboard=&status_whiteboard_type=fulltext" +
					"&field0-0-0=noop&type0-0-0=noop&value0-0-0=&cmdtype=doit" +
					"&order=Reuse+same+sort+as+last+time";
			//prepare the connector's encapsulation before the request
			this.connector.getEncapsulation();
			//Get the inputstream from the http response
			InputStream is = HttpsUtils.getInputStreamFixHttps(urlStr);
			/* Process and get the proper id from a given issuelist, and then
			 * we build the URL to download the issuelist file
			 */
			String value = ArgoUMLUtils.handleHtmlArgoResponse(is);
			/*
			 * Download the issuelist file and parse it!
			 */
			this.connector.getEncapsulation();
			
			is = HttpsUtils.getInputStreamFixHttps(host+"formatter.cgi/issuelist.csv?issuelist="+value);
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bfr = new BufferedReader(isr);
			boolean headerFound = false;
			try{
				String strLine;
				while ((strLine = bfr.readLine()) != null){
					// skip the header line and keep the leading number of each row as bug id
					if(headerFound && strLine.contains(",")){
						IssueContents issue = new IssueContents();
						try{
							// Keeps the leading digits of the first field, e.g. "1234,DEFECT"
							// gives "1234" and "1234abc,x" gives "1234". A row of only commas
							// splits to an empty array, and the resulting
							// IndexOutOfBoundsException is logged and the row skipped.
							String id = strLine.split(",")[0].split("[^0-9]+")[0];					
							issue.setBug_id(id);
							issuesId.add(issue);
							
							System.out.println("Bug de [id]: "+id);
						}catch(IndexOutOfBoundsException ex){
							logger.error(ex.getMessage());
						}
					}
					// Set after the first line whether or not it held a comma, so exactly one line
					// is treated as header.
					headerFound = true;
				}
			}catch(IOException io	){
				logger.error(io.getMessage());
			}finally{
				try{
					bfr.close();
				}catch(IOException io){
					logger.error(io.getMessage());
				}
			}
			
		}
		return issuesId;
	}
	
	public List<IssueContents> handleBugsInfo(List<IssueContents> issueContents, String host){
		String initialUrl = host+"xml.cgi?id=";
		String fetchUrl = initialUrl;
		List<IssueContents> totalIssues = new ArrayList<IssueContents>();
		for(Iterator<IssueContents> it = issueContents.iterator(); it.hasNext();){
			IssueContents issue = it.next();
			// Ids are joined with ':' after "xml.cgi?id=", leaving a trailing colon.
			fetchUrl += issue.getBug_id()+":";
			// fetch the bugs in batches once the url is long enough
			if(fetchUrl.length() >= 100){
				System.out.println("fetching a "+fetchUrl.length()+"length url");
				//prepare the connector's encapsulation before the request
				this.connector.getEncapsulation();
				//Get the inputstream from the http response
				InputStream is = HttpsUtils.getInputStreamFixHttps(fetchUrl);
				// Get all info from the XML interface so we don't have to access it again for the same data
				List<IssueContents> issues = getBugsInfoXML(issueContents, is);
				closeQuietly(is);
				totalIssues.addAll(issues);
				fetchUrl = initialUrl;	
			}					
		}
		// fetch the last, shorter batch
		if(fetchUrl.length() > initialUrl.length()){
			this.connector.getEncapsulation();
			InputStream is = HttpsUtils.getInputStreamFixHttps(fetchUrl);
			totalIssues.addAll(getBugsInfoXML(issueContents, is));
			closeQuietly(is);
		}
		return totalIssues;
	}
	
	/**
	 * Here we use the XML interface to gather the 
	 * information we need from the requested bugs.
	 * 
	 * **/
	public List<IssueContents> getBugsInfoXML(List<IssueContents> issueContents, InputStream is){
		List<IssueContents> severeIssues = new ArrayList<IssueContents>();
		// Reading blocks until the response arrives or ends.
		SAXBuilder builder = new SAXBuilder(false);
		InputStreamReader isr = new InputStreamReader(is);
		try{

			//Remove DOCTYPE from xml file
			LineNumberReader lineNumberReader = new LineNumberReader(isr);
			String line = null;
			StringBuilder sb = new StringBuilder();
			while((line = lineNumberReader.readLine())!= null) {
				// Whole lines containing a DOCTYPE are dropped so the parser does not load or
				// validate against a DTD.
				if(!line.contains("<!DOCTYPE")) {
					sb.append(line).append(System.getProperty("line.separator"));
				}
			}
			
			StringReader sr = new StringReader(sb.toString());
			InputSource inputSource = new InputSource(sr);
			//let's create a XML document through JDOM
			builder.setValidation(false);
			// External entities are disabled as well, so the parsed text cannot pull in outside
			// content.
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = builder.build(inputSource);
			// Both creation_ts and activity "when" must match this pattern. A ParseException ends
			// the whole batch, returning only issues completed before it.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Iterate through bugs
			for(Object obj : doc.getRootElement().getChildren()){
				IssueContents issue = new IssueContents();
				Element item = (Element) obj;
				//bug_severity
				//Set the bug_severity by priority label
				issue.setBug_severity(item.getChildText("priority"));
				//bug_id
				issue.setBug_id(item.getChildText("issue_id"));
				//assigned_to
				issue.setAssigned_to(item.getChildText("issue_id"));
				// Set the assigned_to
				issue.setAssigned_to(item.getChildText("assigned_to"));
				// Set the status
				issue.setBug_status(item.getChildText("issue_status"));
				//short_desc
				issue.setShort_desc(item.getChildText("short_desc"));
				// Resolution
				issue.setResolution(item.getChildText("resolution"));
				// Type
				issue.setIssue_type(item.getChildText("issue_type"));	
				// Set the creation data
				String creationDate = item.getChildText("creation_ts");
				Date dtCreationDate = sdf.parse(creationDate);
				issue.setCreationDate(dtCreationDate);
				// Conversions to persist the entire activity history
				for(Iterator<Element> it2 = item.getChildren("activity").iterator(); it2.hasNext();){
					Element element = it2.next();
					String what = element.getChildText("field_name");
					String newvalue = element.getChildText("newvalue");
					String author = element.getChildText("user");
					Date activityDate = sdf.parse(element.getChildText("when"));
					IssueActivity ia = new IssueActivity();
					ia.setAuthor(author);
					ia.setDate(activityDate);
					ia.setNewvalue(newvalue);
					ia.setWhat(what);
					issue.getActivities().add(ia);
				}
				// Use the latest resolution activity as last update and assignee
				Date lastDate = null;
				Date date = null;
				// Only the latest FIXED, WONTFIX or INVALID activity sets the last update date and
				// assignee; with equal latest dates the last one in list order wins.
				for(IssueActivity ia : issue.getActivities()){
					if((ia.getNewvalue().equals("FIXED") || ia.getNewvalue().equals("WONTFIX") ||
							ia.getNewvalue().equals("INVALID")) && verifyIsTheLatest(ia, issue)){
						lastDate = ia.getDate();
						issue.setLastUpdateDate(ia.getDate());
						issue.setAssigned_to(ia.getAuthor());
					}
				}
				severeIssues.add(issue);
			}			
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}catch(JDOMException jdome){
			jdome.printStackTrace();
		}catch(ParseException pae){
			pae.printStackTrace();
		}
		return severeIssues;
	}

	private void closeQuietly(InputStream is){
		try{
			if(is != null) is.close();
		}catch(IOException ioe){
			logger.error(ioe.getMessage());
		}
	}

	/**
	 * Returns false only if another resolution activity is strictly later; an activity with the
	 * same date still counts as latest.
	 */
	private boolean verifyIsTheLatest(IssueActivity activity, IssueContents issue){
		boolean result = true;
		for(IssueActivity elem : issue.getActivities()){
			if((elem.getNewvalue().equals("FIXED") || elem.getNewvalue().equals("WONTFIX") ||
					elem.getNewvalue().equals("INVALID")) && elem.getDate().compareTo(activity.getDate()) > 0)
				return false;
		}
		return result;
	}
}
