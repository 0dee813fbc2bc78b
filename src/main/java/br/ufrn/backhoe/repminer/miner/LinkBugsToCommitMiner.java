/*
 * Links stored issues to commits whose summary mentions the issue's id, then saves the issues.
 * performSetup loads the issues chosen by issuesReleasesInsidePrediction and every stored commit.
 * performMining compares each issue with each commit, then updates all issues in one transaction.
 */
package br.ufrn.backhoe.repminer.miner;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.MercurialCommitDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.MercurialCommit;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Transaction;

public class LinkBugsToCommitMiner extends Miner {
	
	private SevereBugDAO bugDao;
	private MercurialCommitDAO mcommitDao;
	private Collection<IssueContents> issues;
	private Collection<MercurialCommit> commits;
	
	@Override
	public void performSetup() throws Exception {
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		mcommitDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getMercurialCommitDAO();
		issues = ((HibernateSevereBugDAO)bugDao).issuesReleasesInsidePrediction();
		commits = mcommitDao.loadAll();
	}

	@Override
	public void performMining() throws Exception {
		for (IssueContents issue : issues) {
			String bugId = issue.getBug_id();
			Pattern bugIdPattern = Pattern.compile("(?<![0-9])" + Pattern.quote(bugId) + "(?![0-9])");

			for (MercurialCommit commit : commits) {
				// The id must not be adjacent to other digits, so id "12" does not match a summary
				// mentioning "123". A null summary throws NullPointerException.
				if (bugIdPattern.matcher(commit.getSummary()).find()) {
					issue.getMercurialCommits().add(commit);
					issue.setCommitMessageLinked(true);
				}
			}
		}
		
		// Every loaded issue is updated, including those with no matching commit.
		Transaction tx = bugDao.beginTransaction();
		
		for (IssueContents issue : issues) {
			bugDao.update(issue);
		}
		
		tx.commit();
	}

	@Override
	public void validateParameter() throws Exception {
	}
	
	/**
	 * Returns the alphanumeric run after the first /rev/ in the comment, e.g. x/rev/ab12 gives
	 * ab12, or null when there is no such run.
	 */
	private String extractChangeSetFromComment(String comment) {
		String regex = "(/rev/)([a-zA-Z0-9])+";
		Pattern hqrevision = Pattern.compile(regex);
		Matcher matcher = hqrevision.matcher(comment);
		String result = null;
		
		if (matcher.find()) {	
			result = matcher.group();
			String[] tokens = result.split("/");
			result = tokens[2];
		}
		
		return result;
	}
	
	/**
	 * Runs executeMining on a new miner and prints any exception.
	 */
	public static void main(String[] args) {
		LinkBugsToCommitMiner miner = new LinkBugsToCommitMiner();
		
		try {
			miner.executeMining();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
