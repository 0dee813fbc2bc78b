package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.rows;
import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.Subversion;
import br.ufrn.backhoe.repminer.miner.CodeContributionMinerNormalDiff;


import org.junit.Before;
import org.junit.Test;

/**
 * J09: the lines each commit adds, deletes and modifies in the Java files.
 */
public class CodeContributionJobsTest {

	private static final String CONTRIBUTIONS = "select revision, author, addedcode, deletedcode, modifiedcode from codecontribution order by revision";

	@Before
	public void emptyTables() {
		sql("delete from codecontribution");
	}

	private static void history(String repository, String directory) throws Exception {
		Subversion svn = new Subversion(repository);
		svn.write(directory + "/Foo.java", "public class Foo {", "\tint a(int x) { return x; }", "}").commit("alice", "first");
		svn.write(directory + "/Foo.java", "public class Foo {", "\tint a(int x) { if (x > 0) { return x; } return 0; }",
				"\tint c() { return 1; }", "}").commit("bob", "second");
		svn.write(directory + "/notes.txt", "not java").commit("carol", "third");
	}

	@Test
	public void countsTheLinesOfEachCommitWithLocalDiffs() throws Exception {
		history("repo-owner/asf-mirror/apache-svn-mirror", "tomcat/java");

		CodeContributionsUI.main(new String[0]);

		// the first version counts its three lines; the second pairs the two changed lines with
		// the two lines they became
		assertEquals("[[1, alice, 3, 0, 0], [2, bob, 0, 0, 2]]", rows(CONTRIBUTIONS));
	}

	@Test
	public void countsTheLinesOfEachCommitWithUnifiedDiffs() throws Exception {
		history("research-team/replication-developer-contribution/argouml-mirror", "trunk/src");

		CodeContributionMinerNormalDiff.main(new String[0]);

		// here every commit gets a row, the one without Java files too
		assertEquals("[[1, alice, 3, 0, 0], [2, bob, 2, 1, 0], [3, carol, 0, 0, 0]]", rows(CONTRIBUTIONS));
	}
}
