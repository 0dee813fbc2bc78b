/*
 * Checks the jobs that parse saved issue pages into the database. Before each test, the issue
 * tables are emptied. A test then clears its working-directory prefix and copies served pages into
 * place with lay or copyPage. Some tests also store issues the job updates or selects by. Each
 * runs the job's main and compares rows. ISSUES and activities() render the issue and activity
 * tables as text, so the expected strings show each stored copy of an issue side by side.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import static br.ufrn.backhoe.Database.sql;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.act;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.issue;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.persist;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.clear;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.copyPage;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.rows;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.ArgoUMLBugCommentsImporter;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.EclipseBugCommentsImporter;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.FirefoxBugCommentsImporter;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

/**
 * J26, J28 and the saved-page half of J27: bug pages of issue-pages laid where the importers
 * read them (as the J24 downloads save them), and the issue, activity, author and comment rows
 * they store.
 */
public class SavedBugPagesImportTest {

	/**
	 * Ordered by bug id and then release, with a null release sorting after a set one, so a copy
	 * without release follows its release copy.
	 */
	private static final String ISSUES = "select bug_id, release, insideprediction, bug_status, resolution, priority, bug_severity, "
			+ "product, component, op_sys, target_milestone, assigned_to, reporter, short_desc, creationdate, lastupdatedate "
			+ "from issuecontents order by bug_id, release";

	/** The activities of the issues, one issue a line: bug id, release, then author date what old new of each. */
	private static String activities() {
		// Each line reads: bug id, the release or - when null, a colon, then the activities joined
		// by commas in date and then name order. Each activity shows author, minute, name, old
		// value and new value, and an empty old value leaves two spaces, as in resolution  FIXED.
		// The lines are sorted by their own text.
		return rows("select i.bug_id || ' ' || coalesce(i.release, '-') || ':' || string_agg(' ' || a.author || ' ' || "
				+ "to_char(a.date, 'YYYY-MM-DD HH24:MI') || ' ' || a.what || ' ' || a.oldvalue || ' ' || a.newvalue, ',' "
				+ "order by a.date, a.what) from issueactivity a join issuecontents i on a.issue_id = i.id group by i.id order by 1");
	}

	@Before
	public void emptyIssues() {
		// Only the issue tables; the comment tests empty their comment table themselves.
		IssuePages.deleteIssues();
	}

	/** Lays the bug page and the activity page of each bug in the folder, as the downloads name them. */
	private static void lay(String host, String dir, String... bugs) throws Exception {
		// Each bug gets its page as id.html and its activity page as id-history.html; copyPage
		// makes the folders.
		for (String bug : bugs) {
			copyPage(host + "show_bug.cgi?id=" + bug, new File(dir, bug + ".html"));
			copyPage(host + "show_activity.cgi?id=" + bug, new File(dir, bug + "-history.html"));
		}
	}

	@Test
	public void argoUmlIssuesAndTheirActivitiesFromSavedPages() throws Exception {
		// Clears everything whose name starts with this prefix, which also covers the nondefects
		// folder laid next.
		clear("C:\\research-data\\prenoticed-bugs\\htmls\\argouml");
		lay("argouml.tigris.org/issues/", "C:\\research-data\\prenoticed-bugs\\htmls\\argouml\\nondefects\\", "2001", "2002", "2003");

		ArgoUMLMetricsFromHtml.main(new String[0]);

		// the fixed issue has a copy inside the prediction
		assertEquals("[2001, null, false, RESOLVED, FIXED, P2, null, argouml, Class Diagram, All, 0.18, acoder, jdoe, "
				+ "Class diagram loses edges on reload, 2004-03-02 13:20:00.0, null]\n"
				+ "[2001, null, true, RESOLVED, FIXED, P2, null, argouml, Class Diagram, All, 0.18, acoder, jdoe, "
				+ "Class diagram loses edges on reload, 2004-03-02 13:20:00.0, null]\n"
				+ "[2002, null, false, NEW, , P4, null, argouml, GUI, All, 0.20, jdoe, btester, Add a zoom slider, 2004-04-05 17:00:00.0, null]\n"
				+ "[2003, null, false, RESOLVED, WONTFIX, P3, null, argouml, Build, installation, setup - scripts and tools, All, 0.18, "
				+ "acoder, acoder, Update the build scripts, 2004-05-06 11:15:00.0, null]\n", rows(ISSUES));
		// Both copies of 2001 carry the same three activities, while 2002 and 2003 have one copy
		// each.
		String fixed = ": acoder 2004-03-03 11:00 issue_status NEW STARTED, acoder 2004-03-04 18:45 issue_status STARTED RESOLVED,"
				+ " acoder 2004-03-04 18:45 resolution  FIXED\n";
		assertEquals("2001 -" + fixed + "2001 -" + fixed + "2002 -: jdoe 2004-04-06 09:00 priority P3 P4\n"
				+ "2003 -: jdoe 2004-05-08 12:00 issue_status NEW RESOLVED, jdoe 2004-05-08 12:00 resolution  WONTFIX\n", activities());
		// distinct folds the two copies of 2001 into one description line.
		assertEquals("Edges between classes vanish after saving and reopening the project.\n",
				rows("select distinct description from issuecontents where bug_id = '2001'"));
	}

	@Test
	public void eclipseFixedBugsOfTheMozillaFolderWithTheFixesOfEachAuthor() throws Exception {
		clear("C:\\research-data\\prenoticed-bugs\\htmls\\mozilla");
		// The expected rows show this folder's name as the release of each issue read from its
		// pages.
		lay("bugs.eclipse.org/bugs/", "C:\\research-data\\prenoticed-bugs\\htmls\\mozilla", "45001", "45002", "45003");
		// An issue already stored without release, with its own fix activity at 10:00, which the
		// expected rows show kept and updated beside the new ones.
		IssueContents stored = issue("45002", null, null, false, "2003-11-05 14:02", "major", "P2", "RESOLVED", "Line numbers");
		act(stored, "2004-01-10 10:00", "Resolution", "", "FIXED").getActivities().get(0).setAuthor("acoder@example.org");
		persist(stored);

		EclipseMetricsFromHtml.main(new String[0]);

		// 45003 was not fixed; the reporter of the stored issue without release is read from its page
		assertEquals("[45001, mozilla, false, RESOLVED, FIXED, P3, normal, JDT, Core, Windows XP, 2.1.2, Ann Coder, Jane Doe, "
				+ "Code assist fails in anonymous classes, 2003-10-01 14:15:00.0, 2003-10-20 22:40:00.0]\n"
				+ "[45002, mozilla, false, VERIFIED, FIXED, P2, major, JDT, Debug, Linux, 2.1.3, Ann Coder, Bob Tester, "
				+ "Wrong line numbers in stack traces, 2003-11-05 19:02:00.0, 2004-01-12 16:30:00.0]\n"
				+ "[45002, null, false, RESOLVED, null, P2, major, null, null, null, null, null, Bob Tester, null, 2003-11-05 14:02:00.0, null]\n",
				rows(ISSUES));
		// The stored issue keeps its single activity, and the release copies get the ones read
		// from the history pages; only the stored 10:00 fix is counted below, not the 15:00 fix of
		// the release copy.
		assertEquals("45001 mozilla: acoder@example.org 2003-10-02 13:00 Assignee jdt-core-inbox@example.org acoder@example.org,"
				+ " acoder@example.org 2003-10-20 22:40 Resolution  FIXED, acoder@example.org 2003-10-20 22:40 Status NEW RESOLVED\n"
				+ "45002 -: acoder@example.org 2004-01-10 10:00 Resolution  FIXED\n"
				+ "45002 mozilla: acoder@example.org 2004-01-10 15:00 Resolution  FIXED, acoder@example.org 2004-01-10 15:00 Status NEW RESOLVED,"
				+ " btester@example.org 2004-01-12 16:30 Status RESOLVED VERIFIED\n", activities());
		// the fixes of each author, counted over the issues without release
		assertEquals("[acoder@example.org, 2004-01-10 10:00:00.0]\n", rows("select f.author, a.date from authorbugfixes f "
				+ "join authorbugfixes_issueactivity l on l.authorbugfixes_id = f.id join issueactivity a on a.id = l.fixactivities_id"));
	}

	@Test
	public void firefoxBugsOfEachReleaseFolder() throws Exception {
		// The folder ends with a backslash and lay adds a slash, so each release folder name
		// carries both; the part before the underscore, 17 or 18, is expected as the release.
		String dir = "C:\\sample-user\\prenoticed-bugs\\htmls\\firefox\\releases\\";
		clear(dir);
		lay("bugzilla.mozilla.org/", dir + "/17_2012-11-20", "800001", "800002");
		lay("bugzilla.mozilla.org/", dir + "/18_2013-01-08", "800003");

		FirefoxMetricsFromHtml.main(new String[0]);

		// each issue of a release, and its copy without release
		String b1 = ", false, RESOLVED, FIXED, P1, critical, Firefox, Tabbed Browser, Windows 7, Firefox 17, Dana Dev, Rita Reporter, "
				+ "Crash when closing the last tab, 2012-10-01 17:00:00.0, 2012-10-05 19:00:00.0]\n";
		String b2 = ", false, VERIFIED, FIXED, P2, normal, Firefox, Bookmarks, Mac OS X, Firefox 17, Dana Dev, Sam Sample, "
				+ "Bookmarks toolbar flickers, 2012-10-03 15:30:00.0, 2012-10-20 16:00:00.0]\n";
		String b3 = ", false, RESOLVED, FIXED, P3, minor, Firefox, Downloads Panel, Linux, Firefox 18, Dana Dev, Rita Reporter, "
				+ "Download panel shows wrong size, 2012-11-26 00:45:00.0, 2012-12-02 18:10:00.0]\n";
		// Each issue appears twice, once with its release and once without, with all other columns
		// equal.
		assertEquals("[800001, 17" + b1 + "[800001, null" + b1 + "[800002, 17" + b2 + "[800002, null" + b2 + "[800003, 18" + b3
				+ "[800003, null" + b3, rows(ISSUES));
		String a3 = ": dev@mozilla.example 2012-12-02 18:10 Resolution  FIXED, dev@mozilla.example 2012-12-02 18:10 Status NEW RESOLVED\n";
		// The lines of 800001 and 800002 are removed, leaving the two copies of 800003; the copy
		// without release comes first because - sorts before 1.
		assertEquals("800003 -" + a3 + "800003 18" + a3, activities().replaceAll("(?m)^80000[12].*\n", ""));
		// bug_id is compared as text; both issues below 800003 match, and distinct collapses their
		// two copies.
		assertEquals("[reporter@example.com, 2012-10-01 17:00:00.0]\n[sam@example.com, 2012-10-03 15:30:00.0]\n",
				rows("select distinct reporteralias, creationdate from issuecontents where bug_id < '800003' order by 1"));
	}

	@Test
	public void reporterAliasesOfTheReleasedBugsFromTheirSavedPages() throws Exception {
		clear("C:\\miner-data");
		// the miner names each page by joining the folder and the bug id
		for (String bug : new String[] { "45001", "45003" }) {
			copyPage("bugs.eclipse.org/bugs/show_bug.cgi?id=" + bug, new File("C:\\miner-data\\prenoticed-bugs\\htmls\\eclipse-general\\" + bug + ".html"));
		}
		// 45002 has no saved page and no release and is expected to keep a null alias, while
		// 45003, outside the prediction, still gets one.
		persist(issue("45001", "3.1", "2005-06-28", true, "2003-10-01 09:15", "normal", "P3", "RESOLVED", "Code assist"),
				issue("45003", "3.0", "2004-06-25", false, "2004-02-01 10:00", "minor", "P3", "RESOLVED", "Formatter"),
				issue("45002", null, null, false, "2003-11-05 14:02", "major", "P2", "RESOLVED", "Line numbers"));

		NameEmailBugzillaMatcherMiner3.main(new String[0]);

		assertEquals("[45001, 3.1, jdoe]\n[45002, null, null]\n[45003, 3.0, acoder]\n",
				rows("select bug_id, release, reporteralias from issuecontents order by bug_id"));
	}

	@Test
	public void argoUmlCommentsOfTheIssuesInsideThePrediction() throws Exception {
		sql("delete from bugcomments2");
		clear("C:\\workspace-data");
		lay("argouml.tigris.org/issues/", "C:\\workspace-data\\prenoticed-bugs\\htmls\\argouml\\nondefects", "2001", "2002", "2003");
		persist(issue("2001", "0.18", "2005-04-01", true, "2004-03-02 10:20", "P2", "P2", "RESOLVED", "Edges"),
				issue("2003", "0.18", "2005-04-01", true, "2004-05-06 08:15", "P3", "P3", "RESOLVED", "Scripts"),
				issue("2002", "0.18", "2005-04-01", false, "2004-04-05 14:00", "P4", "P4", "NEW", "Zoom"));

		// The expected rows put each description first, since its epoch date sorts before the real
		// comment dates, with a fixed author name.
		ArgoUMLBugCommentsImporter.main(new String[0]);

		// 2002 is outside the prediction; the description has no author nor date of its own
		assertEquals("[2001, Edges between classes vanish after saving and reopening the project., 1970-01-01 00:00:00.0, bug-reporter]\n"
				+ "[2001, I can reproduce it with two classes., 2004-03-03 14:00:00.0, acoder]\n"
				+ "[2001, Confirmed fixed in 0.17., 2004-03-05 12:30:00.0, jdoe]\n"
				+ "[2003, The scripts still call the old compiler., 1970-01-01 00:00:00.0, bug-reporter]\n"
				+ "[2003, Not worth it before the release., 2004-05-08 15:00:00.0, jdoe]\n", rows("select * from bugcomments2 order by bug_id, date"));
	}

	@Test
	public void eclipseCommentsOfEachReleaseFolder() throws Exception {
		sql("delete from bugcomments2");
		// Release folders 3.1 and 3.0 hold one bug each; no issues are stored first, and the
		// comments go to bugcomments2.
		String dir = "C:\\researcher-workspace\\prenoticed-bugs\\htmls\\eclipse-releases";
		clear(dir);
		lay("bugs.eclipse.org/bugs/", dir + "/3.1", "45001");
		lay("bugs.eclipse.org/bugs/", dir + "/3.0", "45003");

		EclipseBugCommentsImporter.main(new String[0]);

		// Here the description row carries the bug's creation time and reporter alias instead of
		// an epoch date, and it is still first by date.
		assertEquals("[45001, Code assist proposes nothing inside an anonymous class., 2003-10-01 14:15:00.0, jdoe]\n"
				+ "[45001, Fixed in HEAD., 2003-10-20 22:40:00.0, acoder]\n"
				+ "[45003, Trailing comments vanish when formatting., 2004-02-01 15:00:00.0, acoder]\n"
				+ "[45003, Works as designed., 2004-02-03 21:20:00.0, jdoe]\n", rows("select * from bugcomments2 order by bug_id, date"));
	}

	@Test
	public void firefoxCommentsOfEachReleaseFolder() throws Exception {
		// This job writes to bugcomments rather than bugcomments2, so only that table is emptied.
		sql("delete from bugcomments");
		String dir = "c:\\researcher-workspace\\prenoticed-bugs\\htmls\\firefox\\releases";
		clear(dir);
		lay("bugzilla.mozilla.org/", dir + "/17_2012-11-20", "800001", "800002");
		lay("bugzilla.mozilla.org/", dir + "/18_2013-01-08", "800003");

		FirefoxBugCommentsImporter.main(new String[0]);

		// Authors are e-mail addresses here, and each bug's first row is dated at its creation
		// time, for example 2012-10-01 17:00 for 800001.
		assertEquals("[800001, Firefox crashes when the last tab is closed., 2012-10-01 17:00:00.0, reporter@example.com]\n"
				+ "[800001, Landed the null check., 2012-10-05 19:00:00.0, dev@mozilla.example]\n"
				+ "[800002, The toolbar flickers while a page loads., 2012-10-03 15:30:00.0, sam@example.com]\n"
				+ "[800003, Sizes above 2 GB are negative., 2012-11-26 00:45:00.0, reporter@example.com]\n",
				rows("select * from bugcomments order by bug_id, date"));
	}
}
