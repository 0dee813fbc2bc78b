package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.deleteIssues;
import static br.ufrn.backhoe.Database.persist;
import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.WebHosts;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.Release;

import java.sql.Timestamp;
import java.util.Arrays;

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
		WebHosts.start("test-classes/bugzilla-standin.json");
		deleteIssues();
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

		assertEquals("[[700001, P2, major], [700002, P3, normal]]", Arrays.deepToString(
				query("select bug_id, priority, bug_severity from issuecontents order by bug_id").toArray()));
		assertEquals("[[700001, status, RESOLVED, dev.delta@mozilla.example], [700001, resolution, FIXED, dev.delta@mozilla.example], "
				+ "[700002, priority, P3, triage@mozilla.example]]", Arrays.deepToString(query(
						"select ic.bug_id, ia.what, ia.newvalue, ia.author from issueactivity ia join issuecontents ic on ia.issue_id = ic.id "
								+ "order by ic.bug_id, ia.id").toArray()));
		assertEquals(0, query("select * from release_eventuallyfixedbugs").size());
	}
}
