/*
 * Crawls mailing-list archive pages with Jsoup in four stages, each fed the URLs produced by the
 * one before. The stages are list pages whose link contains a project name, time-period pages
 * whose link matches a pattern, thread pages from each subject's first link, and finally each
 * thread's raw message, from which an author address and a date text are pulled. Each new URL is
 * built by appending a relative href to a page or base URL. An I/O failure in a stage ends the run
 * with a new IOException carrying only a short message.
 */
package br.ufrn.backhoe.repminer.ui;

import br.ufrn.backhoe.repminer.enums.ApacheMailingListsConstants;
import br.ufrn.backhoe.repminer.formatter.model.MailListMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class JSoupTest {
	
	/**
	 * Project names matched as substrings against list links; the constructor seeds one.
	 */
	private List<String> projects;
	
	public JSoupTest(){
		this.projects = new ArrayList<String>();
		this.projects.add("jmeter");
	}
	public static void main(String[] args) throws IOException{
		List<String> mailLists = new ArrayList<String>();
		
		JSoupTest jps = new JSoupTest();
		
		List<String> projects = jps.getProjects();
		
		for(String project : projects){
			mailLists.addAll(jps.getMailLists(project, ApacheMailingListsConstants.URL_MAILINGLIST.getValue()));
		}
		
		List<String> timePeriods = jps.getAllMailListPeriods(mailLists);
		
		List<String> threads = jps.getThreadsInformation(timePeriods);
		
		jps.getRawMessagesFromThreads(threads);
		
		
		System.out.println("here");
	}
	
	/**
	 * Fetches the index at url and keeps each link whose href contains project, so "jmeter" keeps
	 * any href with that text. Each link is returned as url + href, so the href must be relative
	 * to url.
	 */
	public List<String> getMailLists(String project, String url) throws IOException{
		List<String> mailLists = new ArrayList<String>();
		
		try {
			Document doc = Jsoup.connect(url).get();
			
			Elements links = doc.getElementsByTag(ApacheMailingListsConstants.TAG_A.getValue());
			
			for(Element link : links){
				String href = link.attr(ApacheMailingListsConstants.ATTR_HREF.getValue());
				
				if(href.contains(project)){
					mailLists.add(url + href);
				}
			}
			
			return mailLists;
			
		} catch (IOException ioe) {
			throw new IOException("error getting the ApacheMailingLists");
		}
	}
	
	/**
	 * String.matches anchors at both ends, so only links whose whole href fits the time-period
	 * pattern are kept, appended in page order per list.
	 */
	public List<String> getAllMailListPeriods(List<String> mailLists) throws IOException{
		List<String> timePeriods = new ArrayList<String>();
		
		try {
			for(String mailList : mailLists){
				Document doc = Jsoup.connect(mailList).get();
				
				Elements links = doc.getElementsByTag(ApacheMailingListsConstants.TAG_A.getValue());
				
				for(Element link : links){
					String href = link.attr(ApacheMailingListsConstants.ATTR_HREF.getValue());
					
					if(href.matches(ApacheMailingListsConstants.TIME_PERIOD_REGEX.getValue())){
						timePeriods.add(mailList + href);
					}
				}
			}
			
			return timePeriods;
		} catch (IOException e) {
			throw new IOException("problem getting the timePeriods of each mailist");
		}
		
	}
	
	public List<String> getThreadsInformation(List<String> timePeriods) throws IOException{
		List<String> threads = new ArrayList<String>();
		
		try{
			for(String timePeriod : timePeriods){
				Document doc = Jsoup.connect(timePeriod).get();
				
				// Each element of the subject class contributes only its first link; one with no
				// link is skipped.
				Elements subjects = doc.getElementsByClass(ApacheMailingListsConstants.CLASS_SUBJECT.getValue());
				
				for(Element subject : subjects){
					Elements links = subject.getElementsByTag(ApacheMailingListsConstants.TAG_A.getValue());
					if(links.isEmpty()){
						continue;
					}
					Element link = links.get(0);
					
					String href = link.attr(ApacheMailingListsConstants.ATTR_HREF.getValue());
					
					// Every occurrence of "thread" is removed from the period URL, so a period URL
					// ending in "thread" becomes its parent and the href resolves against it.
					threads.add(timePeriod.replace("thread", "") + href);
				}
				
			}
			
			return threads;
			
		}catch(IOException ioe){
			throw new IOException("error getting the threads from the timePeriods");
		}
	}
	
	//messages here are not the json, they are the raw messages that we can heuristically parse
	public List<MailListMessage> getRawMessagesFromThreads(List<String> threads) throws IOException{
		List<MailListMessage> messages = new ArrayList<MailListMessage>();
		boolean trying = true;
		// url is declared outside the loop so the status catch can print it: the thread page, or
		// the raw message once its URL is known.
		String url = "";
		
		for(String thread : threads){
			url = thread;
			// HttpStatusException extends IOException, so it must be caught first: a bad status
			// skips this thread, while any other I/O error aborts the whole run.
			try{
				Document doc = Jsoup.connect(thread).get();
				
				Elements rawTags = doc.getElementsByClass(ApacheMailingListsConstants.CLASS_RAW.getValue());
				
				// A page with no raw element is skipped.
				if(rawTags.isEmpty()){
					continue;
				}
				Element rawTag = rawTags.get(0);
				
				Elements links = rawTag.getElementsByTag(ApacheMailingListsConstants.TAG_A.getValue());
				
				Element link = links.get(0);
				
				String href = link.attr(ApacheMailingListsConstants.ATTR_HREF.getValue());
				
				// The raw link's href is appended to the shortcut base, not to the thread URL.
				url = ApacheMailingListsConstants.URL_MAILINGLIST_SHORTCUT.getValue() + href;
				
				Document rawMessage = Jsoup.connect(url).get();
				
				// Matches "From:", one whitespace character and an address; the pattern is
				// case-insensitive, so lowercase letters pass the [A-Z] classes.
				Pattern p = Pattern.compile("From:\\s\\b[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}\\b", Pattern.CASE_INSENSITIVE);
				Elements elementsHavingFromClause = rawMessage.getElementsMatchingText(p);
				// Ancestors also match, because their text includes the child's text. The last
				// element in document order is taken. A message with no match is skipped.
				if(elementsHavingFromClause.isEmpty()){
					continue;
				}
				Element elementHavingTrueFromClause = elementsHavingFromClause.get(elementsHavingFromClause.size()-1);
				
				// toString yields the element's outer HTML, so the address is searched in markup
				// as well as text.
				String content = elementHavingTrueFromClause.toString();
				
				Matcher matcher = p.matcher(content);
				String author = "";
				if(matcher.find()){
					author = matcher.group();
					// Only "From: " with a plain space is stripped; if \s matched a tab, the
					// prefix stays.
					author = author.replace("From: ", "");
				}
				
				// The date is read from the thread page, not the raw message, from the first
				// element of class date.
				Elements datesTag = doc.getElementsByClass("date");
				
				Element dateTag = datesTag.get(0);
				
				String dateToBeParsed = dateTag.text();
				dateToBeParsed = dateToBeParsed.replace("Date ", "");
				
				System.out.println("breakpoint");
				
			}catch (HttpStatusException se){
				System.out.println("problem with the url : " + url + " we are going to try the next one");
			}
			catch(IOException ioe){
				throw new IOException("a problem occurred while trying to get the rawmessages");
			}
		}
		
		return messages;
	}
	
	
	public List<String> getProjects() {
		return projects;
	}
	public void setProjects(List<String> projects) {
		this.projects = projects;
	}
}
