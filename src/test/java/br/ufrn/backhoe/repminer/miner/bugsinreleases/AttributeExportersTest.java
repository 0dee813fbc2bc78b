/*
 * Runs the per-bug attribute exporters, one per test, over the bugs, releases and activities that
 * BugRows provides. Each test reads the written CSV or ARFF back and compares it whole. Three
 * tests first add bugs 105 and 106 through triagedBugs, and one attaches a Mercurial commit to bug
 * a; the rest use the inherited rows as they are. The expected numbers follow from those rows'
 * dates and activities.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import static br.ufrn.backhoe.Database.stdout;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.FirefoxPrintFileExtensions;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr.*;
import br.ufrn.backhoe.repminer.model.IssueContents;
import br.ufrn.backhoe.repminer.model.MercurialCommit;

import java.util.Arrays;

import org.junit.Test;

/**
 * J35: the per-bug attribute exporters, one job each, on the rows of {@link BugRows}.
 */
public class AttributeExportersTest extends BugRows {

	/**
	 * Output directories that several exporters share. Each ends with a backslash so that a file
	 * name can be appended.
	 */
	private static final String ARGO = "C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\";
	private static final String FIREFOX = "C:\\sample-user\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\";

	/**
	 * The three workload exporters must write this same CSV: bugs a, b and c with workloads 1, 3
	 * and 2, keyed by their generated ids.
	 */
	private String workload() {
		return "id,bug_id,workload\n" + a.getId() + ",101,1\n" + b.getId() + ",102,3\n" + c.getId() + ",103,2\n";
	}

	@Test
	public void initialAndFinalPriorityAndSeverity() throws Exception {
		BugSeverityAtFillingTimeImporter.main(new String[0]);
		assertEquals("issue_id,bug_id,initial_priority,initial_severity,final_priority,final_severity\n" + a.getId()
				+ ",101,P3,normal,P2,major\n" + b.getId() + ",102,P1,critical,P1,critical\n" + c.getId() + ",103,P3,normal,P3,normal\n",
				read("C:\\research-user\\prenoticed-bugs\\svn\\release-prediction-project\\eclipse\\csv\\final-initial-priorities-severities.csv"));
	}

	@Test
	public void wordsOfEachDescription() throws Exception {
		DescriptionSizeImporter.main(new String[0]);
		// Description word counts 8, 2 and 2 for bugs 101, 102 and 103.
		assertEquals("issue_id,bug_id,description_size\n" + a.getId() + ",101,8\n" + b.getId() + ",102,2\n" + c.getId() + ",103,2\n",
				read("C:\\research-user\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\descriptionsize.csv"));
	}

	@Test
	public void delaysFromTheLastFixToTheIntegration() throws Exception {
		FixedToIntegrationTimeImporter.main(new String[0]);
		// Rows come in ascending delay order (102, 101, 103), not bug order. Days are whole days
		// cut from the hours, so 495 hours gives 20 and 2918 gives 121.
		assertEquals("bug_id,delays_in_days,delays_in_hours,fix_time,release_delay,report_integration_time,verified_to_integration,release\n"
				+ "#102,20,495,31,0,51,null,3.1\n#101,121,2918,28,1,149,117,3.1\n#103,152,3664,106,1,258,null,3.2\n", read(ARGO + "delays.csv"));
	}

	@Test
	public void daysFromTheFixToTheReleaseItMissed() throws Exception {
		// Days are again truncated hours: 734 / 24 = 30.58 gives 30, and 1456 / 24 = 60.67 gives
		// 60.
		FixedToMissedReleaseImporter.main(new String[0]);
		// 102 was fixed after the last release before its own: it missed none and has no row
		assertEquals("bug_id,delays_in_days,delays_in_hours,time_to_fix,verification_to_integration,releasewindow,class\n"
				+ "#101,30,734,28,26,90,after-1\n#103,60,1456,106,null,91,after-2\n",
				read("C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\days-before-missed-release.csv"));
	}

	@Test
	public void timeFromReportToTheLastFix() throws Exception {
		PrioritySeverityAndTimeToFixImporter.main(new String[0]);
		// Hours are whole days times 24 here: 28 gives 672, 31 gives 744 and 106 gives 2544.
		assertEquals("bug_id,priority,severity,days_to_fix,hours_to_fix\n101,P2,major,28,672\n102,P1,critical,31,744\n103,P3,normal,106,2544\n",
				read("C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\priority-to-fixtime.csv"));
	}

	@Test
	public void workloadOfFirefox() throws Exception {
		WorkLoadImporter.main(new String[0]);
		assertEquals(workload(), read("C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\workload.csv"));
	}

	@Test
	public void workloadOfArgoUml() throws Exception {
		WorkLoadImporterArgo.main(new String[0]);
		assertEquals(workload(), read(ARGO + "workload.csv"));
	}

	@Test
	public void workloadOfEclipse() throws Exception {
		WorkLoadImporterEclipse.main(new String[0]);
		assertEquals(workload(), read("C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\eclipse\\csv\\workload.csv"));
	}

	@Test
	public void bugsOpenWhenEachBugWasReported() throws Exception {
		// Output is written as ARFF: one open_bugs value per bug.
		ArffAllDimensionsMiner.main(new String[0]);
		// only 201 is open on May 10th, when 102 was reported
		assertEquals("@relation release_time\nopen_bugs\n0\n1\n0\n", read(
				"C:\\research-user\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\discussion\\firefox2.arff"));
	}

	@Test
	public void daysToTheNextRelease() throws Exception {
		ReleasesIntervalsImporter.main(new String[0]);
		// Each row pairs a release with the next one and the days between them: 90, 91 and 92.
		assertEquals("from,to,days\n3.0,3.0.1,90\n3.0.1,3.1,91\n3.1,3.2,92\n",
				read("C:\\research-data\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\release-intervals-days.csv"));
	}

	@Test
	public void reportedFixedAndIntegratedBugsOfEachRelease() throws Exception {
		ReportedFixedIntegratedPerReleaseImporter.main(new String[0]);
		assertEquals("reportedBugs,fixedBugs,integratedBugs,release\n2,0,0,3.0.1\n0,1,2,3.1\n0,1,1,3.2\n",
				read(ARGO + "reported-fixed-integrated.csv"));
	}

	@Test
	public void p1BugsStillOpenThreeMonthsAfterEachRelease() throws Exception {
		BugsP1StillOpenedAfterReleases.main(new String[0]);
		String out = read("C:\\research-user\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\openbugs_p1_releases.csv");
		// final_date is three months after each release_date, printed in java.util.Date's toString
		// form in UTC, and each row counts the P1 bugs still open at that point.
		assertEquals("release,release_date,final_date,number_of_open_p1_bugs\n"
				+ "0-3.0,2010-01-01 00:00:00.0,Thu Apr 01 00:00:00 UTC 2010,0\n0-3.0.1,2010-04-01 00:00:00.0,Thu Jul 01 00:00:00 UTC 2010,1\n"
				+ "0-3.1,2010-07-01 00:00:00.0,Fri Oct 01 00:00:00 UTC 2010,1\n0-3.2,2010-10-01 00:00:00.0,Sat Jan 01 00:00:00 UTC 2011,1\n", out);
	}

	@Test
	public void priorityAndSeverityChangesBeforeAndAfterTheAssignment() throws Exception {
		PrioritySeverityTriaggingBeforeAfterAssignImporter.main(new String[0]);
		assertEquals("change_before,change_after,total\n1,1,2\n", read(
				"C:\\sample-user\\prenoticed-bugs\\svn\\release-prediction-project\\eclipse\\csv\\triagging-ps-before-after-counter.csv"));
	}

	@Test
	public void bugsPerNumberOfChangesAfterTheAssignment() throws Exception {
		PrioritySeverityTriaggingTrendsCounterImporter.main(new String[0]);
		assertEquals("factor,occurrence\n1,1\n", read(FIREFOX + "triagging-trend-counter.csv"));
	}

	@Test
	public void triageEventsInTimeOrder() throws Exception {
		PrioritySeverityTriaggingTrendsImporter.main(new String[0]);
		assertEquals("bugs,event,time\n#101,Priority,t01\n#101,Assignee,t02\n#101,Severity,t03\n", read(FIREFOX + "triagging-trend.csv"));
	}

	/**
	 * Two more bugs inside the prediction: 105 (delay 4), whose priority goes from P2 to P1 and
	 * back and whose severity drops from major to minor; 106 (no delay), whose priority drops from
	 * P3 to "--" and whose severity rises from normal to major, as 101's does.
	 */
	private static void triagedBugs() {
		// Each act call records one change from the old value to the new one. The values passed to
		// issue (minor, P2) are the ones 105 ends with after its activities.
		IssueContents d = issue("105", "3.2", "2010-10-01", true, "2010-03-01 10:00", "minor", "P2", "RESOLVED", "Slow");
		act(d, "2010-03-02 10:00", "Priority", "P2", "P1");
		act(d, "2010-03-03 10:00", "Priority", "P1", "P2");
		act(d, "2010-03-04 10:00", "Severity", "major", "minor");
		// The delay is set before persist, so it reaches the database with the bug; 106 gets none
		// and drops out of the delay classes.
		d.setReleaseDelay(4);
		IssueContents e = issue("106", "3.2", "2010-10-01", true, "2010-03-01 10:00", "major", "--", "NEW", "Odd");
		act(e, "2010-03-02 10:00", "Priority", "P3", "--");
		act(e, "2010-03-03 10:00", "Severity", "normal", "major");
		persist(d, e);
	}

	/**
	 * @return the lines of the file, those below the header in order
	 */
	private static String sortedRows(String file) throws Exception {
		// split drops the trailing empty string after the last newline, which is why the expected
		// texts below end without one.
		String[] lines = read(file).split("\n");
		// Sorting from index 1 keeps the header first and puts the data rows in bug id order.
		Arrays.sort(lines, 1, lines.length);
		return String.join("\n", lines);
	}

	@Test
	public void priorityAndSeverityTrendsOfEachBug() throws Exception {
		triagedBugs();
		PrioritySeverityTrendsImporter.main(new String[0]);
		String dir = "C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\";
		String header = "bug_id,t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,occurrence\n";
		// the last value repeats up to t10; the occurrence counts the bugs of the same trend
		assertEquals(header + "101,P3,P2,P2,P2,P2,P2,P2,P2,P2,P2,1\n105,P2,P1,P2,P2,P2,P2,P2,P2,P2,P2,1\n106,P3,--,--,--,--,--,--,--,--,--,1",
				sortedRows(dir + "priority-trends-occurrence.csv"));
		// The severity trend normal then major is shared by 101 and 106, so both rows carry
		// occurrence 2.
		assertEquals(header + "101,normal,major,major,major,major,major,major,major,major,major,2\n"
				+ "105,major,minor,minor,minor,minor,minor,minor,minor,minor,minor,1\n"
				+ "106,normal,major,major,major,major,major,major,major,major,major,2", sortedRows(dir + "severity-trends-occurrence.csv"));
	}

	@Test
	public void priorityAndSeverityUpAndDownCounts() throws Exception {
		triagedBugs();
		PrioritySeverityUpAndDownImporter.main(new String[0]);
		// priority: 101 rose from P3 to P2, 106 fell to "--", 105 ended where it began
		assertEquals("x,y\npriority++,1\npriority--,1\npriority=,1\ntotal=,3\n", read(FIREFOX + "priority-up-down.csv"));
		// Severity rose for 101 and 106 and fell for 105, so the counts are 2, 1 and 0, with 3
		// bugs in total.
		assertEquals("x,y\nseverity++,2\nseverity--,1\nseverity=,0\ntotal=,3\n", read(FIREFOX + "severity-up-down.csv"));
	}

	@Test
	public void priorityHeatMapOfTheDelayClasses() throws Exception {
		triagedBugs();
		// Rows run from P5 down to "--", and each bug adds one to the cell of its priority and
		// delay class.
		PrioritySeverityHeatMapCsvImporter.main(new String[0]);
		// 102 (P1) is next, 101 (P2) after-1, 103 (P3) after-2, 105 (P2) after-3-or-more; 106 has
		// no delay
		assertEquals("priority,next,after-1,after-2,after-3-or-more\nP5,0,0,0,0\nP4,0,0,0,0\nP3,0,0,1,0\nP2,0,1,0,1\n"
				+ "P1,1,0,0,0\n--,0,0,0,0\n",
				read("C:\\jdoe-workspace\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\priority.csv"));
	}

	@Test
	public void extensionsOfTheFilesOfThePredictedBugs() throws Exception {
		MercurialCommit commit = new MercurialCommit();
		// The expected output lists cpp, h and js once each: the two .cpp files give one entry,
		// README with no dot gives none, and run.test.js counts only the part after its last dot.
		commit.getFiles().addAll(Arrays.asList("layout/Frame.cpp", "layout/Frame.h", "dom/Node.cpp", "README", "build/gtest.d/run.test.js"));
		a.getMercurialCommits().add(commit);
		persist(a);
		// \R splits on any line break, so the check holds whatever line ending the job prints.
		String[] lines = stdout(() -> FirefoxPrintFileExtensions.main(new String[0])).trim().split("\\R");
		Arrays.sort(lines);
		assertEquals("[cpp, h, js]", Arrays.toString(lines));
	}
}
