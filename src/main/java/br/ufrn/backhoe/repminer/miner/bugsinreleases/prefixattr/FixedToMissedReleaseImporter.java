/*
 * Builds a CSV with one row per bug from the severe-bug DAO that has a FIXED activity and a
 * release dated after that fix. Each row holds the bug id and the days and hours from the fix to
 * that release. It also holds the days from report to fix, the days from verification to the
 * release, the span back to the release before it, and a delay label. performSetup must run first,
 * since both DAO fields are set there. performImport picks the fix and verification events from
 * each bug's activities, gets the release from getMissedReleaseDate and the one before it from
 * getPreviousReleaseDate, then writes every row to the path in importDirectory.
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
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

public class FixedToMissedReleaseImporter extends Importer {

	private SevereBugDAO dao;
	private ReleaseDAO rDao;
	/**
	 * Receives the text "first release" each time getPreviousReleaseDate finds no release to
	 * return.
	 */
	private List<String> outOfTheBag  = new ArrayList<String>();

	
	/**
	 * Runs the import with importDirectory naming the CSV that performImport overwrites; any
	 * failure is only printed.
	 */
	public static void main(String[] args) {
		FixedToMissedReleaseImporter imp = new FixedToMissedReleaseImporter();
		imp.setImportDirectory("C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\days-before-missed-release.csv");
		
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() throws Exception {
		dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();	
	}

	@Override
	public void performImport() throws Exception {
		
		List<Object[]> rows = new ArrayList<Object []>();
		
		@SuppressWarnings("unchecked")
		List<IssueContents> bugs = ((HibernateSevereBugDAO) dao).issuesReleasesInsidePredictionObjs(null);
		
		for (IssueContents bug : bugs) {
			IssueActivity fixEvent = this.getFixEvent(bug);
			IssueActivity verifEvent = this.getVerifiedEvent(bug);
			
			// Bugs never marked FIXED get no row.
			if (fixEvent == null) continue;
			
			if (bug.getId() == 1) {
				System.out.println();
			}
			
			
			
			DateTime fixDate = new DateTime(fixEvent.getDate());
			
			
			Date missedReleaseDate = this.getMissedReleaseDate(bug, fixEvent);
			DateTime reportDate = new DateTime(bug.getCreationDate());
			
			// Bugs with no loaded release after the fix are skipped as well, so every written row
			// has a release date.
			if (missedReleaseDate == null) continue;
			
			DateTime previousReleaseDate = new DateTime(this.getPreviousReleaseDate(missedReleaseDate));
			DateTime releaseDate = new DateTime(missedReleaseDate);
			
			String bug_id = bug.getBug_id();
			String clazz = this.getClazz(bug.getReleaseDelay());
			
			// Joda counts whole units, truncated: a fix at 10:00 on day 1 and a release at 09:00
			// on day 3 give 1 day and 47 hours. A fix dated after the release would give negative
			// values.
			int fixToReleaseDays = Days.daysBetween(fixDate, releaseDate).getDays();
			int fixToReleaseHours = Hours.hoursBetween(fixDate, releaseDate).getHours();
			
			// Measured from the bug's creation date to the chosen FIXED event, with the same
			// truncation.
			int timeToFix = Days.daysBetween(reportDate,fixDate).getDays(); 
			
			// temos que achar a release anterior... para então determinarmos o realese time 
			int releaseTimeWindow = 0;
			
			if (previousReleaseDate != null) {
				releaseTimeWindow = Days.daysBetween(previousReleaseDate,new DateTime(missedReleaseDate)).getDays();
				// A negative span is written as 0.
				if (releaseTimeWindow < 0)
					releaseTimeWindow = 0;
			}
			// Stays null without a VERIFIED event, and the CSV then holds the text null in that
			// column.
			Integer verificationToMissed = null;
			if (verifEvent != null) {
				DateTime verifDate = new DateTime(verifEvent.getDate());
				verificationToMissed = Days.daysBetween(verifDate, releaseDate).getDays();
			}
			
			
			
			// temos que adicioná-los em uma linha da seguinte forma:
			//		- bug_id
			//		- delays_in_days
			//		- delays_in_hours
			// 		- time_to_fix
			//		- verification_to_integration
			// 		- releasewindow
			// 		- class
			Object [] row = new Object[7];
			row[0] = bug_id;
			row[1] = fixToReleaseDays;
			row[2] = fixToReleaseHours;
			row[3] = timeToFix;
			row[4] = verificationToMissed;
			row[5] = releaseTimeWindow;
			row[6] = clazz;
			
			rows.add(row);
		}
		
		/*
		 * Writing in CSV
		 */
		File file = new File(this.importDirectory);
		file.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try {
			bw.write("bug_id,delays_in_days,delays_in_hours,time_to_fix,verification_to_integration,releasewindow,class\n");
			for (Object [] row : rows) {
				StringBuilder line = new StringBuilder();
				
				// The bug id is written with a leading # sign.
				line.append(new StringBuilder("#").append(row[0]).append(",").toString());
				
				line.append(row[1]+",");
				line.append(row[2]+",");
				line.append(row[3]+",");
				line.append(row[4]+",");
				line.append(row[5]+",");
				line.append(row[6]+"\n");
				
				bw.write(line.toString());
			}
		} catch (Exception e) {
			// A write failure is printed and the remaining rows are dropped, but the method still
			// returns normally; the finally block closes the file.
			e.printStackTrace();
		} finally {
			bw.close();
			
		}
		
		
	}
	/**
	 * Compute the last release preceding the release date passed.
	 * @param currentRelease release date to use as pivot
	 */
	private Date getPreviousReleaseDate(Date currentRelease) {
		List<Release> releases = this.rDao.loadPreviousReleases(currentRelease);
		
		// Sorting by date ascending and then reversing puts the latest loaded release at index 0.
		Collections.sort(releases, new Comparator<Release>() {
			public int compare(Release r1, Release r2) {
				return r1.getReleaseDate().compareTo(r2.getReleaseDate());
			}
		});
		Collections.reverse(releases);

		// An empty list yields null.
		if (releases.size() == 0) {
			this.outOfTheBag.add("first release");
			return null;
		}
		
		return releases.get(0).getReleaseDate();
	}
	
	// recuperount o último status FIXED do bug.
	private IssueActivity getFixEvent(IssueContents issue) {
		// Only activities whose new value is FIXED count, and each needs a non-null new value. The
		// first one is taken whatever its date. A later one replaces it only if it is dated after
		// the FIXED activity just before it in list order and before the bug's release date.
		// Example: FIXED at Jan 5, Mar 1, Feb 1 with release Apr 1 gives Mar 1; with release Feb
		// 15 it stays Jan 5.
		List<IssueActivity> activities = issue.getActivities();
		Date releaseDate = issue.getReleaseDate();
		
		IssueActivity result = null;
		IssueActivity previous = null;
		
		for (IssueActivity activity : activities) {
			if (activity.getNewvalue().equals("FIXED")) {
				if (previous == null) {
					previous = activity;
					result = activity;
				} else {
					if (activity.getDate().compareTo(previous.getDate()) > 0 && activity.getDate().compareTo(releaseDate) < 0) {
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
	
	// recuperount o último status VERIFIED do bug.
		private IssueActivity getVerifiedEvent(IssueContents issue) {
			// Same selection rule as getFixEvent, applied to VERIFIED activities.
			List<IssueActivity> activities = issue.getActivities();
			Date releaseDate = issue.getReleaseDate();
			
			IssueActivity result = null;
			IssueActivity previous = null;
			
			for (IssueActivity activity : activities) {
				if (activity.getNewvalue().equals("VERIFIED")) {
					if (previous == null) {
						previous = activity;
						result = activity;
					} else {
						if (activity.getDate().compareTo(previous.getDate()) > 0 && activity.getDate().compareTo(releaseDate) < 0) {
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

	private Date getMissedReleaseDate(IssueContents issue, IssueActivity fixEvent) {
		Date result = null;
		// Releases are loaded for the bug's own release date and sorted latest first.
		List<Release> preReleases = this.rDao.loadPreviousReleases(issue.getReleaseDate());
		Collections.sort(preReleases, new Comparator<Release>() {
			public int compare(Release r1, Release r2) {
				return r1.getReleaseDate().compareTo(r2.getReleaseDate());
			}
		});
		Collections.reverse(preReleases);
		
		// Walking from latest to earliest, each release after the fix overwrites result, so the
		// earliest such release wins. Example: releases in Mar, Feb, Jan and a fix in mid-January
		// give Feb.
		for (Release release : preReleases) {
			if (release.getReleaseDate().compareTo(fixEvent.getDate()) > 0 ) {
				result = release.getReleaseDate();
			}
		}
		
		if (result == null)
			System.out.println("here");
		
		// Null when no loaded release comes after the fix.
		return result;
	}
	
	/**
	 * Delays 0, 1 and 2 get their own label, 3 and above share one, and a negative delay gets the
	 * text null.
	 */
	public String getClazz(int delay) {
		if (delay == 0)
			return "next";
		else if (delay == 1)
			return "after-1";
		else if (delay == 2)
			return "after-2";
		else if (delay >= 3) 
			return "after-3-or-more";
		else 
			return "null";
	}
	
	@Override
	public void validateParameter() throws Exception {}
}
