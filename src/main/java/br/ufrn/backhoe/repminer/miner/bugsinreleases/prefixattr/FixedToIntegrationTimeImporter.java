/*
 * For each release in date order, loads the issues inside its prediction and derives timing
 * measures from each issue's fix and verification activities and its creation and release dates.
 * It writes one CSV row per issue to the path in importDirectory. Issues whose fix falls after
 * their release date are kept out of the CSV and gathered in a separate list. performSetup must
 * run first, so both DAOs are set before performImport uses them.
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

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;

public class FixedToIntegrationTimeImporter extends Importer {
	private SevereBugDAO dao;
	private ReleaseDAO rDao;
	/**
	 * Orders releases oldest first by release date.
	 */
	private Comparator<Release> rComp = new Comparator<Release>(){
		@Override
		public int compare(Release r1, Release r2) {
			return r1.getReleaseDate().compareTo(r2.getReleaseDate());
		}
	};
		
	private Comparator<Object[]> timeComp = new Comparator<Object[]>(){
		@Override
		public int compare(Object[] row1, Object[] row2) {
			int result = 0;
			int time1 = 1;
			int time2 = 1;
			if(time1 > time2){
				result = 1;
			}else if(time2 > time1){
				result = -1;
			}
			return result;
		}
	};
	
	public static void main(String[] args) {
		FixedToIntegrationTimeImporter imp = new FixedToIntegrationTimeImporter();
		// importDirectory is used as the path of the CSV file itself, which performImport creates
		// or overwrites.
		imp.setImportDirectory("C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\delays.csv");
		try {
			imp.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void performSetup() throws Exception {
		this.dao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		this.rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();
	}

	@Override
	public void performImport() throws Exception {
		List<Object[]> totalRows = new ArrayList<Object[]>();
		List<String> duplicatesAndNegatives = new ArrayList<String>();
		List<Release> releases = rDao.getAllReleases();
		Collections.sort(releases,rComp);
		for (Release release : releases) {
			// The cast needs the DAO from performSetup to be a HibernateSevereBugDAO; any other
			// type throws ClassCastException.
			List<IssueContents> bugs = ((HibernateSevereBugDAO)dao).issuesInsidePredictionPerRelease(release);
			List<Object[]> rowsOfThisRelease = new ArrayList<Object[]>();
			for (IssueContents bug : bugs) {
				IssueActivity fixEvent = getFixEvent(bug);
				IssueActivity verifEvent = getVerifiedEvent(bug);
				DateTime fixDate = new DateTime(fixEvent.getDate());
				DateTime releaseDate = new DateTime(bug.getReleaseDate());
				DateTime creationDate = new DateTime(bug.getCreationDate());
				String bug_id =  bug.getBug_id();
				
				// Joda counts whole elapsed units; e.g. a fix at 18:00 on day 1 and a release at
				// 10:00 on day 3 give 1 day but 40 hours.
				int fixToReleaseDays = Days.daysBetween(fixDate, releaseDate).getDays();
				int fixToReleaseHours = Hours.hoursBetween(fixDate, releaseDate).getHours();
				int reportIntegrationTime = Days.daysBetween(creationDate, releaseDate).getDays();
				int releaseDelay = getReleaseDelay(bug,fixEvent);
				int fixTime = Days.daysBetween(creationDate, fixDate).getDays();
				Integer verifiedToIntegrationTime = null;
				
				if(verifEvent != null){
					DateTime verifiedDate = new DateTime(verifEvent.getDate());
					verifiedToIntegrationTime = Days.daysBetween(verifiedDate, releaseDate).getDays();
				}
				// A fix dated after the release gives negative days; that bug id is listed in
				// duplicatesAndNegatives instead of getting a row.
				if(fixToReleaseDays >= 0){
					Object[] row = new Object[8];
					row[0] = bug_id;
					row[1] = fixToReleaseDays;
					row[2] = fixToReleaseHours;
					row[3] = fixTime;
					row[4] = releaseDelay;
					row[5] = reportIntegrationTime;
					row[6] = verifiedToIntegrationTime;
					row[7] = release.getVersion();
					rowsOfThisRelease.add(row);
				}else{
					duplicatesAndNegatives.add(bug_id);
				}				
			}
			Collections.sort(rowsOfThisRelease,timeComp);
			Collections.reverse(rowsOfThisRelease);
			totalRows.addAll(rowsOfThisRelease);
		}
		File file = new File(this.importDirectory);
		file.createNewFile();
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		try {
			// Header columns follow row indices 0 to 7 in order.
			bw.write("bug_id,delays_in_days,delays_in_hours,fix_time,release_delay,report_integration_time,verified_to_integration,release\n");
			for (Object[] row : totalRows) {
				StringBuilder line = new StringBuilder();
				// The bug id is prefixed with "#"; a missing verification time is printed as
				// "null" by string concatenation.
				line.append(("#"+row[0])+",");
				line.append(row[1]+",");
				line.append(row[2]+",");
				line.append(row[3]+",");
				line.append(row[4]+",");
				line.append(row[5]+",");
				line.append(row[6]+",");
				line.append(row[7]+"\n");
				bw.write(line.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing so the import fails, while finally still closes the writer.
			throw e;
		}finally{
			bw.close();
		}
	}

	/**
	 * Starts from the first FIXED activity and replaces it whenever a FIXED activity is dated
	 * after the FIXED one just before it in list order. With FIXED dates 10, 3, 5 the result is
	 * the one dated 5, since 5 is later than 3. Returns null when there is no FIXED activity.
	 */
	private IssueActivity getFixEvent(IssueContents issue){
		List<IssueActivity> activities = issue.getActivities();
		issue.getReleaseDate();
		IssueActivity result = null;
		IssueActivity previous = null;
		for (IssueActivity activity : activities) {
			if(activity.getNewvalue().equals("FIXED")){
				if(previous == null){
					previous = activity;
					result = activity;
				}else if(activity.getDate().compareTo(previous.getDate()) > 0){
					result = activity;
					previous = activity;
				}else{
					previous = activity;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same selection rule as getFixEvent, applied to VERIFIED activities; a null result leaves the
	 * verified column empty.
	 */
	private IssueActivity getVerifiedEvent(IssueContents issue){
		List<IssueActivity> activities = issue.getActivities();
		issue.getReleaseDate();
		IssueActivity result = null;
		IssueActivity previous = null;
		for (IssueActivity activity : activities) {
			if(activity.getNewvalue().equals("VERIFIED")){
				if(previous == null){
					previous = activity;
					result = activity;
				}else if(activity.getDate().compareTo(previous.getDate()) > 0){
					result = activity;
					previous = activity;
				}else{
					previous = activity;
				}
			}
		}
		return result;
	}
	
	// Counts the releases before the issue's release that came out after the fix.
	private int getReleaseDelay(IssueContents issue, IssueActivity fixEvent){
		List<Release> preReleases = rDao.loadPreviousReleases(issue.getReleaseDate());
		Collections.sort(preReleases, new Comparator<Release>(){
			@Override
			public int compare(Release r1, Release r2) {
				return r1.getReleaseDate().compareTo(r2.getReleaseDate());
			}
		});
		// Newest-first order does not change the count, since every earlier release is checked.
		Collections.reverse(preReleases);
		int counter = 0;
		for (Release release : preReleases) {
			// Only releases dated strictly after the fix count; e.g. earlier releases on days 10,
			// 20 and 30 with a fix on day 15 give a delay of 2.
			if(release.getReleaseDate().compareTo(fixEvent.getDate()) > 0){
				counter ++;
			}
		}
		return counter;
	}
	
	@Override
	public void validateParameter() throws Exception {
	}

}
