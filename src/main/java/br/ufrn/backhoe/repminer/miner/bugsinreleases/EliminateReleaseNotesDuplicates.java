/*
 * Removes issues that share a bug ID across several releases, keeping only the copies from the
 * earliest release. Candidates come from the DAO's duplicate query and are grouped by bug ID. Each
 * group is ranked through a fixed table of eleven version strings, and every issue outside the
 * lowest-ranked release is marked for removal. All removals are then made in one transaction.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Transaction;

public class EliminateReleaseNotesDuplicates extends Miner {

	private SevereBugDAO bugDao;
	
	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#performSetup()
	 * 	This method is responsible to perform basic set up tasks.
	 */
	@Override
	public void performSetup() throws Exception {
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#performMining()
	 * Performs the mining task. In this case, we're eliminating bugs that belong to different
	 * releases (versions) but have the same ID, keeping only the earliest release. 
	 */
	@Override
	public void performMining() throws Exception {
		// Groups are built only from what this query returns; an ID found in a single release
		// forms a one-issue group and loses nothing.
		List<IssueContents> duplicateIssueContents = bugDao.loadDuplciatesThroughReleases();
		List<IssueContents> issuesToBeRemoved = new ArrayList<IssueContents>();
		Map<String, List<IssueContents>> bugidIssues = new HashMap<String, List<IssueContents>>();
		
		for (IssueContents issue : duplicateIssueContents) {
			String bugId = issue.getBug_id();
			List<IssueContents> issues = bugidIssues.get(bugId);
			if (issues == null) {
				issues = new ArrayList<IssueContents>();
				issues.add(issue);
				bugidIssues.put(bugId, issues);
			} else {
				issues.add(issue);
				bugidIssues.put(bugId, issues);
			}
		}
		
		// Every group adds its losers to the same removal list, so all deletions happen together
		// below.
		for (Map.Entry<String, List<IssueContents>> entry : bugidIssues.entrySet()) {
			List<IssueContents> issues = entry.getValue();
			this.addDuplicatesForRemoval(issues, issuesToBeRemoved);
		}
		
		Transaction tx = bugDao.beginTransaction();
		
		for (IssueContents issue : issuesToBeRemoved) {
			bugDao.remove(issue);
		}
		
		tx.commit();
		
	}

	/**
	 * For example, issues in releases "3.1", "3.0.1" and "3.2" rank 5, 3 and 8, so "3.0.1" is kept
	 * and the other two are removed; several issues in the kept release all stay.
	 */
	private void addDuplicatesForRemoval(List<IssueContents> issues, List<IssueContents> issuesToBeRemoved) {
		Map<String, Integer> releaseOrder = new HashMap<String, Integer>();
		releaseOrder.put("2.1.2", 0);
		releaseOrder.put("2.1.3", 1);
		releaseOrder.put("3.0", 2);
		releaseOrder.put("3.0.1", 3);
		releaseOrder.put("3.0.2", 4);
		releaseOrder.put("3.1", 5);
		releaseOrder.put("3.1.1", 6);
		releaseOrder.put("3.1.2", 7);
		releaseOrder.put("3.2", 8);
		releaseOrder.put("3.2.1", 9);
		releaseOrder.put("3.2.2", 10);
		
		// Orders ranks numerically: a lower rank means an earlier release.
		Comparator comparator = new Comparator() {
			@Override
			public int compare(Object first, Object second) {
				if (((Integer)first).intValue() > ((Integer)second).intValue()) {
					return 1;
				} else if (((Integer)first).intValue() == ((Integer)second).intValue()) {
					return 0;
				} else {
					return -1;					
				}
			}
		};
		
		// The first issue's release starts as the minimum without a lookup; every later release
		// must be in releaseOrder, since a missing key gives null and unboxing it throws.
		String minor = null;
		for (IssueContents issue : issues) {
			if (minor == null) {
				minor = issue.getRelease();
			} else {
				Integer min = releaseOrder.get(minor);
				Integer current = releaseOrder.get(issue.getRelease());
				Integer result = comparator.compare(current, min);
				if (result < 0) {
					minor = issue.getRelease();
				}
			}
		}
		
		// Compared by release string, so every issue whose release differs from the earliest is
		// queued for removal.
		for (IssueContents issue : issues) {
			if (!issue.getRelease().equals(minor)) {
				issuesToBeRemoved.add(issue);
			}
		}
	}

	/* (non-Javadoc)
	 * @see br.ufrn.backhoe.repminer.miner.Miner#validateParameter()
	 * This method will remain empty for this specific mining task.
	 */
	@Override
	public void validateParameter() throws Exception  {
		
	}
	
	/**
	 * Needs no parameters, since setup only obtains the DAO.
	 */
	public static void main(String[] args) {
		EliminateReleaseNotesDuplicates ern = new EliminateReleaseNotesDuplicates();
		
		try {
			ern.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
