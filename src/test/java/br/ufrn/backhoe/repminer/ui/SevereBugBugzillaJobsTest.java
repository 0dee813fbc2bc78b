package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.stdout;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.persist;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.ufrn.backhoe.repminer.formatter.SevereBugBugzillaFormatter;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages;
import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.sql.Timestamp;

import org.junit.Before;
import org.junit.Test;

/**
 * J13: severe bugs of the classpath lists fetched over Bugzilla XML-RPC into IssueContents and
 * IssueActivity rows, and the report of the closed ones per developer.
 */
public class SevereBugBugzillaJobsTest {

	@Before
	public void setUp() throws Exception {
		IssuePages.startWebStandIn(IssuePages.resource("/bugzilla-standin.json"));
		// Without this, bugs stored by an earlier test would add to the row counts and report
		// totals asserted below.
		IssuePages.deleteIssues();
	}

	@Test
	public void importsTheListedTomcatBugsAndReportsTheClosedOnes() throws Exception {
		SevereBugBugzillaUI.main(new String[0]);

		// 55999 is not in the tracker: its search finds nothing
		assertEquals("[55001, P2, RESOLVED, FIXED, DEFECT, dev.alpha@apache.example]\n"
				+ "[55002, P4, CLOSED, WONTFIX, DEFECT, dev.bravo@apache.example]\n"
				+ "[55003, P1, NEW, , DEFECT, dev.alpha@apache.example]\n",
				rows("select bug_id, bug_severity, bug_status, resolution, issue_type, assigned_to from issuecontents order by bug_id"));
		// Each status change and each resolution change is its own activity row. A resolution set
		// for the first time has an empty old value, and rows that change together share one
		// timestamp.
		assertEquals("[55001, status, NEW, ASSIGNED, dev.alpha@apache.example, 2013-06-02 09:00:00.0]\n"
				+ "[55001, status, ASSIGNED, RESOLVED, dev.alpha@apache.example, 2013-06-05 17:30:00.0]\n"
				+ "[55001, resolution, , FIXED, dev.alpha@apache.example, 2013-06-05 17:30:00.0]\n"
				+ "[55002, status, NEW, CLOSED, dev.bravo@apache.example, 2013-07-01 12:00:00.0]\n"
				+ "[55002, resolution, , WONTFIX, dev.bravo@apache.example, 2013-07-01 12:00:00.0]\n",
				rows("select ic.bug_id, ia.what, ia.oldvalue, ia.newvalue, ia.author, ia.date from issueactivity ia "
						+ "join issuecontents ic on ia.issue_id = ic.id order by ic.bug_id, ia.id"));

		// All whitespace is stripped, so the contains checks do not depend on the formatter's
		// indentation or line breaks.
		String xml = stdout(() -> SevereBugBugzillaFormatter.main(new String[0])).replaceAll("\\s", "");

		// Only the closed bugs count: 55001 (RESOLVED) and 55002 (CLOSED) give 2, and the open
		// 55003 is left out. Of the two, only 55001, whose severity is P2, counts as a priority
		// bug, so the priority total is 1.
		assertTrue(xml, xml.contains("<project-total-bugs>2.0</project-total-bugs><project-total-prioritybugs>1.0</project-total-prioritybugs>"));
		// dev.alpha closed 55001: 1 of 1 own bugs is priority (100), 1 of the project's 2 bugs
		// (50), and 1 of its 1 priority bug (100).
		assertTrue(xml, xml.contains("<developer-name>dev.alpha@apache.example</developer-name>"
				+ "<prioritybugs-proportion>100.0</prioritybugs-proportion><team-bugs-proportion>50.0</team-bugs-proportion>"
				+ "<team-prioritybugs-proportion>100.0</team-prioritybugs-proportion><total-bugs>1.0</total-bugs><total-priority-bugs>1.0</total-priority-bugs>"));
		// dev.bravo closed 55002, which has severity P4: 0 priority bugs gives 0 and 0, and 1 of 2
		// bugs gives 50.
		assertTrue(xml, xml.contains("<developer-name>dev.bravo@apache.example</developer-name>"
				+ "<prioritybugs-proportion>0.0</prioritybugs-proportion><team-bugs-proportion>50.0</team-bugs-proportion>"
				+ "<team-prioritybugs-proportion>0.0</team-prioritybugs-proportion><total-bugs>1.0</total-bugs><total-priority-bugs>0.0</total-priority-bugs>"));
	}

	/**
	 * Builds a resolution-change activity with only author, value and date set. It has no old
	 * value, and it is linked to a bug only when added to that bug's activity list.
	 */
	private static IssueActivity resolution(String author, String value, String date) {
		IssueActivity activity = new IssueActivity();
		activity.setAuthor(author);
		activity.setWhat("resolution");
		activity.setNewvalue(value);
		activity.setDate(Timestamp.valueOf(date));
		return activity;
	}

	@Test
	public void theReportCreditsABugToItsLastResolverOnly() throws Exception {
		// Stored directly through persist, so this test reads no tracker data and the report sees
		// only this one bug.
		IssueContents reopened = new IssueContents();
		reopened.setBug_id("56001");
		reopened.setBug_severity("P1");
		reopened.setBug_status("RESOLVED");
		reopened.getActivities().add(resolution("dev.alpha", "FIXED", "2013-01-01 10:00:00"));
		// An empty new value clears the resolution, which undoes dev.alpha's fix before dev.bravo
		// fixes the bug again.
		reopened.getActivities().add(resolution("dev.alpha", "", "2013-01-02 10:00:00"));
		reopened.getActivities().add(resolution("dev.bravo", "FIXED", "2013-01-03 10:00:00"));
		persist(reopened);

		String xml = stdout(() -> SevereBugBugzillaFormatter.main(new String[0])).replaceAll("\\s", "");

		assertTrue(xml, xml.contains("<developer-name>dev.bravo</developer-name>"));
		assertFalse(xml, xml.contains("dev.alpha"));
		// The single bug, with severity P1, counts once, for dev.bravo, and counts as a priority
		// bug.
		assertTrue(xml, xml.contains("<project-total-bugs>1.0</project-total-bugs><project-total-prioritybugs>1.0</project-total-prioritybugs>"));
	}

	@Test
	public void theLaunchersOfRepositoriesPropertiesLogInAndImportTheSameList() throws Exception {
		// The three launchers run one after another on the same data.
		SevereBugBugzillaUILenya.main(new String[0]);
		SevereBugBugzillaUITaglibs.main(new String[0]);
		SevereBugBugzillaUIRegexp.main(new String[0]);

		// Each bug appears three times, so every launcher run adds its own rows and does not reuse
		// those already stored.
		assertEquals("[55001, 3]\n[55002, 3]\n[55003, 3]\n", rows("select bug_id, count(*) from issuecontents group by bug_id order by bug_id"));
	}

	@Test
	public void importsTheJMeterListWithSeverityAndPriority() throws Exception {
		// Unlike the classpath lists, this import also stores the priority next to the severity.
		SevereBugBugzillaUIJMeter.main(new String[0]);

		// 54999 is not in the tracker: Bug.get fails for it and it is skipped
		assertEquals("[54001, blocker, P1, RESOLVED, FIXED, 2]\n[54002, enhancement, P3, NEW, , 0]\n",
				rows("select ic.bug_id, ic.bug_severity, ic.priority, ic.bug_status, ic.resolution, count(ia.id) from issuecontents ic "
						+ "left join issueactivity ia on ia.issue_id = ic.id group by ic.id order by ic.bug_id"));
	}
}
