package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.act;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.issue;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.persist;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.read;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.clear;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.files;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.list;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.page;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.rows;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J24, J25 and the web half of J27: bug pages, CSV exports and reporter pages of the web
 * stand-in (issue-pages), saved under the names the jobs give them or matched to stored authors.
 */
public class BugPagesDownloadTest {

	/**
	 * Started once for the whole class with the default data file, so all tests here share the
	 * same served pages.
	 */
	@BeforeClass
	public static void startWebStandIn() throws Exception {
		IssuePages.startWebStandIn();
	}

	/** @return whether the saved page is the served one (as jsoup writes it back) */
	private static boolean saved(String file, String title) throws Exception {
		return read(file).contains("<title>" + title + "</title>");
	}

	@Test
	public void bugsOfEachReleaseListFromItsTextFile() throws Exception {
		String dir = "C:\\research-data\\prenoticed-bugs\\releases-not-used\\";
		clear(dir);
		// A line with a leading id, followed by a colon or a space, yields that bug; the expected
		// list shows that the line without an id yields nothing.
		write(new File(dir, "3.1.txt"), "45001: Code assist fails in anonymous classes\n45003 Formatter drops comments\nSee the notes\n");

		BugsFromTxtImporter.main(new String[0]);

		// Each bug gives two files, its page and its history; the history sorts first because '-'
		// comes before '.'.
		assertEquals(list("45001-history.html", "45001.html", "45003-history.html", "45003.html"), files(dir + "htmls\\3.1\\"));
		assertTrue(saved(dir + "htmls\\3.1\\45003.html", "Bug 45003 – Formatter drops comments"));
		assertTrue(saved(dir + "htmls\\3.1\\45003-history.html", "Changes made to bug 45003"));
	}

	@Test
	public void bugsOfTheJdtCoreBuildNotesOfEachRelease() throws Exception {
		String dir = "c:\\research-data\\prenoticed-bugs\\htmls\\eclipse-releases\\";
		clear(dir);

		BugsPerReleaseInHtmlMiner.main(new String[0]);

		// links without digits, repeated bugs, ids shorter than four digits and invalid bugs are left out
		assertEquals(list("2.1.2-2003-11-03\\45001-history.html", "2.1.2-2003-11-03\\45001.html", "2.1.2-2003-11-03\\45002-history.html",
				"2.1.2-2003-11-03\\45002.html", "3.0-2004-06-25\\45003-history.html", "3.0-2004-06-25\\45003.html"), files(dir));
		assertTrue(saved(dir + "2.1.2-2003-11-03\\45002.html", "Bug 45002 – Wrong line numbers in stack traces"));
	}

	@Test
	public void bugsOfTheReleaseListsOnTheClasspath() throws Exception {
		String dir = "c:\\research-data\\prenoticed-bugs\\htmls\\iteration3\\";
		clear(dir);

		BugsPerReleaseTxtMiner.main(new String[0]);

		List<String> expected = new ArrayList<String>();
		// Each row is a release folder followed by its bug ids. The loop below adds them in table
		// order, and files() sorts, so the table must stay sorted: for example 3.0-2004-06-25
		// comes before 3.0.1-2004-09-16 because '-' sorts before '.'.
		String[][] releases = { { "2.1.2-2003-11-03", "45001" }, { "2.1.3-2004-03-10", "45002" }, { "3.0-2004-06-25", "45001", "45003" },
				{ "3.0.1-2004-09-16", "45001" }, { "3.0.2-2005-03-11", "45002" }, { "3.1-2005-06-28", "45003" },
				{ "3.1.1-2005-09-29", "45001" }, { "3.1.2-2006-01-19", "45002" }, { "3.2-2006-06-30", "45003" },
				{ "3.2.1-2006-09-21", "45001" }, { "3.2.2-2007-02-12", "45003" } };
		for (String[] release : releases) {
			for (int i = 1; i < release.length; i++) {
				expected.add(release[0] + "\\" + release[i] + "-history.html");
				expected.add(release[0] + "\\" + release[i] + ".html");
			}
		}
		assertEquals(expected, files(dir));
		assertTrue(saved(dir + "3.1-2005-06-28\\45003-history.html", "Changes made to bug 45003"));
	}

	@Test
	public void theBugOfHtmlBugMinersOwnMain() throws Exception {
		String dir = "c:\\sample-user\\prenoticed-bugs\\htmls\\iteration2\\";
		clear(dir);

		HtmlBugMiner.main(new String[0]);

		// its one release has no version nor date
		assertEquals(list("null-null\\999999999999-history.html", "null-null\\999999999999.html"), files(dir));
	}

	@Test
	public void argoUmlIssuesOfTheDatasetCsvs() throws Exception {
		String csvs = "C:\\workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\dataset-argouml-";
		String dir = "C:\\workspace\\prenoticed-bugs\\htmls\\argouml\\nondefects\\";
		clear(dir);
		// The first id is written with a trailing space and the patches list has only a header;
		// the expected files show the id trimmed and nothing for the empty list.
		write(new File(csvs + "enhancements.csv"), "issue_id,class\n2001 ,next\n");
		write(new File(csvs + "features.csv"), "issue_id,class\n2002,after-1\n");
		write(new File(csvs + "patches.csv"), "issue_id,class\n");
		write(new File(csvs + "tasks.csv"), "issue_id,class\n2003,next\n");
		// an issue saved before is not fetched again
		write(new File(dir + "2003.html"), "saved before");

		ExtractBugsHtmlImport.main(new String[0]);

		// 2003 gets no history file either, and its earlier file is left as it was.
		assertEquals(list("2001-history.html", "2001.html", "2002-history.html", "2002.html", "2003.html"), files(dir));
		assertTrue(saved(dir + "2002.html", "Issue 2002 - Add a zoom slider"));
		assertEquals("saved before", read(dir + "2003.html"));
	}

	@Test
	public void firefoxBugsOfTwoReleaseCsvsFetchedLoggedIn() throws Exception {
		String dir = "C:\\workspace\\prenoticed-bugs\\htmls\\firefox\\releases";
		clear(dir);
		// Each list's name, without .csv, becomes the output folder; bug 800009 of the 16_ list is
		// expected to get no files at all.
		write(new File(dir, "17_2012-11-20.csv"), "bug_id,product\n800001,\"Firefox\"\n800002,\"Firefox\"\n");
		write(new File(dir, "18_2013-01-08.csv"), "bug_id,product\n800003,\"Firefox\"\n");
		write(new File(dir, "16_2012-10-09.csv"), "bug_id,product\n800009,\"Firefox\"\n");

		ExtractBugsHtmlLoginImport.main(new String[0]);

		// The output prefix lacks a trailing backslash, so each listed name begins with one.
		assertEquals(list("\\17_2012-11-20\\800001-history.html", "\\17_2012-11-20\\800001.html", "\\17_2012-11-20\\800002-history.html",
				"\\17_2012-11-20\\800002.html", "\\18_2013-01-08\\800003-history.html", "\\18_2013-01-08\\800003.html"), files(dir));
		// Unlike saved(), these compare the whole file with the served page.
		assertEquals(page("bugzilla.mozilla.org/show_bug.cgi?id=800003"), read(dir + "\\18_2013-01-08\\800003.html"));
		assertEquals(page("bugzilla.mozilla.org/show_activity.cgi?id=800001"), read(dir + "\\17_2012-11-20\\800001-history.html"));
		// the form logged the account in: the session cookie came back
		List<String> cookies = new ArrayList<String>();
		// Assumes the job installed a CookieManager as the default handler, and gathers the names
		// of the cookies it holds.
		for (HttpCookie cookie : ((CookieManager) CookieHandler.getDefault()).getCookieStore().getCookies()) {
			cookies.add(cookie.getName());
		}
		assertTrue(cookies.toString(), cookies.contains("Bugzilla_logincookie"));
	}

	@Test
	public void firefoxFixedBugsOfEachHalfYearAsCsv() throws Exception {
		String dir = "C:\\workspace\\prenoticed-bugs\\scripts\\csv\\firefox\\";
		clear(dir);

		ExtractCsvFromUrlImporter.main(new String[0]);

		List<String> expected = new ArrayList<String>();
		List<String> bugs = new ArrayList<String>();
		// Twenty-six exports, csv2 to csv27; the first data row of each gives its first bug id.
		for (int n = 2; n <= 27; n++) {
			expected.add("csv" + n + ".csv");
			String csv = read(dir + "csv" + n + ".csv");
			assertTrue(csv, csv.startsWith("\"Bug ID\",\"Product\",\"Component\",\"Status\",\"Resolution\",\"Summary\",\"Opened\"\n"));
			bugs.add(csv.split("\n")[1].split(",")[0]);
		}
		// Sorted because files() sorts by string, which puts csv10.csv before csv2.csv.
		expected.sort(null);
		assertEquals(expected, files(dir));
		// All ids have six digits, so string order matches numeric order; the loop needs the 26
		// first ids to be exactly 100001 to 100026, one per file.
		bugs.sort(null);
		for (int n = 1; n <= 26; n++) {
			assertEquals(String.valueOf(100000 + n), bugs.get(n - 1));
		}
	}

	@Test
	public void authorNamesFromTheFirstBugTheyReported() throws Exception {
		IssuePages.deleteIssues();
		// Each act call appends one activity, and its author is set through that activity's index
		// in the list.
		IssueContents issue = issue("45001", "3.1", "2005-06-28", true, "2003-10-01 09:15", "normal", "P3", "RESOLVED", "Code assist");
		act(issue, "2003-10-02 08:00", "Assignee", "", "acoder@example.org").getActivities().get(0).setAuthor("acoder@example.org");
		act(issue, "2003-10-03 08:00", "CC", "", "jdoe@example.org").getActivities().get(1).setAuthor("jdoe@example.org");
		act(issue, "2003-10-04 08:00", "Status", "NEW", "ASSIGNED").getActivities().get(2).setAuthor("build@example.org");
		persist(issue);

		NameEmailBugzillaMatcherMiner.main(new String[0]);

		// acoder's first listed report is 45003; build@example.org reported none
		assertEquals("[acoder@example.org, Ann Coder]\n[jdoe@example.org, Jane Doe]\n[build@example.org, null]\n",
				rows("select author, authorname from issueactivity order by date"));
	}
}
