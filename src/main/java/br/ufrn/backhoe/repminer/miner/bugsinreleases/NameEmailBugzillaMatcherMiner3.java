/*
 * Reads one saved Bugzilla HTML page per release issue from a configured directory, takes the
 * reporter alias out of it and stores that alias on the issue. performSetup must run first to
 * obtain the DAO and the directory. performMining then parses every page before writing anything,
 * and updates the issues in batched transactions.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Transaction;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NameEmailBugzillaMatcherMiner3 extends Miner {
	private SevereBugDAO bugDao;
	private String directory;

	@Override
	public void performSetup() throws Exception {
		bugDao=FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		directory=(String) parameters.get("directory");
	}

	@Override
	public void performMining() throws Exception {
		List<IssueContents> issues=bugDao.loadReleasesIssueContents();
		for(IssueContents issue:issues) {
			String bugId=issue.getBug_id();
			// The directory is joined to the id without a separator, so it must end with one, e.g.
			// "dir\\" + "123" + ".html".
			File file=new File(directory+bugId+".html");
			Document doc=Jsoup.parse(file, "UTF-8");
			String alias = getAlias(doc);
			issue.setReporteralias(alias);
		}
		Transaction tx=bugDao.beginTransaction();
		int counter=0;
		for(IssueContents issue:issues) {
			bugDao.update(issue);
			counter++;
			// Committing every 300 updates bounds each transaction; the commit after the loop
			// covers the last batch of fewer than 300.
			if(counter==300) {
				tx.commit();
				tx=bugDao.beginTransaction();
				counter=0;
			}
		}
		tx.commit();
	}

	private String getAlias(Document doc) {
		String alias="";
		// The steps below find the reporter row by position in the page's second edit_form table;
		// lookups outside the try propagate and stop the whole run.
		Elements tables = doc.getElementsByClass("edit_form");
		Element bugInformation = tables.get(1);
		Element bugInfo1 = bugInformation.child(0);
		Element bugInfo2 = bugInfo1.child(0);
		Element bugInfo3 = bugInfo2.child(2).child(0).child(0);
		try {
			Element reporterRow = bugInfo3.child(0);
			Element reporterCell = reporterRow.child(1);
			// the alias is the last path segment of the image source, without the e-mail domain
			String alias64=reporterCell.getElementsByTag("img").attr("src");
			String[] tokens=alias64.split("/");
			alias=tokens[tokens.length-1];
			alias=alias.replaceAll("@(.)+", "");
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return alias;
	}

	@Override
	public void validateParameter() throws Exception {
	}
	
	public static void main(String[] args) {
		Map parameters=new HashMap();
		parameters.put("directory",
				"C:\\miner-data\\prenoticed-bugs\\htmls\\eclipse-general\\");
		try {
			NameEmailBugzillaMatcherMiner3 miner=new NameEmailBugzillaMatcherMiner3();
			miner.setParameters(parameters);
			miner.executeMining();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

}
