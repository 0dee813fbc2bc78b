/*
 * Runs the SZZ result jobs through their main methods on the Qpid rows that SzzRows inserts before
 * each test. It then compares the CSV files they write in the working directory, or the database
 * rows they change, with expected text. Each test first deletes the files it reads, so jobs that
 * append start on empty files. Some tests rely on an earlier call in the same test.
 * UpdateMissedBugs runs before FutureBugsMinerOnlyWrong, and SzzResultBranchExporter with a third
 * argument of true stores bug rows before BugBicodesMiner runs.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.miner.repminer.szz.BugBicodesMiner;
import br.ufrn.backhoe.miner.repminer.szz.BugVersionsMiner;
import br.ufrn.backhoe.repminer.miner.zombiebugs.BugWithGapInAffectedVersion;

import org.junit.Test;

/**
 * J46 to J51 on the rows of {@link SzzRows}; the jobs write into the working directory.
 */
public class SzzResultJobsTest extends SzzRows {

	/**
	 * Sorting by content makes the result independent of the order in which the jobs update rows,
	 * so both runs in codesDatedAfterTheIssueAreMarkedMissed can share one expected string.
	 */
	private static final String MISSED = "select content from bugintroducingcode where missed and project = 'Qpid' order by content";

	@Test
	public void missedIssuesAreThoseWhoseCodesAllFollowTheFix() throws Exception {
		delete("RQ1_szz_result_missedbugs_Qpid.csv", "RQ1_szz_result_missedbugs_Qpid_.csv");
		SzzMissedBugs.main(new String[] { "", "Qpid" });
		// QPID-4 has no code, and stays in the ratio's four issues
		assertEquals("project,issuecode,class,ratio\nQpid,QPID-1,not_missed,0.00\nQpid,QPID-2,not_missed,0.00\n"
				+ "Qpid,QPID-3,missed,0.25\n", read("RQ1_szz_result_missedbugs_Qpid.csv"));
		// The second file holds one line per project with the share of missed issues: one missed
		// issue (QPID-3) out of four gives 0.25.
		assertEquals("Qpid,0.25\n", read("RQ1_szz_result_missedbugs_Qpid_.csv"));
	}

	@Test
	public void szzDatesAgainstTheAffectedVersionAndTheFix() throws Exception {
		delete("rq1.csv");
		SimpleSzzResultExporter.main(new String[] { "", "Qpid" });
		// before the fix: b and c after the affected version, a before it
		assertEquals("Qpid,2,1\n", read("rq1.csv"));

		// The arguments are the project and the thresholds; each threshold, in the order given,
		// adds one row under the header.
		SzzResultExporter.main(new String[] { "Qpid", "0.5", "1.0" });
		// QPID-1 has one of its two dates after 0.20
		assertEquals("project, issues, truecases, threshold\nQpid,3,3,0.5\nQpid,3,2,1.0\n", read("rq1_Qpid.csv"));

		// The expected text holds none of the previous job's rows, so this job replaces
		// rq1_Qpid.csv rather than appending to it.
		SzzMissAndRightResultExporter.main(new String[] { "Qpid" });
		assertEquals("Qpid\n0.5\n0.0\n0.0\n", read("rq1_Qpid.csv"));
	}

	@Test
	public void branchMergeOrPropertyOverTheCodesBeforeTheFix() throws Exception {
		delete("RQ1_branch_or_merge_or_propertyQpid.csv");
		// Both modes write to the same file, each with its own header, so it is deleted only once,
		// before the first run.
		BranchOrMergeOrProperty.main(new String[] { "", "entirely", "Qpid" });
		BranchOrMergeOrProperty.main(new String[] { "", "atleastone", "Qpid" });
		// QPID-1 (a and b) and QPID-2 (c) count; entirely both are wrong, at least one only QPID-2
		assertEquals("project,issuecode,class,quantity\nQpid,1.00\nproject,issuecode,class,quantity\nQpid,0.50\n",
				read("RQ1_branch_or_merge_or_propertyQpid.csv"));
	}

	@Test
	public void branchClassesOfTheIssuesAndTheirStoredBugs() throws Exception {
		delete("RQ2_szz_result_branch_Qpid.csv", "RQ2_szz_result_branch_Qpid_.csv", "RQ2_szz_result_branch_atleastoneQpid.csv",
				"RQ2_szz_result_branch_atleastoneQpid_.csv");
		// The third argument true makes the exporter store a bug row per issue, linked to its
		// codes through bug_bicodes; the query below checks those rows.
		SzzResultBranchExporter.main(new String[] { "", "Qpid", "true" });
		assertEquals("project,issuecode,class,quantity\nQpid,QPID-1,right,1\nQpid,QPID-2,right,1\nQpid,QPID-3,branch,1\n",
				read("RQ2_szz_result_branch_Qpid.csv"));
		// One branch issue out of three gives 0.33.
		assertEquals("Qpid,0.33\n", read("RQ2_szz_result_branch_Qpid_.csv"));
		assertEquals("[QPID-1, right, int a;]\n[QPID-1, right, q.poll();]\n[QPID-2, right, c.close();]\n"
				+ "[QPID-2, right, q.peek();]\n[QPID-3, branch, s.end();]\n",
				rows("select b.code, b.clazz, bic.content from bug b join bug_bicodes bb on bb.bug_id = b.id "
						+ "join bugintroducingcode bic on bic.id = bb.bicodes_id order by 1, 3"));

		SzzResultBranchAtLeastOneExporter.main(new String[] { "", "Qpid" });
		assertEquals("project,issuecode,class,quantity\nQpid,QPID-1,branch,1\nQpid,QPID-2,branch,1\nQpid,QPID-3,branch,1\n",
				read("RQ2_szz_result_branch_atleastoneQpid.csv"));
		assertEquals("Qpid,1.00\n", read("RQ2_szz_result_branch_atleastoneQpid_.csv"));
		// without the third argument no bug is stored
		assertEquals("3\n", rows("select count(*) from bug"));
	}

	@Test
	public void codesDatedAfterTheIssueAreMarkedMissed() throws Exception {
		UpdateMissedBugs.main(new String[] { "Qpid" });
		assertEquals("c.close();\ns.end();\n", rows(MISSED));

		// Clearing every flag means the next assertion sees only the flags that
		// SzzResultBranchClassExporter sets itself.
		sql("update bugintroducingcode set missed = false");
		SzzResultBranchClassExporter.main(new String[] { "Qpid" });
		assertEquals("c.close();\ns.end();\n", rows(MISSED));
	}

	@Test
	public void futureBugsAndDistancesOfTheBugIntroducingRevisions() throws Exception {
		delete("RQ2_futurebugs_wrongbugs.csv", "rq2_wrongright_Qpid.csv", "commits_timedistance.csv", "rq2_4_Qpid.csv");
		// The missed flags are set first; the expected row names only r520, the revision of the
		// missed codes c and e.
		UpdateMissedBugs.main(new String[] { "Qpid" });
		FutureBugsMinerOnlyWrong.main(new String[] { "", "Qpid" });
		// r520 of the missed codes introduced QPID-2 (Feb 1st) and QPID-3 (May 20th)
		assertEquals("project,commit,numberofbugs,days\nQpid,520,2,108\n", read("RQ2_futurebugs_wrongbugs.csv"));

		// 75 is the span from r400 (Nov 1st) to r450 (Jan 15th), 137 the span from r450 to r520
		// (Jun 1st), and 22 the span from QPID-1's creation (Jan 10th) to QPID-2's (Feb 1st).
		WrongRevisionsVsRightRevisionsMiner.main(new String[] { "", "Qpid" });
		assertEquals("project,revision,class,number_of_bugchange,bugchangesdistance,number_of_futurebugs,futurebugsdistance,bugcode\n"
				+ "Qpid,400,right,2,75,1,0,QPID-1\nQpid,450,wrong,2,75,2,22,QPID-1\nQpid,450,wrong,2,137,2,22,QPID-2\n",
				read("rq2_wrongright_Qpid.csv"));

		SzzResultBranchExporter.main(new String[] { "", "Qpid", "true" });
		// BugBicodesMiner writes its rows in no given order, so the lines are compared sorted,
		// which puts the header last.
		BugBicodesMiner.main(new String[] { "", "Qpid" });
		assertEquals("Qpid,QPID-1,2,75\nQpid,QPID-2,2,137\nQpid,QPID-3,1,0\nproject,bug,bug_introducing_commits,days",
				sortedLines("commits_timedistance.csv"));

		// QPID-2 spans 0.18 (Jun 1st 2012) to 0.22 (Apr 2nd 2013), 305 days; QPID-3 spans 0.18 to
		// 0.24 (Aug 1st 2013), 426 days.
		BugVersionsMiner.main(new String[] { "", "Qpid" });
		assertEquals("project,bug,number_releases,releases_time_distance\nQpid,QPID-1,1,0\nQpid,QPID-2,2,305\nQpid,QPID-3,3,426\n",
				read("rq2_4_Qpid.csv"));
	}

	@Test
	public void cumulativeCurvesOfTheRevisionsWithFutureBugs() throws Exception {
		delete("cumulative_curve.csv", "cumulative_curve_complete.csv");
		// Each revision is one third of the three revisions; percent follows the new future bugs:
		// two of three, then one of three.
		MultipleFutureBugsCumulativeCurve.main(new String[] { "" });
		// r520 brings QPID-2 and QPID-3 first, then r450 only QPID-1 new; r400 has one bug
		assertEquals("revision,revisionpercent,futurebugs,percent\n520,0.333333333333,2,0.666666666667\n"
				+ "450,0.333333333333,2,0.333333333333\ntotalRevisionsSize,3.0", read("cumulative_curve.csv"));

		// Each percent is the revision's future bugs over their sum of five: 2/5 = 0.4 and 1/5 =
		// 0.2.
		MultipleFutureBugsCumulativeCurve2.main(new String[] { "" });
		assertEquals("revision,revisionpercent,futurebugs,percent\n520,0.20000000,2,0.40000000\n450,0.20000000,2,0.40000000\n"
				+ "400,0.20000000,1,0.20000000\n", read("cumulative_curve_complete.csv"));
	}

	@Test
	public void zombieBugsSkipAReleaseBetweenTwoAffectedVersions() throws Exception {
		// QPID-1 has a single affected version, so it yields no zombiebug row.
		BugWithGapInAffectedVersion.main(new String[] { "Qpid" });
		// QPID-2 skips 0.20 after 0.18; QPID-3 skips 0.22 after 0.20
		assertEquals("[QPID-2, 0.18, 0.20, Qpid]\n[QPID-3, 0.20, 0.22, Qpid]\n", rows("select * from zombiebug where project = 'Qpid' order by 1, 2"));
	}
}
