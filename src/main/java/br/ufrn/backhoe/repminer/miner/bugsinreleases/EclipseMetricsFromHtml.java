/*
 * Turns a folder of saved bug pages into stored issues and per-author fix counts, in three phases
 * switched on by the Boolean parameters populateIssues, calculateMetrics and updateReporters. In
 * the first phase, each history page starts a new IssueContents whose change rows become
 * activities. The bug page that follows fills in that issue's fields, and only FIXED issues are
 * persisted, in batches. The second phase groups issues by the author of their latest FIXED
 * activity and stores one AuthorBugFixes record per author. The third phase reopens each stored
 * issue's page to re-read its reporter. All three phases share the DAOs and the directory, release
 * and releaseDate set up from parameters.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.AuthorBugFixDAO;
import br.ufrn.backhoe.persistence.ReleaseDAO;
import br.ufrn.backhoe.persistence.SevereBugDAO;
import br.ufrn.backhoe.persistence.factory.FactoryDAO;
import br.ufrn.backhoe.repminer.enums.DAOType;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.constants.BugMetricsFromHtmlConsts;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.model.AuthorBugFixes;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.utils.DateUtils;
import br.ufrn.backhoe.repminer.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Transaction;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/*
 * This class is used to extract bug metrics from bug history raw HTMLs. 
 */
public class EclipseMetricsFromHtml extends MetricsFromHtml {

	/**
	 * Folder of saved pages: the import reads every file in it, and updateWithReporter opens "<bug
	 * id>.html" inside it.
	 */
	private String directory;
	
	private SevereBugDAO bugDao;
	
	private ReleaseDAO rDao;
	
	private AuthorBugFixDAO abfDao;
	
	/**
	 * Together with releaseDate, stamped onto every issue that populateIssueContents fills.
	 */
	private String release;
	
	private Date releaseDate;
	
	/*
	 * @see br.ufrn.backhoe.repminer.miner.Miner#performSetup()
	 */
	@Override
	public void performSetup() throws Exception {
		directory = (String) parameters.get("directory");
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		abfDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getAuthorBugFixDAO();
		rDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getReleaseDAO();
		release = (String) parameters.get("release");
		releaseDate = (Date) parameters.get("releaseDate");
	}

	/*
	 * @see br.ufrn.backhoe.repminer.miner.bugsinreleases.MetricsFromHtml#performImport()
	 */
	@Override
	public void performImport() throws Exception {
		// Each flag is unboxed from the parameters, so all three must be present as Booleans or
		// the cast fails.
		boolean populateIssues = (Boolean) parameters.get("populateIssues");
		if (populateIssues) {
			File filesDirectory = new File(directory);
			List<File> files = FileUtils.listFilesFromDirectory(filesDirectory);
			List<IssueContents> issues = new ArrayList<IssueContents>();
			IssueContents issue = null;
			// The pairing depends on the listing order: a bug page is applied to the most recent
			// history page, so the listing must put each history page just before its bug page.
			for (File file : files) {
				Document doc = Jsoup.parse(file, "UTF-8");
				// a history page starts a new issue; the following page fills in its contents
				if (file.getName().contains("history")) {
					issue = new IssueContents();
					buildIssueActivities(issue, doc);
					issues.add(issue);
				} else {
					populateIssueContents(issue, doc);
				}
			}
			
			// Issues that are unresolved or resolved other than FIXED are dropped here.
			Transaction tx = bugDao.beginTransaction();
			int counter = 0;
			for (IssueContents i: issues) {
				if (i.getResolution() != null) {
					if (i.getResolution().equals("FIXED")) {
						try {
							counter++;
							bugDao.persist(i);
							// counter is incremented before the check, so a commit happens after
							// every 301 persisted issues; a failed persist is printed and skipped
							// without stopping the batch.
							if (counter > 300) {
								tx.commit();
								tx = bugDao.beginTransaction();
								counter = 0;
							} 
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			try {
				// The final partial batch is committed here, and a failure at this point is
				// rethrown.
				tx.commit();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		
		boolean calculateMetrics = (Boolean) parameters.get("calculateMetrics");
		if (calculateMetrics) {
			calculateNumberOfFixesPerAuhor();
		} 
		
		boolean updateReporters = (Boolean) parameters.get("updateReporters");
		if (updateReporters) {
			List<IssueContents> issues = bugDao.loadNullReleasesIssueContents();
			updateWithReporter(issues);
		}
		
	}
	
	/**
	 * This method performs an analysis of how many bugs an author has fixed,
	 * based on the issues without an assigned release.
	 */
	private void calculateNumberOfFixesPerAuhor() {
		// The same query feeds updateReporters, so both phases work on one set of issues.
		List<IssueContents> issueContents = bugDao.loadNullReleasesIssueContents();
		Map<String, List<IssueActivity>>authorFixes = new HashMap<String, List<IssueActivity>>();
		for (IssueContents issue: issueContents) {
			IssueActivity fixed = this.getLastFixedActivity(issue);
			// Issues with no activity whose new value is FIXED are skipped and count for no
			// author.
			if (fixed == null) {
				continue;	
			}
			List<IssueActivity> fixActivity = authorFixes.get(fixed.getAuthor());
			if (fixActivity != null) {
				fixActivity.add(fixed);
				authorFixes.put(fixed.getAuthor(), fixActivity);
			} else {
				fixActivity = new ArrayList<IssueActivity>();
				fixActivity.add(fixed);
				authorFixes.put(fixed.getAuthor(), fixActivity);			
			}
		}
		
		// One record per distinct author, holding that author's latest-fix activities; the list
		// size is the number of bugs credited to them.
		List<AuthorBugFixes> abfs = new ArrayList<AuthorBugFixes>();
		for (Map.Entry<String, List<IssueActivity>> entry : authorFixes.entrySet()) {
			String author = entry.getKey();
			List<IssueActivity> fixActivities = entry.getValue();
			AuthorBugFixes abf = new AuthorBugFixes();
			abf.setAuthor(author);
			abf.setFixActivities(fixActivities);
			abfs.add(abf);
		}
		
		Transaction tx = abfDao.beginTransaction();
		for (AuthorBugFixes abf: abfs) {
			abfDao.persist(abf);
		}
		tx.commit();
	}

	/**
	 * Keeps the FIXED activity with the latest date; if two share that date, the first one seen
	 * stays. Returns null when none is FIXED.
	 */
	private IssueActivity getLastFixedActivity(IssueContents issue) {
		IssueActivity lastFixed = null;
		for (IssueActivity activity : issue.getActivities()) {
			if (activity.getNewvalue().equals("FIXED")) {
				if (lastFixed == null) {
					lastFixed = activity;
				} else {
					if (activity.getDate().compareTo(lastFixed.getDate()) > 0) {
						lastFixed = activity;
					}
				}
			}
		}
		return lastFixed;
	}

	/*
	 * @see br.ufrn.backhoe.repminer.miner.Miner#validateParameter()
	 */
	@Override
	public void validateParameter() throws Exception {
					
	}

	/*
	 * @see br.ufrn.backhoe.repminer.miner.bugsinreleases.MetricsFromHtml#buildIssueActivities(br.ufrn.backhoe.repminer.model.IssueContents, org.jsoup.nodes.Document)
	 */
	@Override
	protected void buildIssueActivities(IssueContents issue, Document doc) throws ParseException {
		// Only tables whose HTML contains "Who" are treated as history tables, and rows containing
		// "Who" are skipped as headers.
		Elements elements = doc.getElementsByTag("table");
		for (Element element : elements) {
			boolean hasActivities = element.toString().contains("Who");
			if (hasActivities) {
				Elements trs = element.getElementsByTag("tr");
				String author= "";
				String when = "";
				String what = "";
				String old = "";
				String newv = "";
				for (Element tr : trs) {
					boolean isHeader = tr.toString().contains("Who");
					if (isHeader) {
						continue;
					}
					IssueActivity activity = new IssueActivity();
					Elements tds = tr.getElementsByTag("td");
					// A five-cell row is a full change; a shorter row is a further field change in
					// the same edit. For example, a five-cell row with "Status", "NEW" and
					// "RESOLVED" followed by a three-cell row with "Resolution", "" and "FIXED"
					// gives two activities with the same author and date.
					if (tds.size() == 5) {
						author = tds.get(0).text();
						when = tds.get(1).text();
						what = tds.get(2).text();
						old = tds.get(3).text();
						newv = tds.get(4).text();
						
						activity.setAuthor(author);
						// The date text is parsed with the shared pattern constant; text that does
						// not match throws ParseException out of this method.
						SimpleDateFormat sdf = DateUtils.getSimpleDateFormat(BugMetricsFromHtmlConsts.DATE_PATTERN.getValue(), null);
						Date date = sdf.parse(when);
						activity.setDate(date);
						
						what = this.removePossibleInvalidCharacters(what);
						old = this.removePossibleInvalidCharacters(old);
						newv = this.removePossibleInvalidCharacters(newv);
						
						activity.setOldvalue(old);
						activity.setNewvalue(newv);
						activity.setWhat(what);
					} else {
						// continuation row: reuses the author and date of the previous full row
						activity.setAuthor(author);
						SimpleDateFormat sdf = DateUtils.getSimpleDateFormat(BugMetricsFromHtmlConsts.DATE_PATTERN.getValue(), null);
						Date date = sdf.parse(when);
						activity.setDate(date);
						what = tds.get(0).text();
						old = tds.get(1).text();
						newv = tds.get(2).text();
						
						what = this.removePossibleInvalidCharacters(what);
						old = this.removePossibleInvalidCharacters(old);
						newv = this.removePossibleInvalidCharacters(newv);
						
						activity.setWhat(what);
						activity.setOldvalue(old);
						activity.setNewvalue(newv);
						issue.getActivities().add(activity);
						continue;
					}
					
					issue.getActivities().add(activity);
				}
			}
		}
		
	}

	/*
	 * @see br.ufrn.backhoe.repminer.miner.bugsinreleases.MetricsFromHtml#populateIssueContents(br.ufrn.backhoe.repminer.model.IssueContents, org.jsoup.nodes.Document)
	 */
	@Override
	protected void populateIssueContents(IssueContents issue, Document doc) throws ParseException {
		String bug_status = "";
		String resolution = "";
		String creationDate = "";
		
		Elements tables = doc.getElementsByClass("edit_form");
		Element header = tables.get(0);
		// The header's first child reads "Bug" followed by a space or no-break space and the
		// number; removing that prefix leaves only the ID.
		String bug_id = header.child(0).text().replaceAll("Bug[\u00a0 ]", "");
		String fullDescription = doc.getElementsByClass("bz_first_comment").first().child(1).text();
		
		fullDescription = this.removePossibleInvalidCharacters(fullDescription);
		
		Element bugInformation = tables.get(1);
		// Fields are found by fixed child positions in the page's table layout, so any change to
		// that layout moves or breaks every lookup below.
		Element bugInfo1 = bugInformation.child(0).child(0).child(0).child(0).child(0);
		Element bugInfo2 = bugInformation.child(0).child(0).child(2).child(0).child(0);
		
		String[] status = bugInfo1.child(0).child(1).text().split(" ");
		
		// "RESOLVED FIXED" gives status RESOLVED and resolution FIXED; a single word such as
		// "NEW", or three or more words, keeps the first word and leaves resolution null.
		if (status.length != 2) {
			bug_status = status[0];
			resolution = null;
		} else {
			if (status.length == 2) {
				bug_status = status[0];
				resolution	= status[1];
			} 
		}
		
		String short_desc = header.child(1).child(0).text();
		// The importance cell holds priority then severity, e.g. "P3 normal" gives P3 and normal.
		String[] importance = bugInfo1.child(8).child(1).text().split(" ");
		String priority = importance[0];
		String severity = importance[1];
		String op_sys = bugInfo1.child(6).child(1).text();
		String assigned_to = bugInfo1.child(10).child(1).text();
		String target_milestone = bugInfo1.child(11).child(1).text();
		String product = bugInfo1.child(2).child(1).text();
		String component = bugInfo1.child(4).child(1).text();
		
		String lastUpdateDate = bugInfo2.child(1).child(1).text().replace(" (History)", "");
		// A date in "yyyy-MM-dd HH:mm z" with a three-letter zone is exactly 20 characters; three
		// more characters are skipped, and the reporter name starts at index 23.
		creationDate = bugInfo2.child(0).child(1).text().substring(0, 20);
		String reporter = bugInfo2.child(0).child(1).text().substring(23).trim();	
				
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd HH:mm z", null);
		
		Date creation = sdf.parse(creationDate);
		Date lastUpdate = sdf.parse(lastUpdateDate);
		
		issue.setAssigned_to(assigned_to);
		issue.setBug_id(bug_id);
		issue.setBug_severity(severity);
		issue.setBug_status(bug_status);
		issue.setComponent(component);
		issue.setCreationDate(creation);
		issue.setLastUpdateDate(lastUpdate);
		issue.setOp_sys(op_sys);
		issue.setPriority(priority);
		issue.setProduct(product);
		issue.setResolution(resolution);
		issue.setShort_desc(short_desc);
		issue.setDescription(fullDescription);
		issue.setReporter(reporter);
		issue.setRelease(this.release);
		issue.setReleaseDate(this.releaseDate);
		issue.setTarget_milestone(target_milestone);
	}
	
	// replaces NUL bytes with spaces
	private String removePossibleInvalidCharacters(String text) {
		try {
			byte[] b = text.getBytes("UTF-8");
			for (int i = 0; i < b.length; i++) {
				if (b[i] == 0) {
					b[i] = 0x20;
				}
			}
			
			text = new String(b, "UTF-8");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Re-reads each issue's page with the same offsets used in populateIssueContents; a missing or
	 * unreadable page is printed and that issue keeps its current reporter.
	 */
	private void updateWithReporter(List<IssueContents> issues) {
		for (IssueContents issue : issues) {
			String bug_id = issue.getBug_id();
			File html = new File(this.directory, bug_id + ".html");
		
			try {
				Document doc = Jsoup.parse(html, "UTF-8");
				Elements tables = doc.getElementsByClass("edit_form");
				Element bugInformation = tables.get(1);
				Element bugInfo2 = bugInformation.child(0).child(0).child(2).child(0).child(0);
				String reporter = bugInfo2.child(0).child(1).text().substring(23).trim();
				issue.setReporter(reporter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Transaction tx = bugDao.beginTransaction();
		int counter = 0;
		for (IssueContents issue : issues) {
			bugDao.persist(issue);
			counter++;
			
			// Here a commit happens after exactly every 300 persisted issues, and the remainder is
			// committed after the loop.
			if (counter == 300) {
				tx.commit();
				tx = bugDao.beginTransaction();
				counter = 0;
			}
		}
		tx.commit();
	}

	/**
	 * Runs all three phases on one folder, stamping every imported issue with a fixed release
	 * label and date.
	 */
	public static void main(String[] args) {
		//the parameters below are for mozilla
		EclipseMetricsFromHtml miner = new EclipseMetricsFromHtml();
		Map parameters = new HashMap<String, Object>();
		parameters.put("directory", "C:\\research-data\\prenoticed-bugs\\htmls\\mozilla");
		parameters.put("populateIssues", true);
		parameters.put("calculateMetrics", true);
		parameters.put("updateReporters", true);
		parameters.put("release", "mozilla");
		
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd", null);
		
		miner.setParameters(parameters);
		try {
			Date releaseDate = sdf.parse("2003-01-01");
			parameters.put("releaseDate", releaseDate);
			
			miner.executeImport();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
