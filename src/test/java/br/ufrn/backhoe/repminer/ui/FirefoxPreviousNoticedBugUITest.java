package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.sql;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.persist;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.Release;

import java.sql.Timestamp;

import org.junit.Test;

/**
 * J15: the stored Firefox bugs get their history, priority and severity from Bugzilla; the
 * launcher turns the release mining off.
 */
public class FirefoxPreviousNoticedBugUITest {

	// a stored bug that the tracker lacks (say, one another job stores meanwhile) makes the miner
	// wait ten minutes and ask again, without end
	@Test(timeout = 300000)
	public void fillsTheStoredBugsWithHistoryPriorityAndSeverityOnly() throws Exception {
		IssuePages.startWebStandIn(IssuePages.resource("/bugzilla-standin.json"));
		IssuePages.deleteIssues();
		sql("delete from release");
		for (String id : new String[] { "700001", "700002" }) {
			IssueContents issue = new IssueContents();
			issue.setBug_id(id);
			issue.setCreationDate(Timestamp.valueOf("2008-01-02 08:15:00"));
			persist(issue);
		}
		// a traditional release after which 700001 would count as eventually fixed, were the
		// release mining on
		Release release = new Release();
		release.setVersion("3.0");
		release.setReleaseDate(Timestamp.valueOf("2008-01-01 00:00:00"));
		persist(release);

		FirefoxPreviousNoticedBugUI.main(new String[0]);

		assertEquals("[700001, P2, major]\n[700002, P3, normal]\n",
				IssuePages.rows("select bug_id, priority, bug_severity from issuecontents order by bug_id"));
		assertEquals("[700001, status, RESOLVED, dev.delta@mozilla.example]\n[700001, resolution, FIXED, dev.delta@mozilla.example]\n"
				+ "[700002, priority, P3, triage@mozilla.example]\n", IssuePages.rows("select ic.bug_id, ia.what, ia.newvalue, ia.author "
						+ "from issueactivity ia join issuecontents ic on ia.issue_id = ic.id order by ic.bug_id, ia.id"));
		assertEquals("", IssuePages.rows("select * from release_eventuallyfixedbugs"));
	}
}
