package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.sql;
import static br.ufrn.backhoe.Database.stdout;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages.rows;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Test;

/**
 * J23: the ArgoUML defects of IssueZilla (the web stand-in's "issuezilla" issues of
 * issue-trackers.json), listed per subcomponent and stored with their activities.
 */
public class ArgoUMLSevereBugUITest {

	/**
	 * Runs before each test, so rows from one test never reach the other's counts.
	 */
	@Before
	public void emptyIssues() throws Exception {
		IssuePages.startWebStandIn();
		IssuePages.deleteIssues();
	}

	@Test
	public void defectsOfTheArgoUMLSubcomponentsWithTheirActivities() throws Exception {
		// stdout captures everything the job prints; the assertion below keeps only the "Bug de"
		// lines.
		String out = stdout(() -> ArgoUMLSevereBugUI.main(new String[0]));

		// 3003 is an enhancement and 3004 is in no ArgoUML subcomponent
		assertEquals("Bug de [id]: 3005\nBug de [id]: 3001\nBug de [id]: 3002\n", out.replaceAll("(?m)^(?!Bug de).*\n", ""));
		// the latest FIXED, WONTFIX or INVALID change names the assignee and the last update
		assertEquals("[3001, P1, jdoe, RESOLVED, FIXED, DEFECT, Edges vanish on reload, 2004-06-01 09:00:00.0, 2004-06-12 16:30:00.0]\n"
				+ "[3002, P3, jdoe, NEW, , DEFECT, EUML model misses stereotypes, 2004-07-01 12:00:00.0, null]\n"
				+ "[3005, P2, acoder, CLOSED, INVALID, DEFECT, Installer fails on a read-only disk, 2004-08-01 07:45:00.0, 2004-08-02 18:00:00.0]\n",
				rows("select bug_id, bug_severity, assigned_to, bug_status, resolution, issue_type, short_desc, creationdate, "
						+ "lastupdatedate from issuecontents where bug_id like '300_' order by bug_id"));
		// Ordering by issue, date and then what puts 3005's two changes, which share one
		// timestamp, in name order.
		assertEquals("[3001, acoder, issue_status, STARTED, 2004-06-02 10:00:00.0]\n[3001, acoder, resolution, FIXED, 2004-06-03 11:00:00.0]\n"
				+ "[3001, btester, resolution, , 2004-06-10 08:00:00.0]\n[3001, jdoe, resolution, FIXED, 2004-06-12 16:30:00.0]\n"
				+ "[3002, btester, priority, P3, 2004-07-02 09:15:00.0]\n"
				+ "[3005, acoder, issue_status, CLOSED, 2004-08-02 18:00:00.0]\n[3005, acoder, resolution, INVALID, 2004-08-02 18:00:00.0]\n",
				rows("select i.bug_id, a.author, a.what, a.newvalue, a.date from issueactivity a join issuecontents i on a.issue_id = i.id "
						+ "where i.bug_id like '300_' order by i.bug_id, a.date, a.what"));
	}

	@Test
	public void manyDefectsAreFetchedInBatchesOfShortUrlsAndNoneIsLost() throws Exception {
		File data = new File("issuezilla-many.json");
		StringBuilder json = new StringBuilder("{\"issuezilla\": [");
		for (int id = 4001; id <= 4030; id++) {
			// A comma goes before every object but the first, giving a valid JSON array of defects
			// 4001 to 4030.
			json.append(id == 4001 ? "" : ",").append("{\"id\": ").append(id).append(", \"component\": \"GUI\", \"type\": \"DEFECT\", ")
					.append("\"status\": \"NEW\", \"priority\": \"P3\", \"summary\": \"Defect ").append(id)
					.append("\", \"creation_time\": \"2005-01-01 10:00:00\"}");
		}
		FileWriter writer = new FileWriter(data);
		writer.write(json.append("]}").toString());
		writer.close();
		IssuePages.startWebStandIn(data);

		String out = stdout(() -> ArgoUMLSevereBugUI.main(new String[0]));

		// Two "fetching a" lines mean the thirty ids were requested in two batches.
		assertEquals(2, out.split("fetching a").length - 1);
		// The count of 30 and the range 4001 to 4030 together show that every generated defect was
		// stored.
		assertEquals("[30, 4001, 4030]\n", rows("select count(*), min(bug_id), max(bug_id) from issuecontents where bug_id like '40__'"));
	}
}
