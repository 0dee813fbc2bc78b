/*
 * Builds a CSV that has one row for each bug the severe-bug DAO returns and that has a FIXED
 * event. Each row holds the bug id, the number of the bug's activities dated at or before the fix,
 * and the number of distinct comments posted up to the fix. performSetup must fill both DAO fields
 * before performImport runs, because performImport uses the severe-bug DAO directly and reaches
 * the release DAO through the helper methods. getFixEvent picks the fix date, and that one date is
 * used both as the SQL bound for comments and as the in-memory filter for activities.
 */
package br.ufrn.backhoe.repminer.miner;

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
import java.util.Date;
import java.util.List;

public class NumberOfActivitiesUntilFix extends Importer{

	private SevereBugDAO dao;
	private ReleaseDAO rDao;
	/**
	 * Gets a "first release" marker each time getPreviousReleaseDate finds no earlier release;
	 * entries are only ever added here.
	 */
	private List<String> outOfTheBag = new ArrayList<String>();

	public static void main(String[] args) {
		
		NumberOfActivitiesUntilFix imp = new NumberOfActivitiesUntilFix();
		// importDirectory here is the full path of the CSV file that performImport creates and
		// overwrites.
		imp.setImportDirectory("C:\\researcher-home\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\activities.csv");
		
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void validateParameter() throws Exception {	}

	@Override
	public void performSetup() throws Exception {
		// Both DAOs come from the Hibernate factory; performImport later casts dao to
		// HibernateSevereBugDAO, so this factory choice is required.
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();
	}

	@Override
	public void performImport() throws Exception {
		
		// a list with the columns: bug_id, activities, comments
		List<Object[]> rows = new ArrayList<Object[]>();
		
		// the list of bugs
		List<IssueContents> bugs = ((HibernateSevereBugDAO) dao).issuesReleasesInsidePredictionObjs(null);
		
		// The two named parameters are bound to the bug id and the fix date. distinct makes
		// identical comment texts count once, so two equal comments on a bug give a count of 1.
		String commentsSQL = "select distinct(comment) from bugcomments bc where bc.bug_id = :param1 and bc.date <= :param2";
		
        // getting the comments number
		for (IssueContents bug : bugs) {
			
			// list of activities that occurred before the fix
			List<IssueActivity> activitiesBeforeFix = new ArrayList<IssueActivity>();
			
			// getting the fixed activity
			// una vez obtenida el evento fixed => getFixEvent(bug)
			IssueActivity fixEvent = getFixEvent(bug);
			
			// A bug with no FIXED activity produces no row at all, so the CSV can hold fewer rows
			// than the number of bugs loaded.
			if (fixEvent == null) continue;
			
			// getting the fix date
			Date fixDate = fixEvent.getDate();

			// obtenida la fecha del fixed => obtener listado de comentarios del bug hasta la fecha del fixed
			List<Object> comments = dao.executeSQLQueryWithTwoParams(commentsSQL, bug.getBug_id(), fixDate);
			
			String bug_id = bug.getBug_id();
			
			for (IssueActivity activity : bug.getActivities()) {
				
				// Uses <= 0, so activities timestamped exactly at the fix date are counted,
				// including the fix event itself; a bug whose only activity is the fix gets 1.
				if (activity.getDate().compareTo(fixDate) <= 0) {
					activitiesBeforeFix.add(activity);
				}
			}
			
	        int numberOfActivities = activitiesBeforeFix.size();

	        int numberOfComments = comments.size();

	        Object[] row = new Object[3];
	        row[0] = bug_id;
	        row[1] = numberOfActivities;
	        row[2] = numberOfComments;
			
			rows.add(row);
		}
		
		// createNewFile leaves an existing file in place, but the FileWriter below truncates it,
		// so every run fully replaces the previous output.
		File file = new File(importDirectory);
		file.createNewFile();

		BufferedWriter bw = new BufferedWriter(new FileWriter(file));

		try {
			String header = "bug_id,activities,comments\n";
			bw.write(header);
			
			for (Object[] row : rows) {
				StringBuilder line = new StringBuilder();
				// Only the bug id is quoted; the two counts are written bare, giving lines such as
				// "123",4,2.
				line.append("\"" + row[0] + "\",");
				line.append(row[1] + ",");
				line.append(row[2] + "\n");
				
				bw.write(line.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing in finally flushes the buffered rows and releases the file even when a write
			// fails and the exception is rethrown.
			bw.close();
		}
	}

	/**
	 * Sorts the releases that loadPreviousReleases returns by date, then reverses them so index 0
	 * is the latest; an empty result records a marker and yields null.
	 */
	private Date getPreviousReleaseDate(Date currentRelease) {
		List<Release> releases = rDao.loadPreviousReleases(currentRelease);
		Collections.sort(releases, new Comparator<Release>() {
			@Override
			public int compare(Release r1, Release r2) {
				return r1.getReleaseDate().compareTo(r2.getReleaseDate());
			}
		});
		Collections.reverse(releases);
		
		if (releases.size() == 0) {
			outOfTheBag.add("first release");
			return null;
		}
		
		return releases.get(0).getReleaseDate();
	}
	
	/**
	 * Retorna o ultimo evento marcado como "FIXED" de uma lista de eventos
	 * de um bug. Retorna null caso nao exista um evento de fixed.
	 */
	private IssueActivity getFixEvent(IssueContents issue) {
		
		List<IssueActivity> activities = issue.getActivities();
		Date releaseDate = issue.getReleaseDate();
		
		IssueActivity result = null;
		IssueActivity previous = null;
		
		for (IssueActivity activity : activities) {
			// getNewvalue is dereferenced for every activity, so each activity must carry a
			// non-null new value.
			if (activity.getNewvalue().equals("FIXED")) {
				if (previous == null) {
					previous = activity;
					result = activity;
				} else if (activity.getDate().compareTo(previous.getDate()) > 0 && activity.getDate().compareTo(releaseDate) < 0) {
					result = activity;
					previous = activity;
				} else {
					previous = activity;
				}
			}
		}
		
		return result;
	}

	/**
	 * Uses the same selection rules as getFixEvent, applied to activities whose new value is
	 * VERIFIED.
	 */
	private IssueActivity getVerifiedEvent(IssueContents issue) {
		
		List<IssueActivity> activities = issue.getActivities();
		Date releaseDate = issue.getReleaseDate();
		
		IssueActivity result = null;
		IssueActivity previous = null;
		
		for (IssueActivity activity : activities) {
			if (activity.getNewvalue().equals("VERIFIED")) {
				if (previous == null) {
					previous = activity;
					result = activity;
				} else if (activity.getDate().compareTo(previous.getDate()) > 0 && activity.getDate().compareTo(releaseDate) < 0) {
					result = activity;
					previous = activity;
				} else {
					previous = activity;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns the earliest of the loaded releases dated after the fix, or null when none is after
	 * it.
	 */
	private Date getMissedReleaseDate(IssueContents issue, IssueActivity fixEvent) {

		Date result = null;
		
		List<Release> preReleases = rDao.loadPreviousReleases(issue.getReleaseDate());
		
		Collections.sort(preReleases, new Comparator<Release>() {
			@Override
			public int compare(Release r1, Release r2) {
				return r1.getReleaseDate().compareTo(r2.getReleaseDate());
			}
		});
		Collections.reverse(preReleases);
		
		// The list runs newest first, so each later match overwrites result with an older date;
		// with releases on Mar 1, Feb 1 and Jan 1 and a fix on Jan 15, the result is Feb 1.
		for (Release release : preReleases) {
			if (release.getReleaseDate().compareTo(fixEvent.getDate()) > 0) {
				result = release.getReleaseDate();
			}
		}
		
		if (result == null) {
			System.out.println("here");
		}
		
		return result;
	}
	
	/**
	 * Maps a delay count to a class label: 0, 1 and 2 get their own labels, 3 and above share one,
	 * and negative values give the literal string "null".
	 */
	public String getClazz(int delay) {
        
        if (delay == 0) return "next";
        else if (delay == 1) return "after-1";
        else if (delay == 2) return "after-2";
        else if (delay >= 3) return "after-3-or-more";
        else return "null";
  }
}
