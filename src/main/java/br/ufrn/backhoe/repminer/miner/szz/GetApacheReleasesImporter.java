/*
 * Crawls the Apache JIRA project browser to collect release versions and dates per project, and
 * stores them as Release rows. performImport works in three passes. First it collects project page
 * links from the index page. Then it follows each project page to its Versions tab link. Finally
 * it parses each versions page into Release objects. All releases are persisted in one transaction
 * at the end, so nothing is stored if any fetch or parse fails first. performSetup must run first,
 * because it sets the DAO and takes the start URL from importDirectory.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.Release;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Transaction;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class GetApacheReleasesImporter extends Importer
{	
	private ReleaseDAO rDao;
	private String url;
	
	public static void main(String[] args)
	{
		String url = "https://issues.apache.org/jira/secure/BrowseProjects.jspa#all";
		GetApacheReleasesImporter imp = new GetApacheReleasesImporter();
		imp.setImportDirectory(url);
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() throws Exception 
	{
		this.rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();
		this.url = this.importDirectory;
	}

	@Override
	public void performImport() throws Exception 
	{				
		List<String> unknownHosts = new ArrayList<String>();
		
		// Jsoup timeouts are in milliseconds, so 999999 allows about 16.7 minutes per request.
		Document doc = Jsoup.connect(this.url).timeout(999999).get();
		Elements els = doc.getElementsByClass("aui");
						
		List<String> projectPages = new ArrayList<String>();
		for (Element el : els)
		{
			Elements project_links = el.getElementsByAttribute("href");
			for (Element plink : project_links)			
			{
				String link = plink.attr("href");
				// Keeps only relative links under /jira/ that are not /secure/ actions, and
				// prefixes them with the host. The contains check drops links already collected.
				if (link.contains("/jira/") && !link.contains("/secure/") && 
						!projectPages.contains("https://issues.apache.org" + link))
				{					
					projectPages.add("https://issues.apache.org" + link);
				}
			}			
		}		
				
		List<String> versionsPages = new ArrayList<String>();
		for (String projectPage : projectPages)
		{
			Document ppage = null;
			
			try {
				ppage = Jsoup.connect(projectPage).timeout(999999).get();
			} catch (UnknownHostException e) {
				unknownHosts.add(projectPage);
				e.printStackTrace();
				continue;
			}
			
			Elements menu_links = ppage.getElementsByClass("browse-tab");
			for (Element menuLink : menu_links)
			{
				String mlText = menuLink.text();
				// Only a tab whose text is exactly Versions is taken. Its href is treated as
				// host-relative, since the host is prepended when it is fetched.
				if (mlText.equals("Versions"))
					versionsPages.add(menuLink.attr("href"));
			}
		}		
		
		List<Release> releases = new ArrayList<Release>();
		for (String versionsPage : versionsPages)
		{
			Document versionsDoc = Jsoup.connect("https://issues.apache.org" + versionsPage)
					.timeout(999999).get();
			Elements releasesHtml = versionsDoc.getElementsByClass("vevent");
			for(Element element: releasesHtml)
			{
				String project = getProject(versionsPage);
				// Cells are read by position: child 1 holds the version name and child 3 the
				// release date text.
				String version = element.child(1).text();		
				String date = element.child(3).text();
				Release release = new Release();						
				// Versions with a blank date are skipped and never persisted.
				if (date.trim().length() == 0) {
					release.setReleaseDate(null);
					continue;
				} else {			
					// The date text needs at least two space-separated tokens, and the second must
					// be at least 13 characters long. Its first 13 characters match the pattern
					// yyyy-MM-dd'T'HH, so releases are stored to hour precision.
					String [] dateTokens = date.split(" ");
					String dateToken = dateTokens[1];
					dateToken = dateToken.substring(0, 13);
					SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd'T'HH", null);
					Date releaseDate = sdf.parse(dateToken);
					release.setReleaseDate(releaseDate);
					release.setProject(project);
					release.setVersion(version);
					release.setRapid(false);
					releases.add(release);
				}
			}		
		}
		
		Transaction tx = this.rDao.beginTransaction();
		for (Release release : releases)
		{
			this.rDao.persist(release);
		}
		tx.commit();		
	}
	
	/**
	 * Takes the last path segment and drops any query string: /jira/browse/ABC?selectedTab=x gives
	 * ABC.
	 */
	public String getProject(String versionsPage)
	{
		String [] firstTokens = versionsPage.split("/");
		String result = firstTokens[firstTokens.length - 1];
		String [] secondTokens = result.split("\\?");
		String project = secondTokens[0];
		return project;
	}

	@Override
	public void validateParameter() throws Exception 
	{
	}	
}
