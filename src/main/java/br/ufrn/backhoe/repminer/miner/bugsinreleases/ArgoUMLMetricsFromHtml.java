/*
 * Turns saved bug-tracker HTML pages into persisted issue records: performImport walks a directory
 * of pages, builds one IssueContents per page pair and stores them in batched Hibernate
 * transactions through the severe-bug DAO. Each "history" page creates a new issue and fills its
 * activity list via buildIssueActivities. The next non-history page fills that same issue's fields
 * via populateIssueContents, so the directory listing must place each history page before its
 * detail page. Release name and date come from the parameters read in performSetup and are stamped
 * on every issue. The other private helpers re-read those records to group fixes per author or to
 * refresh reporters.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import br.ufrn.backhoe.persistence.AuthorBugFixDAO;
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

public class ArgoUMLMetricsFromHtml extends MetricsFromHtml {
	
	private String directory;
	private SevereBugDAO bugDao;
	private AuthorBugFixDAO abfDao;
	private String release;
	private Date releaseDate;

	/**
	 * Runs an import with only issue population switched on and with release and release date left
	 * null, so every stored issue carries no release.
	 */
	public static void main(String args[]) {
		ArgoUMLMetricsFromHtml miner = new ArgoUMLMetricsFromHtml();
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("directory", "C:\\research-data\\prenoticed-bugs\\htmls\\argouml\\nondefects\\");
		
		parameters.put("populateIssues", true);
		parameters.put("calculateMetrics", false);
		parameters.put("updateReporters", false);
		String release = null;
		parameters.put("release", release);
		DateUtils.getSimpleDateFormat("yyyy-MM-dd", null);
		miner.setParameters(parameters);
		try {
			Date releaseDate = null;
			parameters.put("releaseDate", releaseDate);
			miner.executeImport();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void buildIssueActivities(IssueContents issue, Document doc) throws ParseException {
		Element div = doc.getElementById("issuezilla");
		// Fixed child positions: a change in the page layout makes this throw or pick the wrong
		// table.
		Element table = div.child(0).child(2);
		Elements trs = table.getElementsByTag("tr");
		String author = "";
		String when = "";
		for (Element tr : trs) {
			// Header rows are recognised by the text "Who" anywhere in the row's markup and
			// produce no activity.
			boolean isHeader = tr.toString().contains("Who");
			if (isHeader)
				continue;
			
			IssueActivity activity = new IssueActivity();
			Elements tds = tr.getElementsByTag("td");
			author = tds.get(0).text();
			when = tds.get(4).text();
			String what = tds.get(1).text();
			String old = tds.get(2).text();
			String newv = tds.get(3).text();

			activity.setAuthor(author);
			
			// A timestamp that does not fit the pattern throws ParseException, which leaves the
			// rest of this page unread and propagates to the import.
			SimpleDateFormat sdf = DateUtils.getSimpleDateFormat(BugMetricsFromHtmlConsts.DATE_PATTERN_NOTMZ.getValue(), null);
			Date date = sdf.parse(when);
			
			what = removePossibleInvalidCharacters(what);
			old = removePossibleInvalidCharacters(old);
			newv = removePossibleInvalidCharacters(newv);
			
			activity.setDate(date);
			activity.setOldvalue(old);
			activity.setNewvalue(newv);
			activity.setWhat(what);
			
			issue.getActivities().add(activity);
		}
		
	}

	@Override
	protected void populateIssueContents(IssueContents issue, Document doc) throws ParseException {
		Element change_form = doc.getElementById("changeform");
		Element table = change_form.child(0).child(0).child(3);
		String bug_id = change_form.child(0).child(0).child(2).attr("value");
		
		Element divdesc = doc.getElementById("desc1");
		String fullDescription = divdesc.child(0).text();
		
		fullDescription = removePossibleInvalidCharacters(fullDescription);
		
		// For reporter and assignee only the text before the first whitespace is kept, e.g. "jdoe
		// (John Doe)" becomes "jdoe".
		String reporter = table.child(0).child(0).child(7).text().split("\\s")[0];
		String product = table.child(0).child(1).child(1).text();
		String op_sys = table.child(0).child(1).child(4).text();
		String component = table.child(0).child(2).child(1).text();
		String bug_status = table.child(0).child(3).child(1).text();
		String priority = table.child(0).child(3).child(4).text();
		String resolution = table.child(0).child(4).child(1).text();
		String target_milestone = table.child(0).child(5).child(3).text();
		String short_desc = table.child(0).child(8).child(1).text();
		String assigned_to = table.child(0).child(6).child(1).text().split("\\s")[0];
		
		// The creation date is the "Opened: " cell at the top of the issuezilla block with that
		// prefix removed. The pattern expects the seconds field to be the literal 00.
		String creationDate = doc.getElementById("issuezilla").child(0).child(2).child(0).child(0).child(1).text().replace("Opened: ", "");
		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("EEE MMM dd HH:mm:00 zzzzz yyyy", null);
		Date creation = sdf.parse(creationDate);
		
		
		issue.setAssigned_to(assigned_to);
		issue.setBug_id(bug_id);
		issue.setBug_status(bug_status);
		issue.setComponent(component);
		issue.setCreationDate(creation);
		issue.setOp_sys(op_sys);
		issue.setPriority(priority);
		issue.setProduct(product);
		issue.setResolution(resolution);
		issue.setShort_desc(short_desc);
		issue.setDescription(fullDescription);
		issue.setReporter(reporter);
		issue.setRelease(release);
		issue.setReleaseDate(releaseDate);
		
		issue.setTarget_milestone(target_milestone);
	}
	
	private String removePossibleInvalidCharacters(String text) {
		try {
			byte[] b = text.getBytes("UTF-8");
			for (int i = 0; i < b.length; i++) {
				if (b[i] == 0) {
					b[i] = 32;
				}
			}
			text = new String(b, "UTF-8");
		} catch(Exception e) {
			e.printStackTrace();
		}
		return text;				
	}

	@Override
	public void performSetup() throws Exception {
		directory = (String) parameters.get("directory");
		bugDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getSevereBugDao();
		abfDao = FactoryDAO.getFactoryDAO(DAOType.HIBERNATE).getAuthorBugFixDAO();
		release = (String) parameters.get("release");
		this.releaseDate = (Date) parameters.get("releaseDate");
	}

	@Override
	public void performImport() throws Exception {
		// The populateIssues parameter must be present; its value is unboxed here.
		boolean populateIssues = (Boolean) parameters.get("populateIssues");
		if (populateIssues) {

			File filesDirectory = new File(directory);
			List<File> files = FileUtils.listFilesFromDirectory(filesDirectory);

			List<IssueContents> issues = new ArrayList<IssueContents>();
			
			// populating issue contents and issue activities
			IssueContents issue = null;
			for (File file : files) {
				if (file.isDirectory()) {
					continue;
				}

				Document doc = null;
				doc = Jsoup.parse(file, "UTF-8");
				if (file.getName().contains("history")) {
					issue = new IssueContents();
					buildIssueActivities(issue, doc);
					issues.add(issue);
				} else {
					populateIssueContents(issue, doc);
				}
			}
			
			Transaction tx = bugDao.beginTransaction();
			int counter = 0;

			// fixed issues are also stored as a copy without release
			for (IssueContents i : issues) {
				IssueContents clone = null;
				// Only the resolution value FIXED triggers the extra copy, which is also marked as
				// inside prediction.
				if (i.getResolution() != null && i.getResolution().equals("FIXED")) {
					clone = i.cloneWithNullRelease();
					clone.setInsidePrediction(true);
				}
				
				// A failing persist or commit is logged, the transaction is rolled back and the
				// import stops with the error.
				try {
					counter++;
					bugDao.persist(i);
					if (clone != null)
						bugDao.persist(clone);
					// The counter is checked after the increment, so the first commit happens on
					// the 301st issue, then every 301 issues; clones ride in the same batch as
					// their source.
					if (counter > 300) {
						tx.commit();
						tx = bugDao.beginTransaction();
						counter = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					tx.rollback();
					throw e;
				}
			}
			// Commits the last partial batch.
			tx.commit();
		}
	}

	@Override
	public void validateParameter() throws Exception {
	}

	/**
	 * Groups, per author, the most recent FIXED activity of each issue stored without a release,
	 * then persists one AuthorBugFixes per author in a single transaction. Issues with no FIXED
	 * activity are skipped.
	 */
	private void calculateNumberOfFixesPerAuhor() {
		// group activities per author
		List<IssueContents> issueContents = bugDao.loadNullReleasesIssueContents();
		Map<String, List<IssueActivity>> authorFixes = new HashMap<String, List<IssueActivity>>();
		
		for (IssueContents issue : issueContents) {
			IssueActivity fixed = getLastFixedActivity(issue);
			if (fixed == null)
				continue;
			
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
				
		List<AuthorBugFixes> abfs = new ArrayList<AuthorBugFixes>();
		for (Map.Entry<String, List<IssueActivity>> entry : authorFixes.entrySet()) {
			String author = entry.getKey();
			List<IssueActivity> fixActivities = entry.getValue();
			AuthorBugFixes abf = new AuthorBugFixes();
			abf.setAuthor(author);
			abf.setFixActivities(fixActivities);
			abfs.add(abf);
		}
		Transaction tx = this.abfDao.beginTransaction();
		for (AuthorBugFixes abf : abfs) {
			this.abfDao.persist(abf);
		}
		tx.commit();
	}
	
	/**
	 * Re-reads each issue's detail page from the import directory as bug_id + ".html", takes the
	 * reporter from the second "edit_form" element with its first 23 characters dropped, then
	 * persists all issues in batches of 300. An issue whose page fails to parse is logged and
	 * keeps its previous reporter, but is still persisted.
	 */
	private void updateWithReporter(List<IssueContents> issues) {
		for (IssueContents issue : issues) {
			String bug_id = issue.getBug_id();
			File html = new File(directory + bug_id + ".html");
			try {
				Document doc = Jsoup.parse(html, "UTF-8");
				Elements tables = doc.getElementsByClass("edit_form");
				Element bugInformation = tables.get(1);
				Element bugInfo2 = bugInformation.child(0).child(0).child(2).child(0).child(0);
				String reporter = bugInfo2.child(0).child(1).text().substring(23);
				issue.setReporter(reporter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		Transaction tx = bugDao.beginTransaction();
		int counter = 0;
		for (IssueContents issue : issues) {
			bugDao.persist(issue);
				if (++counter == 300) {
					tx.commit();
					tx = bugDao.beginTransaction();
					counter = 0;
				}			
		}
		tx.commit();

	}

	// return the latest activity whose new value is FIXED
	private IssueActivity getLastFixedActivity(IssueContents issue) {
		IssueActivity lastFixed = null;
		for (IssueActivity activity : issue.getActivities()) {
			// Strict comparison keeps the earlier of two FIXED activities with equal dates; e.g.
			// two fixes at the same minute leave the first one seen.
			if (activity.getNewvalue().equals("FIXED")) {
				if (lastFixed == null) {
					lastFixed = activity;
				} else if (activity.getDate().compareTo(lastFixed.getDate()) > 0) {
					lastFixed = activity;
				}
			}
		}
		return lastFixed;
	}
}
