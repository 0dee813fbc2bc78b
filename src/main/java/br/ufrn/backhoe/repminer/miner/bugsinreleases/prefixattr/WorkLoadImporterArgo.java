/*
 * Computes, for each issue from the prediction query, the DAO's workload value between the issue's
 * fix date and the release that ships that fix, and writes id, bug id and workload as CSV rows.
 * The fix date comes from getFixEvent and the bounding release from getNextReleaseDate. Rows are
 * collected in memory before the target file is opened. performSetup fills both DAO fields and
 * must run before performImport.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.importer.Importer;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.Release;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The Class WorkLoadImporterArgo. Imports the Workload.
 */
public class WorkLoadImporterArgo extends Importer {

	/** The dao. */
	private HibernateSevereBugDAO dao;

	/** The r dao. */
	private ReleaseDAO rDao;

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		WorkLoadImporterArgo imp = new WorkLoadImporterArgo();
		// The path given here is the CSV file that performImport writes, not a directory.
		imp
				.setImportDirectory("C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\workload.csv");
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.repminer.importer.Importer#performSetup()
	 */
	@Override
	public void performSetup()
			throws Exception {
		this.dao = (HibernateSevereBugDAO) FactoryDAO.getFactoryDAO(
				DAOType.HIBERNATE).getSevereBugDao();
		this.rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * br.ufrn.backhoe.repminer.importer.Importer#performImport()
	 */
	@Override
	public void performImport()
			throws Exception {
		List<IssueContents> issues = this.dao
				.issuesReleasesInsidePredictionObjs(null);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (IssueContents ic : issues) {
			// getFixEvent yields null for an issue with no FIXED activity, so every issue from the
			// query must carry one or this dereference throws.
			Date fixDate = getFixEvent(ic).getDate();
			Date releaseDate = getNextReleaseDate(ic, fixDate);
			Integer workLoad = this.dao.getWorkLoad(releaseDate, fixDate);
			Object[] row = new Object[3];
			row[0] = ic.getId();
			row[1] = ic.getBug_id();
			row[2] = workLoad;
			rows.add(row);
		}

		// Opening the writer after the loop means a database failure above never truncates a
		// previous output file.
		File file = new File(this.importDirectory);
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try {
			bw.write("id,bug_id,workload\n");
			for (Object[] row : rows) {
				bw.write(row[0] + "," + row[1] + "," + row[2] + "\n");
			}
		} finally {
			bw.close();
		}
	}

	/**
	 * Gets the fix event.
	 * 
	 * @param issue
	 *            the issue
	 * @return the fix event
	 */
	private IssueActivity getFixEvent(IssueContents issue) {
		List<IssueActivity> activities = issue.getActivities();
		issue.getReleaseDate();
		IssueActivity result = null;
		IssueActivity previous = null;
		for (IssueActivity activity : activities) {
			// The match on FIXED is exact and case-sensitive. result changes only when a FIXED
			// activity is later than the one before it in list order, so if activities arrive in
			// date order it ends on the latest fix.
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
	 * br.ufrn.backhoe.repminer.importer.Importer#validateParameter()
	 */
	@Override
	public void validateParameter()
			throws Exception {

	}

	/**
	 * Gets the next release date.
	 * 
	 * @param issue
	 *            the issue
	 * @param fixDate
	 *            the fix date
	 * @return the next release date
	 */
	private Date getNextReleaseDate(IssueContents issue,
			Date fixDate) {
		Date result = null;
		List<Release> releases = this.rDao.loadPreviousReleases(issue
				.getReleaseDate());
		Collections.sort(releases, new Comparator<Release>() {
			@Override
			public int compare(Release r1, Release r2) {
				return r1.getReleaseDate().compareTo(r2.getReleaseDate());
			}
		});
		// The descending order matters here: each qualifying release overwrites result, so the one
		// kept is the earliest release after the fix. Days 30, 60 and 90 with a fix on day 45 give
		// 60.
		Collections.reverse(releases);
		for (Release release : releases) {
			if (release.getReleaseDate().compareTo(fixDate) > 0) {
				result = release.getReleaseDate();
			}
		}
		// If no loaded release falls after the fix, the issue's own release date serves as the
		// bound.
		if (result == null) {
			result = issue.getReleaseDate();
		}
		return result;
	}
}
