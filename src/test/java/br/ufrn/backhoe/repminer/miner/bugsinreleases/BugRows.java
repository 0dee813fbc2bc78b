/*
 * Shared database fixture and helpers for the bug analysis tests. For subclasses, insertRows runs
 * before each test: it empties every table in TABLES and stores four releases, six issues with
 * their activities, and comment rows. It keeps three of the issues in a, b and c so the test can
 * change them. Tests that do not extend it use the static helpers alone: at parses dates, release,
 * issue and act build entities, persist stores them through the shared Hibernate session, and rows
 * and read turn query results and files into comparable text.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;

import br.ufrn.backhoe.persistence.SingletonSession;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.Release;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.Arrays;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.junit.Before;

/**
 * The rows the analyses over the bug database read: four releases 3.0 (Jan 1st 2010), 3.0.1
 * (Apr 1st), 3.1 (Jul 1st) and 3.2 (Oct 1st); bugs 101 to 103 inside the prediction, with
 * release delays 1, 0 and 2, 101 with priority, assignment and severity changes, 102 fixed,
 * reopened and fixed again; 104 released but outside the prediction; 201 (open, P1) and 202
 * (closed) with no release; comments of 101 and 102.
 */
public abstract class BugRows {

	/**
	 * The issues 101, 102 and 103 as insertRows builds and stores them, assigned anew before each
	 * test.
	 */
	protected IssueContents a, b, c;

	/**
	 * Emptied in this order, with the link tables ahead of issueactivity, issuecontents and
	 * release.
	 */
	static final String[] TABLES = { "issuecontents_mercurialcommit", "mercurialcommit_files", "mercurialcommit",
			"issuecontents_comments", "issuecontents_affectedversions", "issuecontents_revisions", "release_postreleasebugs",
			"release_prenoticedbugs", "release_eventuallyfixedbugs", "release_prenoticedeventuallyfixedbugs",
			"authorbugfixes_issueactivity", "issueactivity", "issuecontents", "release", "bugcomments", "bugcomments2",
			"wordoccurrence" };

	static Timestamp at(String date) {
		// Takes a date alone or a date with hours and minutes: 2010-01-01 becomes 2010-01-01
		// 00:00:00, and 2010-02-01 10:00 becomes 2010-02-01 10:00:00. Any other form, such as one
		// with seconds, makes Timestamp.valueOf throw.
		return Timestamp.valueOf(date.length() == 10 ? date + " 00:00:00" : date + ":00");
	}

	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
	}

	/**
	 * @return the rows of the query, one a line, each as Arrays.toString gives it
	 */
	static String rows(String sql) {
		StringBuilder sb = new StringBuilder();
		// A row that is not an array, as a single-column result may be, is printed with
		// String.valueOf, so a null prints as null.
		for (Object row : query(sql)) {
			sb.append(row instanceof Object[] ? Arrays.toString((Object[]) row) : String.valueOf(row)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Stores new rows, or the changes of rows stored before.
	 */
	public static void persist(Object... rows) {
		// All rows go into one transaction that is committed after the last saveOrUpdate; the
		// session is not closed here.
		Session session = SingletonSession.getSession("hibernate.cfg.xml");
		Transaction tx = session.beginTransaction();
		for (Object row : rows) {
			session.saveOrUpdate(row);
		}
		tx.commit();
	}

	static Release release(String version, String date) {
		Release release = new Release();
		release.setProject("argouml");
		release.setVersion(version);
		release.setReleaseDate(at(date));
		return release;
	}

	static IssueContents issue(String bugId, String release, String releaseDate, boolean inside, String created,
			String severity, String priority, String status, String description) {
		IssueContents issue = new IssueContents();
		issue.setBug_id(bugId);
		issue.setRelease(release);
		// A null release date is allowed for issues with no release, but created goes through at
		// and must not be null.
		issue.setReleaseDate(releaseDate == null ? null : at(releaseDate));
		issue.setInsidePrediction(inside);
		issue.setCreationDate(at(created));
		issue.setBug_severity(severity);
		issue.setPriority(priority);
		issue.setBug_status(status);
		issue.setDescription(description);
		issue.setReporter("ann");
		return issue;
	}

	static IssueContents act(IssueContents issue, String date, String what, String oldvalue, String newvalue) {
		IssueActivity activity = new IssueActivity();
		activity.setDate(at(date));
		activity.setWhat(what);
		activity.setOldvalue(oldvalue);
		activity.setNewvalue(newvalue);
		// Returns the issue rather than the activity, so calls chain and callers reach the new
		// activity by its index in getActivities.
		issue.getActivities().add(activity);
		return issue;
	}

	static void comment(String table, String bugId, String text, String date) {
		// The four values fill the table's columns in order: bug id, text, date and author, with
		// the author fixed.
		sql("insert into " + table + " values (:param1, :param2, :param3, :param4)", bugId, text, at(date), "ann");
	}

	@Before
	public void insertRows() {
		for (String table : TABLES) {
			sql("delete from " + table);
		}
		// The release rows are stored apart from the issues, which name their release only by its
		// version string.
		persist(release("3.0", "2010-01-01"), release("3.0.1", "2010-04-01"), release("3.1", "2010-07-01"),
				release("3.2", "2010-10-01"));
		a = issue("101", "3.1", "2010-07-01", true, "2010-02-01 10:00", "major", "P2", "VERIFIED",
				"Crash when saving. Save crash: { save(); }");
		act(a, "2010-02-05 10:00", "Priority", "P3", "P2");
		act(a, "2010-02-06 10:00", "Assignee", "nobody", "dev");
		act(a, "2010-02-10 10:00", "Severity", "normal", "major");
		act(a, "2010-03-01 10:00", "Resolution", "", "FIXED");
		act(a, "2010-03-05 10:00", "Status", "RESOLVED", "VERIFIED");
		b = issue("102", "3.1", "2010-07-01", true, "2010-05-10 09:00", "critical", "P1", "RESOLVED", "Wrong layout");
		act(b, "2010-05-20 09:00", "Resolution", "", "FIXED");
		act(b, "2010-05-25 09:00", "Status", "RESOLVED", "REOPENED");
		act(b, "2010-06-10 09:00", "Resolution", "", "FIXED");
		// Because act returns the issue, c and the next issues are built and given their single
		// activity in one expression.
		c = act(issue("103", "3.2", "2010-10-01", true, "2010-01-15 08:00", "normal", "P3", "RESOLVED", "Save fails"),
				"2010-05-01 08:00", "Resolution", "", "FIXED");
		IssueContents outside = act(issue("104", "3.2", "2010-10-01", false, "2010-08-01 08:00", "minor", "P4", "RESOLVED",
				"Other text"), "2010-08-05 08:00", "Resolution", "", "FIXED");
		IssueContents open = act(issue("201", null, null, false, "2010-03-10 12:00", "major", "P1", "NEW", "Still open"),
				"2010-03-10 12:00", "Status", "", "NEW");
		IssueContents closed = issue("202", null, null, false, "2010-02-20 12:00", "major", "P1", "RESOLVED", "Closed");
		act(closed, "2010-02-20 12:00", "Status", "", "NEW");
		act(closed, "2010-05-05 12:00", "Status", "NEW", "RESOLVED");
		act(closed, "2010-05-05 12:00", "Resolution", "", "FIXED");
		// the delays ReleaseDelayMiner gives them
		a.setReleaseDelay(1);
		b.setReleaseDelay(0);
		c.setReleaseDelay(2);
		persist(a, b, c, outside, open, closed);
		comment("bugcomments2", "101", "first", "2010-02-01 10:00");
		comment("bugcomments2", "101", "second", "2010-02-01 15:00");
		comment("bugcomments2", "101", "third", "2010-02-02 10:00");
		comment("bugcomments2", "101", "late", "2010-04-01 10:00");
		comment("bugcomments2", "102", "only", "2010-05-11 09:00");
		// bugcomments holds the same first comment of 101 twice, unlike bugcomments2.
		comment("bugcomments", "101", "first", "2010-02-01 10:00");
		comment("bugcomments", "101", "first", "2010-02-01 10:00");
		comment("bugcomments", "101", "late", "2010-04-01 10:00");
	}
}
