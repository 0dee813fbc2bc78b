/*
 * Crawls the Apache mailing-list archive with jsoup for each configured project. It narrows a
 * project name to its lists, then to each list's time-period pages, then to each period's thread
 * links, and finally to each thread's raw message, which yields an author and a date for an
 * ApacheMailListMessage. performSetup must run before performMining, because it loads the DAO and
 * the project list from the parameters. getMailLists records currentProject, which later steps
 * stamp on every message. Threads whose raw link is missing or whose page fetch returns an HTTP
 * error status are retried at the end by analyzeBrokenUrls.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateApacheMailListMessageDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.ApacheMailingListsConstants;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.exception.MiningException;
import br.ufrn.backhoe.repminer.model.ApacheMailListMessage;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import static br.ufrn.backhoe.repminer.enums.ApacheMailingListsConstants.*;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Transaction;
import org.jsoup.Connection;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ApacheMailingListsMiner extends Miner {

	private final static Logger log = Logger.getLogger(ApacheMailingListsMiner.class);
	
	public final static String PROJECTS = "projects";
	
	private List<String> projects;
	
	private HibernateApacheMailListMessageDAO mailDAO; 
	
	/**
	 * Written by getMailLists and read when messages are built, so messages are labelled with the
	 * project from the most recent getMailLists call.
	 */
	private String currentProject;
	

	/**
	 * Gets the mailing lists of the given project from the main address of Apache
	 */
	public List<String> getMailLists(String project, String url) throws IOException {
		
		List<String> mailLists = new ArrayList<String>();
		
		try {	
			
			this.currentProject = project;
			
			Document doc = Jsoup.connect(url).get();
			Elements links = doc.getElementsByTag(TAG_A.getValue());
			String href;

			for (Element link : links) {
				href = link.attr(ATTR_HREF.getValue());
				// Keeps every link whose href contains the project name as a substring, and
				// appends it to url, so hrefs are treated as relative to the index page.
				if (href.contains(project)) {
					mailLists.add(url + href);
				}
			}

		} catch (IOException ioe) {
			// The replacement exception carries neither the original message nor its cause.
			throw new IOException("error getting the ApacheMailingLists");
		}

		return mailLists;
	}
	
	public List<String> getAllMailListPeriods(List<String> mailLists) throws IOException {
		
		List<String> timePeriods = new ArrayList<String>();
		
		try {
			
			for(String mailList : mailLists) {
				
				Document doc = Jsoup.connect(mailList).get();
				Elements links = doc.getElementsByTag(TAG_A.getValue());
				String href;
				
				for (Element link : links) {
					href = link.attr(ATTR_HREF.getValue());
					// Only links matching TIME_PERIOD_REGEX are kept as period pages; all other
					// links on the list page are ignored.
					if (href.matches(TIME_PERIOD_REGEX.getValue())) {
						timePeriods.add(mailList + href);
					}
				}
			}
			
		} catch (IOException ioe) {
			throw new IOException("problem getting the timePeriods of each mailist");
		}
		
		return timePeriods;
	}
	
	public List<String> getThreadsInformation(List<String> timePeriods) throws IOException {
		
		List<String> threads = new ArrayList<String>();

		try {
			
			for(String timePeriod : timePeriods) {				
				
				Connection con = Jsoup.connect(timePeriod);
		        // A timeout of 0 makes jsoup wait indefinitely, since period pages can be large.
		        con.timeout(0);
				Document doc = con.get();				
				Elements subjects = doc.getElementsByClass(CLASS_SUBJECT.getValue());
				
				
				for (Element subject : subjects) {
					Elements links = subject.getElementsByTag(TAG_A.getValue());
					String href;
					
					if(links.isEmpty()) {
						continue;
					}
					Element link = links.get(0);
					
					href = link.attr(ATTR_HREF.getValue());
					// Every occurrence of "thread" is removed from the period URL. A period URL
					// ending in "/thread" therefore becomes its directory ending in "/", and the
					// thread href is joined to that.
					threads.add(timePeriod.replace("thread", "") + href);
				}
			}
			
		} catch (IOException ioe) {
			throw new IOException("error getting the threads from the timePeriods");
		}

		return threads;		
	}
			
	public List<ApacheMailListMessage> getRawMessagesFromThreads(List<String> threads)
	throws IOException {
		
		List<ApacheMailListMessage> messages = new ArrayList<ApacheMailListMessage>();
		List<String> brokenUrls = new ArrayList<>();
		String url = "";
		int index = 0;
		// The index advances manually. A plain IOException leaves it unchanged, so that thread is
		// fetched again until it succeeds. Parse failures, HTTP status errors and missing raw tags
		// move on to the next thread.
		while ( index < threads.size() ) {
				
			String thread = threads.get(index);
			url = thread;
			
			try {
				log.info("index of this thread: " + (index + 1) + " of: " + threads.size() + " threads."); 
				Document doc = Jsoup.connect(thread).get();
				
			    doc = doc.normalise();
			    
			    Elements rawTags = doc.getElementsByClass(CLASS_RAW.getValue());
			    
			    if(rawTags.isEmpty()) {
			    	brokenUrls.add(thread);
			    	
			    	log.info("could not find the rawTags for the " + thread
			    			+ ", adding this thread as a brokenUrl");
			    	
			    	++index;
			    	continue;
			    }
			    
			    Element rawTag = rawTags.get(0);
			    
			    Elements links = rawTag.getElementsByTag(TAG_A.getValue());
			    Element link = links.get(0);
			    String href = link.attr(ATTR_HREF.getValue());
			    
			    // From here on, url names the raw message page, so a later HTTP status error
			    // records this raw URL rather than the thread URL.
			    url = URL_MAILINGLIST_SHORTCUT.getValue() + href;
			    
			    Document rawMessage = Jsoup.connect(url).get();
			    
			    String author = "";
				
			    Pattern p = Pattern.compile(REGEXP_AUTHOR.getValue());
			    
			    String content = rawMessage.toString();
			    //string without any new lines
			    content = content.replace("\n", "").replace("\r", "");
			    
			    Matcher matcher = p.matcher(content);
			    
			    if(matcher.find()) {
			    	author = matcher.group();			    	
			    	// Only the first match is used, with its "From: " prefix stripped. If nothing
			    	// matches, the author stays empty.
			    	author = author.replace("From: ", "");			    	
			    }
				
				
			    //formatting the date
			    Elements datesTag = doc.getElementsByClass("date");
			    // The date comes from the thread page, not the raw message. If no "date" element
			    // exists, get(0) throws IndexOutOfBoundsException, which is not caught here.
			    Element dateTag = datesTag.get(0);
			    
			    String dateToBeParsed = dateTag.text();
			    // Removes the label and zone suffix so the remaining text fits DATE_PATTERN. The
			    // text is then interpreted in the Etc/GMT+3 zone, which is three hours behind UTC.
			    dateToBeParsed = dateToBeParsed.replace("Date ", "").replace(" GMT", "");
			    
			    SimpleDateFormat sdf = DateUtils.getSimpleDateFormat(DATE_PATTERN.getValue(), "Etc/GMT+3");			    
			    Date date = sdf.parse(dateToBeParsed);
			    
			    // The final false contrasts with the true passed in analyzeBrokenUrls, marking
			    // this message as read through its raw page.
			    ApacheMailListMessage message = new ApacheMailListMessage(author, date, this.currentProject, url, false);
			    
			    messages.add(message);
			    
			    ++index;
			    
			} catch(ParseException pe) {
				log.error("a problem occurred while parsing the date from the thread");
				pe.printStackTrace();
				++index;
			} catch(HttpStatusException se) {
				log.error("problem with the url : " + url + " we are going to try the next one");
				se.printStackTrace();
				brokenUrls.add(url);
				++index;
			} catch(IOException ioe) {
				log.error("a problem occurred while trying to get the rawmessages, we will be trying again");
				ioe.printStackTrace();
			}  			
		}
		
		log.info("Starting the analysis of broken URLs");
		
		analyzeBrokenUrls(messages, brokenUrls, this.currentProject);
		
		return messages;			
	}
	
	
	private void analyzeBrokenUrls(List<ApacheMailListMessage> messages, List<String> brokenUrls, String project) {
		
		for(String brokenUrl : brokenUrls) {
			try {
				// indexOf returns the first occurrence, so duplicate URLs log the same position.
				// The value is used only for logging.
				int index = brokenUrls.indexOf(brokenUrl) + 1;
				log.info("index of this thread: " + index + " of: " + brokenUrls.size() + " threads.");
				// Dropping "raw/" turns a raw-message URL into the formatted message page. Thread
				// URLs without that segment are fetched unchanged.
				brokenUrl = brokenUrl.replace("raw/", "");
				
				Document doc = Jsoup.connect(brokenUrl).get();
				
				Elements els1 = doc.getElementsByClass(CLASS_FROM.getValue());
				// A page without the expected "from" or "right" cells throws
				// IndexOutOfBoundsException. That exception is not caught and ends the remaining
				// analysis.
				Element tagFrom = els1.get(0);
				Elements els2 = tagFrom.getElementsByClass(CLASS_RIGHT.getValue());
				Element tagAuthor = els2.get(0);
				
				String author = tagAuthor.text();
					
				//formatting the date
				Elements els3 = doc.getElementsByClass(CLASS_DATE.getValue());
				
				Element tagsDate = els3.get(0);			
				
				Elements els4 = tagsDate.getElementsByClass(CLASS_RIGHT.getValue());					
				Element tagDate = els4.get(0);
				
				// Unlike the normal path, the text is parsed as is, because the right-hand cell
				// holds only the date value.
				String dateToBeParsed = tagDate.text();					
				SimpleDateFormat sdf = DateUtils.getSimpleDateFormat(DATE_PATTERN.getValue(), "Etc/GMT+3");					    
				Date date = sdf.parse(dateToBeParsed);
	
				ApacheMailListMessage message = new ApacheMailListMessage(author, date, project, brokenUrl, true);
				messages.add(message);					
			} catch(IOException ioe) {
				log.error("error while trying to get a broken url");
				ioe.printStackTrace();
			} catch(ParseException pe) {
				log.error("error while trying to parse a Date from a broken url");
				pe.printStackTrace();
			}
		}
	}




	public List<String> getProjects() {
		return projects;
	}

	public void setProjects(List<String> projects) {
		this.projects = projects;
	}

	@Override
	public void performSetup() throws MiningException {
		mailDAO = (HibernateApacheMailListMessageDAO) FactoryDAO.
		getFactoryDAO(DAOType.HIBERNATE).getApacheMailListMessageDAO();
		
		// Expects a List of String under PROJECTS. validateParameter rejects a null or empty value
		// before setup runs.
		projects = (List<String>) parameters.get(PROJECTS);	
	}

	@Override
	public void performMining() throws Exception {
		
		List<String> mailLists = new ArrayList<String>();
		
		for(String project : projects) {
			
			mailLists.addAll(getMailLists(project, ApacheMailingListsConstants.URL_MAILINGLIST.getValue()));
			
			List<String> timePeriods = getAllMailListPeriods(mailLists);
			// Clearing mailLists after each project keeps the next project's periods limited to
			// its own lists.
			mailLists.clear();
			
			List<String> threads = getThreadsInformation(timePeriods);
			timePeriods.clear();
			
			List<ApacheMailListMessage> messages = getRawMessagesFromThreads(threads);
			
			// Each project gets one transaction after all its pages are crawled. An exception
			// before commit stores nothing for that project, while earlier projects stay
			// committed.
			Transaction tx = mailDAO.beginTransaction();
			
			for( ApacheMailListMessage message : messages) {
				mailDAO.persist(message);
			}
			
			mailDAO.commit(tx);
			
		}		
	}

	@Override
	public void validateParameter() throws MiningException {
		List<String> projects = (List<String>)parameters.get(PROJECTS);
		
		if (projects == null || projects.isEmpty()) {
			// Throws the unchecked IllegalStateException rather than the declared MiningException.
			throw new IllegalStateException ("You must provide the 'PROJECTS' parameter for this miner");
		}
	}
}
