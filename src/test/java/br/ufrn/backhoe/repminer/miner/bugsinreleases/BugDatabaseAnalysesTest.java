/*
 * Runs comment-interval, activity, release-note, release-delay, word-count and open-bug analyses
 * over the rows BugRows provides, and checks the files or table rows they leave. Most tests call a
 * job's main with no arguments and read its fixed output. The open-bug test drives OpenedBugsMiner
 * directly: it passes a reference date in a parameters map and reads the result list back from
 * that same map.
 */
package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.miner.NumberOfActivitiesUntilFix;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.CommentsIntervalByNumberOfComments;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.postfixattr.CommentsIntervalMedian;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr.DescriptionWordCounterMiner;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr.ReleaseDelayMiner;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.prefixattr.WordOccurrenceImporter;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.subminer.OpenedBugsMiner;
import br.ufrn.backhoe.repminer.model.IssueContents;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * J29, J30, J34, J36 and J38 on the rows of {@link BugRows}.
 */
public class BugDatabaseAnalysesTest extends BugRows {

	@Test
	public void commentIntervalsOfEachBugInsideThePrediction() throws Exception {
		// Bug 101's median gap is 19 and its mean is (5 + 19 + 1392) / 3 = 472. A single comment
		// leaves no gap, so the median and mean are NaN, while no comments gives 0.0.
		CommentsIntervalMedian.main(new String[0]);
		// 101: gaps of 5, 19 and 1392 hours; 102: one comment; 103: none
		assertEquals("4,19.0,472.0\n1,NaN,NaN\n0,0.0,0.0\n",
				read("c:\\workspace-data\\prenoticed-bugs\\csvs\\argouml-commentinterval.csv"));
	}

	@Test
	public void commentIntervalsUpToTheFixCarryTheBugIdUnderTheHeader() throws Exception {
		CommentsIntervalByNumberOfComments.main(new String[0]);
		// Only comments up to the fix are counted here, so 101 has 3 comments in this file against
		// 4 in the full interval file.
		assertEquals("BUG_ID,COMMENTS,MEDIAN,MEAN,INTERVALS_PER_COMMENTS,MEDIAN_PER_COMMENTS\n"
				+ "\"101\",3,12.0,12.0,8.0,4.0\n\"102\",1,NaN,NaN,0.0,NaN\n\"103\",0.0,0.0,0.0,0.0,0.0\n",
				read("C:\\workspace-data\\prenoticed-bugs\\svn\\release-prediction-project\\argouml\\csv\\comments_interval.csv"));
	}

	@Test
	public void activitiesAndDistinctCommentsUntilTheLastFix() throws Exception {
		NumberOfActivitiesUntilFix.main(new String[0]);
		assertEquals("bug_id,activities,comments\n\"101\",4,1\n\"102\",3,0\n\"103\",1,0\n",
				read("C:\\researcher-home\\prenoticed-bugs\\svn\\release-prediction-project\\firefox\\csv\\activities.csv"));
	}

	@Test
	public void keepsEachBugInItsEarliestRelease() throws Exception {
		// Extra rows for 101 and 103 in other releases. Once the job runs, each bug must be left
		// in a single row with its earliest release.
		persist(issue("101", "3.2", "2010-10-01", true, "2010-02-01 10:00", "major", "P2", "VERIFIED", "copy"),
				issue("103", "3.0.1", "2010-04-01", true, "2010-01-15 08:00", "normal", "P3", "RESOLVED", "copy"));
		EliminateReleaseNotesDuplicates.main(new String[0]);
		assertEquals("[101, 3.1]\n[102, 3.1]\n[103, 3.0.1]\n[104, 3.2]\n",
				rows("select bug_id, release from issuecontents where release is not null order by bug_id"));
	}

	@Test
	public void releaseDelayCountsTheReleasesBetweenReportAndIntegration() throws Exception {
		// The column is cleared first, so the values asserted are the ones this run computed.
		sql("update issuecontents set releasedelay = null");
		ReleaseDelayMiner.main(new String[0]);
		// The delay is the count of releases between report and integration, and 104 gets null.
		assertEquals("[101, 1]\n[102, 0]\n[103, 2]\n[104, null]\n",
				rows("select bug_id, releasedelay from issuecontents where release is not null order by bug_id"));
	}

	@Test
	public void wordsOfTheDescriptionsCountedPerDelayClassThenLoaded() throws Exception {
		File sqls = new File("C:\\research-data\\prenoticed-bugs\\sqls");
		sqls.mkdir();
		// Files from earlier runs are removed, so the importer loads only what this run produces.
		for (File old : sqls.listFiles()) {
			old.delete();
		}
		DescriptionWordCounterMiner.main(new String[0]);
		for (String clazz : new String[] { "next", "after-1", "after-2", "after-3-or-more" }) {
			String name = clazz + "-1.sql";
			// Where backslash is not a path separator, the miner's file is a sibling whose name
			// holds the whole path, and this moves it into sqls where the importer reads. Where
			// backslash is the separator, both names are the same file.
			new File(sqls.getPath() + "\\" + name).renameTo(new File(sqls, name));
		}
		WordOccurrenceImporter.main(new String[0]);

		// every bug of a class gets a row for each of the 7 words; 104 has no delay and is left out
		assertEquals("21\n", rows("select count(*) from wordoccurrence where bug_id <> '104'"));
		// Only the non-zero counts are listed, ordered by bug and then word; for example, 101's
		// description holds "crash" and "save" twice each.
		assertEquals("[after-1, 101, crash, 2]\n[after-1, 101, save, 2]\n[after-1, 101, saving, 1]\n[after-1, 101, when, 1]\n"
				+ "[next, 102, layout, 1]\n[next, 102, wrong, 1]\n[after-2, 103, fails, 1]\n[after-2, 103, save, 1]\n",
				rows("select clazz, bug_id, word, occurrences from wordoccurrence where occurrences > 0 order by bug_id, word"));
	}

	@Test
	public void bugsWhoseLastStatusAtTheDateIsOpen() throws Exception {
		// 202 is resolved only after the date; 101 was verified before it, 103 has no status change
		assertEquals("[201, 202]", openedBugs("2010-04-01"));
		// 102 is reopened before this date, but it has a release
		assertEquals("[201]", openedBugs("2010-05-26"));
	}

	/**
	 * Runs OpenedBugsMiner for one reference date and returns the bug ids it puts under "result",
	 * sorted so the comparison does not depend on query order.
	 */
	private static String openedBugs(String date) throws Exception {
		Map parameters = new HashMap();
		parameters.put("referenceDate", at(date));
		OpenedBugsMiner miner = new OpenedBugsMiner();
		miner.setParameters(parameters);
		miner.executeMining();

		List<String> open = new ArrayList<String>();
		for (IssueContents issue : (List<IssueContents>) parameters.get("result")) {
			open.add(issue.getBug_id());
		}
		Collections.sort(open);
		return open.toString();
	}
}
