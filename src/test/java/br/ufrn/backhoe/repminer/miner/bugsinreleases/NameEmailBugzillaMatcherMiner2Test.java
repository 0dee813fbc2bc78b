package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import static br.ufrn.backhoe.Database.stdout;
import static br.ufrn.backhoe.repminer.miner.bugsinreleases.BugRows.persist;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.repminer.model.IssueActivity;
import br.ufrn.backhoe.repminer.model.IssueContents;

import org.junit.Test;

/**
 * J17: the real names of the authors of the stored activities, looked up with User.get.
 */
public class NameEmailBugzillaMatcherMiner2Test {

	/**
	 * Each author becomes one activity on the issue, in the order given.
	 */
	private static IssueContents issue(String bugId, String... authors) {
		IssueContents issue = new IssueContents();
		issue.setBug_id(bugId);
		for (String author : authors) {
			IssueActivity activity = new IssueActivity();
			activity.setAuthor(author);
			activity.setWhat("status");
			issue.getActivities().add(activity);
		}
		return issue;
	}

	@Test
	public void namesEveryActivityOfEachAuthorAndPrintsTheUnknown() throws Exception {
		// Restarts it with another data file, replacing the one the download tests use.
		IssuePages.startWebStandIn(IssuePages.resource("/bugzilla-standin.json"));
		IssuePages.deleteIssues();
		persist(issue("300001", "jdoe", "asmith"), issue("300002", "jdoe", "ghost"));

		// Captures everything printed while the job runs; the check below strips the POST lines
		// and expects only the unnamed author.
		String out = stdout(() -> NameEmailBugzillaMatcherMiner2.main(new String[0]));

		assertEquals("[300001, jdoe, John Doe]\n[300001, asmith, Ann Smith]\n[300002, jdoe, John Doe]\n[300002, ghost, null]\n",
				IssuePages.rows("select ic.bug_id, ia.author, ia.authorname from issueactivity ia join issuecontents ic on ia.issue_id = ic.id order by ia.id"));
		// the stand-in in this JVM prints the requests it answers
		assertEquals("ghost", out.replaceAll("(?m)^POST .*\\R", "").trim());
	}
}
