package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.Miner;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.Release;
import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.hibernate.Transaction;

/**
 * The Class ReleaseDelayMiner. This Miner finds, for each Issue, the number of
 * Releases launched before the Issue's Release and after the Issue's creation
 * date, and stores it as the Issue's release delay.
 */
public class ReleaseDelayMiner extends Miner {

	/** The bug dao. */
	private SevereBugDAO bugDao;

	/** The r dao. */
	private ReleaseDAO rDao;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.repminer.miner.Miner#performSetup()
	 */
	@Override
	public void performSetup()
			throws Exception {
		this.bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)
				.getSevereBugDao();
		this.rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.repminer.miner.Miner#performMining()
	 */
	@Override
	public void performMining()
			throws Exception {
		DateUtils
				.getSimpleDateFormat("yyyy-MM-dd", null);
		// Every issue this query returns gets a delay computed and written back; none is skipped.
		List<IssueContents> issues = ((HibernateSevereBugDAO) this.bugDao)
				.issuesReleasesInsidePredictionObjs(null);
		for (IssueContents issue : issues) {
			Date date = issue.getReleaseDate();

			// Candidate releases are looked up by the issue's release date, not by its creation
			// date.
			List<Release> preReleases = this.rDao.loadPreviousReleases(date);
			Collections.sort(preReleases, new Comparator<Release>() {
				@Override
				public int compare(Release r1, Release r2) {
					return r1.getReleaseDate().compareTo(r2.getReleaseDate());
				}
			});
			// Newest first. The order does not change the count, because every release is tested.
			Collections.reverse(preReleases);
			int counter = 0;
			for (Release release : preReleases) {
				// Only releases strictly after creation count. Releases on days 10, 30 and 50 with
				// creation on day 20 give a delay of 2.
				if (release.getReleaseDate()
						.compareTo(issue.getCreationDate()) > 0) {
					counter++;
				}
			}
			issue.setReleaseDelay(counter);
		}
		int counter = 0;
		// Updates run in transactions of at most 300 statements each, to keep each commit bounded.
		Transaction tx = this.bugDao.beginTransaction();
		for (IssueContents issue : issues) {
			String sql = "update issuecontents set releasedelay = :param1 where id = :param2";
			this.bugDao.executeSQLUpdateWithTwoParam(sql,
					issue.getReleaseDelay(),
					issue.getId());
			// commit in batches of 300 updates
			if (++counter == 300) {
				tx.commit();
				tx = this.bugDao.beginTransaction();
				counter = 0;
			}
		}
		// Commits the last partial batch. With 650 issues that is commits of 300, 300 and then 50.
		tx.commit();
	}

	/**
	 * Gets the fix event.
	 * 
	 * @param issue
	 *            the issue
	 * @return the fix event
	 */
	private IssueActivity getFixEvent(IssueContents issue) {
		// Returns a FIXED activity, or null if there is none. The result moves only when an
		// activity is later than the FIXED one just before it in list order, so it is not always
		// the latest. New values must not be null.
		List<IssueActivity> activities = issue.getActivities();
		issue.getReleaseDate();
		IssueActivity result = null;
		IssueActivity previous = null;
		for (IssueActivity activity : activities) {
			if (activity.getNewvalue().equals("FIXED")) {
				if (previous == null) {
					previous = activity;
					result = activity;
				} else {
					if (activity.getDate().compareTo(previous.getDate()) > 0) {
						result = activity;
						previous = activity;
					} else {
						previous = activity;
					}
				}
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.repminer.miner.Miner#validateParameter()
	 */
	@Override
	public void validateParameter()
			throws Exception {

	}

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		ReleaseDelayMiner miner = new ReleaseDelayMiner();
		try {
			miner.executeMining();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
