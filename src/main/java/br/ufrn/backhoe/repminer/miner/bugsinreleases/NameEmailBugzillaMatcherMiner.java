/*
 * Finds a display name for each activity author of every stored issue. For each activity, it
 * builds a bug-list search URL from the author, opens the first bug listed, and copies the name
 * shown in that bug's first comment onto the activity. The issues are then written back with
 * update, committing every 300.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Transaction;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NameEmailBugzillaMatcherMiner extends Miner{

	private String mainUrl;
	private String url1;
	private String url2;
	private SevereBugDAO bugDao;
	@SuppressWarnings("unused")
	private String htmlDirectory;

	@Override
	public void performSetup() throws Exception {
		this.url1=(String)parameters.get("url1");
		this.url2=(String)parameters.get("url2");	
		this.mainUrl=(String)parameters.get("mainUrl");
		this.htmlDirectory=(String)parameters.get("htmlDirectory");

		bugDao=FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	@Override
	public void performMining() throws Exception {

		// Loads every stored issue, with and without a release, and works on all of them in memory
		// before any update.
		List<IssueContents> list=bugDao.loadAll();
		
		for(IssueContents ic : list){
			List<IssueActivity> issueActivity=ic.getActivities();
	
			for(IssueActivity ia : issueActivity){
				String author=ia.getAuthor();
				// The author is URL-encoded and placed between url1 and url2. Every
				// activity makes its own request, so an author who appears again is fetched again.
				String finalUrl=url1+URLEncoder.encode(author, "UTF-8")+url2;
				
				Document document=Jsoup.connect(finalUrl).timeout(999999999).get();
				Elements elementsByClass = document.getElementsByClass("bz_bugitem");
				
				// When the search lists no bugs, or the bug has no first comment, the activity's
				// author name is left as it was.
				if(elementsByClass!=null && elementsByClass.size()>0){
					
					// The first result's link is relative, so it is joined to mainUrl to load that
					// bug's page.
					String attrUrl=elementsByClass.get(0).child(0).child(0).attr("href");
					Document document2=Jsoup.connect(mainUrl+attrUrl).timeout(999999999).get();
					Element firstComment=document2.getElementsByClass("bz_first_comment").first();
					if(firstComment!=null){
						String uniqueName=firstComment.child(0).child(1).child(0).child(0).text();
						ia.setAuthorName(uniqueName);
					}
				}				
			}				
		}
		
		
		int count=0;
		Transaction tx=bugDao.beginTransaction();
		for(IssueContents issueContentsToAtt : list){
			bugDao.update(issueContentsToAtt);
			
			count++;
			// Commits after exactly 300 updates and opens a new transaction; the final commit
			// covers the rest, even when the list is empty.
			if(count==300){
				tx.commit();
				tx=bugDao.beginTransaction();
				count=0;
			}			
		}		
		tx.commit();
	}

	@Override
	public void validateParameter() throws Exception {
		
	}
	
	public static void main(String[] args){
		String url1="https://bugs.eclipse.org/bugs/buglist.cgi?email1=";
		String url2="&emailreporter1=1&emailtype1=substring&list_id=8223084&query_format=advanced";		
		String mainUrl="https://bugs.eclipse.org/bugs/";		
		String htmlDirectory="";
		
		Map<String, Object> parameters=new HashMap<String, Object>();
		parameters.put("url1",url1);
		parameters.put("url2",url2);
		parameters.put("mainUrl",mainUrl);
		
		NameEmailBugzillaMatcherMiner miner=new NameEmailBugzillaMatcherMiner();
		miner.setParameters(parameters);
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
