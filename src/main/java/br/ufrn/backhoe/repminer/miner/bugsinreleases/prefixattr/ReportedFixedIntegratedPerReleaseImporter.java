/*
 * Builds a CSV row for each release after the earliest, holding the bugs reported and fixed
 * between the preceding release and it, plus the bugs integrated into it. Releases are ordered by
 * date with rComp, and each neighbouring pair goes to the severe bug DAO's counting queries. Rows
 * are collected in memory and then written to the path in importDirectory. performSetup must run
 * first so that both DAO fields are set.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr;

import br.ufrn.backhoe.persistence.HibernateSevereBugDAO;
import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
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
import java.util.List;

/**
 * The Class ReportedFixedIntegratedPerReleaseImporter. Imports the number of
 * reported, fixed and integrated Bugs per Release.
 */
public class ReportedFixedIntegratedPerReleaseImporter extends Importer {

	/** The dao. */
	private SevereBugDAO dao;

	/** The r dao. */
	private ReleaseDAO rDao;

	/**
	 * The main method.
	 * 
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		ReportedFixedIntegratedPerReleaseImporter imp = new ReportedFixedIntegratedPerReleaseImporter();
		imp
				.setImportDirectory("C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\reported-fixed-integrated.csv");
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
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE)
				.getSevereBugDao();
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
		List<Object[]> totalRows = new ArrayList<Object[]>();

		List<Release> releases = this.rDao.getAllReleases();
		Collections.sort(releases, rComp);
		// The earliest release has no predecessor to bound its interval, so it is skipped and N
		// releases yield N-1 rows.
		boolean first = true;
		for (Release release : releases) {
			if (first) {
				first = false;
			} else {
				// The predecessor is found by position in the date-sorted list, so each interval
				// runs between neighbouring release dates.
				Release previous = releases.get(releases.indexOf(release) - 1);
				int reportedBugs = ((HibernateSevereBugDAO) this.dao)
						.issuesReportedPerRelease(previous,
								release);
				int fixedBugs = ((HibernateSevereBugDAO) this.dao)
						.issuesFixedPerRelease(previous,
								release);
				// Unlike the other two counts, integrated bugs are queried for this release alone,
				// with no interval start.
				int integratedBugs = ((HibernateSevereBugDAO) this.dao)
						.issuesIntegratedRelease(release);
				Object[] row = new Object[4];
				row[0] = reportedBugs;
				row[1] = fixedBugs;
				row[2] = integratedBugs;
				// The column order must match the header written below: reported, fixed,
				// integrated, version.
				row[3] = release.getVersion();
				totalRows.add(row);
			}
		}

		File file = new File(this.importDirectory);
		file.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try {

			bw.write("reportedBugs,fixedBugs,integratedBugs,release\n");
			StringBuilder line;
			for (Object[] row : totalRows) {
				line = new StringBuilder();
				line.append(row[0] + ",");
				line.append(row[1] + ",");
				line.append(row[2] + ",");
				line.append(row[3] + "\n");
				bw.write(line.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		// Only activities whose new value is exactly FIXED count. result moves only when an
		// activity is later than the FIXED one just before it in list order, so dates 5, 3, 4 end
		// on 4. The result is null when none match.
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

	/**
	 * Gets the release delay.
	 * 
	 * @param issue
	 *            the issue
	 * @param fixEvent
	 *            the fix event
	 * @return the release delay
	 */
	private int getReleaseDelay(IssueContents issue,
			IssueActivity fixEvent) {
		List<Release> preReleases = this.rDao.loadPreviousReleases(issue
				.getReleaseDate());
		Collections.sort(preReleases, new Comparator<Release>() {
			@Override
			public int compare(Release r1, Release r2) {
				return r1.getReleaseDate().compareTo(r2.getReleaseDate());
			}
		});
		// The descending order does not change the count: each loaded release dated strictly after
		// the fix adds one, so releases on days 30, 60 and 90 with a fix on day 45 give 2.
		Collections.reverse(preReleases);
		int counter = 0;
		for (Release release : preReleases) {
			if (release.getReleaseDate().compareTo(fixEvent.getDate()) > 0) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Comparator for Releases.
	 */
	private Comparator<Release> rComp = new Comparator<Release>() {
		// Orders releases by ascending release date; a null date would make compareTo throw.
		@Override
		public int compare(Release r1, Release r2) {
			return r1.getReleaseDate().compareTo(r2.getReleaseDate());
		}
	};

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
}
