package br.ufrn.backhoe.repminer.ui;

import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * J14: the bugs of the classpath bugs.csv fetched with Bug.get, stored, and counted per day of
 * creation from 2008-01-01 on.
 */
public class BugsPerDayUITest {

	@Test
	public void countsTheBugsOpenedOnEachDay() throws Exception {
		IssuePages.startWebStandIn(IssuePages.resource("/bugzilla-standin.json"));
		IssuePages.deleteIssues();
		File out = new File("C:\\Users\\analyst\\day-bugs.csv");
		out.delete();

		BugsPerDayUI.main(new String[0]);

		// 799999 is not in the tracker: Bug.get fails for it and it is skipped
		assertEquals("[700001, Firefox, General, P2, major, Client Software, [crash]]\n"
				+ "[700002, Firefox, Tabbed Browser, P3, normal, Client Software, ]\n[700003, Core, Networking, --, minor, Components, ]\n",
				IssuePages.rows("select bug_id, product, component, priority, bug_severity, issue_type, whiteboard from issuecontents order by bug_id"));

		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("Date,Bugs", lines.get(0));
		Map<String, String> counts = new HashMap<String, String>();
		for (String line : lines.subList(1, lines.size())) {
			counts.put(line.substring(0, 10), line.split(",")[1]);
		}
		// every day from the start up to today
		assertEquals(ChronoUnit.DAYS.between(LocalDate.of(2008, 1, 1), LocalDate.now()) + 1, counts.size());
		assertEquals("0", counts.get("2008-01-01"));
		assertEquals("2", counts.get("2008-01-02"));
		assertEquals("0", counts.get("2008-01-03"));
		assertEquals("1", counts.get("2008-01-05"));
	}
}
