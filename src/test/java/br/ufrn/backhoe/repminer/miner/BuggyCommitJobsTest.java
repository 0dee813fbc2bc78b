/*
 * Builds small Subversion histories in which a later commit fixes a line-counting loop. It runs
 * the buggy-commit launchers, miners and the Apache formatter against those histories, then checks
 * the rows left in the commit, issue-link, diff and blame tables. Before each test the @Before
 * method empties those tables and inserts one issue with one activity. The history helpers commit
 * FIRST as revision 1 and a copy with two lines changed as revision 2, and the message of revision
 * 2 decides what it fixes. The Foton test instead builds its own branch-and-merge history and its
 * own requisition row.
 */
package br.ufrn.backhoe.repminer.miner;

import static br.ufrn.backhoe.Database.rows;
import static br.ufrn.backhoe.Database.sql;
import static br.ufrn.backhoe.Database.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.ufrn.backhoe.Subversion;
import br.ufrn.backhoe.repminer.connector.Connector;
import br.ufrn.backhoe.repminer.connector.SubversionConnector;
import br.ufrn.backhoe.repminer.enums.ConnectorType;
import br.ufrn.backhoe.repminer.enums.MinerType;
import br.ufrn.backhoe.repminer.factory.connector.SubversionConnectorFactory;
import br.ufrn.backhoe.repminer.factory.miner.BuggyCommitMinerFactory;
import br.ufrn.backhoe.repminer.formatter.BuggyCommitApacheFormatter;
import br.ufrn.backhoe.repminer.miner.bugsinreleases.IssuePages;
import br.ufrn.backhoe.repminer.ui.AntcoreBuggyCommitUI;
import br.ufrn.backhoe.repminer.ui.ArgoUMLBuggyCommitUI;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * J18: the fixing commits of a repository, their diffs and the blame of the lines they changed,
 * which points at the commit that wrote those lines.
 */
public class BuggyCommitJobsTest {

	private static final String[] FIRST = { "package org.argouml;", "", "public class Model {",
			"\tpublic int size(int[] items) {", "\t\tint total = 0;", "\t\tfor (int i = 1; i < items.length; i++) {",
			"\t\t\ttotal++;", "\t\t}", "\t\treturn total;", "\t}", "}" };

	@Before
	public void emptyTables() {
		// Each table is listed ahead of the tables it names: blame and diffchild_* come before
		// diff, commit and path, and every issuecontents_* and release_* table comes before
		// issueactivity and issuecontents. That way a row is deleted only after the rows that
		// point at it.
		for (String table : new String[] { "complexcommit", "codecomplexity", "blame", "diffchild_additions",
				"diffchild_removals", "diffchild", "diff", "commitarchive", "commit", "path", "archive",
				"issuecontents_revisions", "issuecontents_mercurialcommit", "issuecontents_affectedversions",
				"issuecontents_comments", "release_eventuallyfixedbugs", "release_postreleasebugs", "release_prenoticedbugs",
				"release_prenoticedeventuallyfixedbugs", "issueactivity", "issuecontents" }) {
			sql("delete from " + table);
		}
		// the issue the fix names, inside the prediction window, with one activity
		sql("insert into issuecontents (id, bug_id, release, insideprediction, commitmessagelinked, bugcommentslinked) "
				+ "values (:param1, :param2, :param3, true, false, false)", 9001L, "777", "0.20");
		// Issue 9001 is the row the tests expect to find linked to revision 2, and its bug id 777
		// is the number the fix messages name.
		sql("insert into issueactivity (id, issue_id, what, newvalue) values (:param1, :param2, :param3, :param4)", 9002L, 9001L,
				"Status", "RESOLVED");
	}

	private static void history(String repository, String fix) throws Exception {
		history(repository, "trunk/src/Model.java", fix);
	}

	/**
	 * Revision 1 holds the buggy loop and revision 2 the fixed one under the given message.
	 * Whether the miner marks revision 2 as a fix depends only on that message and the issue rows.
	 */
	private static void history(String repository, String path, String fix) throws Exception {
		Subversion svn = new Subversion(repository);
		svn.write(path, FIRST).commit("alice", "Model with size");
		// Cloned, so FIRST still holds the buggy loop for the next test that calls history.
		String[] fixed = FIRST.clone();
		fixed[5] = "\t\tfor (int i = 0; i < items.length; i++) {";
		fixed[6] = "\t\t\ttotal += 1;";
		svn.write(path, fixed).commit("bob", fix);
	}

	private static String[] model(String fifth, String fifteenth) {
		String[] lines = new String[20];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = "int line" + (i + 1) + ";";
		}
		lines[4] = fifth;
		lines[14] = fifteenth;
		return lines;
	}

	@Test
	public void blamesTheLinesAFixChangedOnTheCommitThatWroteThem() throws Exception {
		history("repo-owner/replication-developer-contribution/argouml-mirror", "Fix for issue 777: size skipped the first item");

		// Runs the ArgoUML launcher with no arguments. Everything it mines comes from the history
		// just committed and the rows inserted in emptyTables.
		ArgoUMLBuggyCommitUI.main(new String[0]);

		// Revision 1 is stored as no fix and revision 2 as a fix, and issue 9001 is linked to
		// revision 2 because its bug id is the number in the message.
		assertEquals("[[1, false, alice], [2, true, bob]]", rows("select revision, fix, author from commit order by revision"));
		assertEquals("[[9001, 2]]", rows("select * from issuecontents_revisions"));
		// each of the two lines the fix changed
		assertEquals("[[1, 6, \t\tfor (int i = 1; i < items.length; i++) {], [1, 7, \t\t\ttotal++;]]",
				rows("select b.revision, b.linenumber, b.line from blame b where b.diffchild_id is not null order by b.linenumber"));
		// Whitespace is removed from the printed XML so the check does not depend on indentation.
		// Every blamed line was written by the revision 1 author, so that developer's buggy-commit
		// proportion is 1 of 1, printed as 100.0.
		String xml = stdout(() -> BuggyCommitApacheFormatter.main(new String[0])).replaceAll("\\s", "");
		assertTrue(xml, xml.contains("<developername=\"alice\"><buggycommit-proportion>100.0</buggycommit-proportion>"));
	}

	@Test
	public void blamesTheTomcatFixesThatBugzillaConfirms() throws Exception {
		// The bug pages come from the bundled JSON resource, served before the launcher asks for
		// bug 55003.
		IssuePages.startWebStandIn(IssuePages.resource("/bugzilla-standin.json"));
		// Here the file sits under tomcat/java and the message names bug 55003 rather than issue
		// 777, yet the same two lines are blamed.
		history("repo-owner/asf-mirror/apache-svn-mirror", "tomcat/java/Model.java", "Fix bug 55003: size skipped the first item");

		AntcoreBuggyCommitUI.main(new String[0]);

		// bug 55003 is of product Tomcat 6, one of the products the launcher mines
		assertEquals("[[1, false, alice], [2, true, bob]]", rows("select revision, fix, author from commit order by revision"));
		// each of the two lines the fix changed
		assertEquals("[[1, 6, \t\tfor (int i = 1; i < items.length; i++) {], [1, 7, \t\t\ttotal++;]]",
				rows("select b.revision, b.linenumber, b.line from blame b where b.diffchild_id is not null order by b.linenumber"));
	}

	@Test
	public void storesTheCommitsOfTheArgoUmlRepositoryOverHttp() throws Exception {
		history("http/svn/argouml", "Fix for issue 777: size skipped the first item");

		// Runs the ArgoUML miner directly rather than through the launcher. It reaches the
		// http/svn/argouml history and links issue 9001 to the fix just as the launcher does.
		BuggyCommitArgoUMLMiner.main(new String[0]);

		assertEquals("[[1, false, alice], [2, true, bob]]", rows("select revision, fix, author from commit order by revision"));
		assertEquals("[[9001, 2]]", rows("select * from issuecontents_revisions"));
	}

	@Test
	public void theCommitsCarryTheProjectTheyAreMinedFor() throws Exception {
		history("http/svn/argouml", "Fix for issue 777: size skipped the first item");
		// Connects to the same repository the history wrote, with an empty password.
		SubversionConnector svn = new SubversionConnectorFactory().createConnector("guest", "", "http://localhost/svn/argouml/");
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svn);
		// A raw map, since the factory takes untyped parameters. It holds the batch size, the
		// connector again, a single empty path and the project name.
		Map parameters = new HashMap();
		parameters.put("batchSize", 300L);
		parameters.put("connector", svn);
		parameters.put("paths", new String[] { "" });
		parameters.put("project", "argouml");

		// Only performSetup is called, and the assertion shows that it already stores both commits
		// tagged with the project value passed in.
		new BuggyCommitMinerFactory().createMiner(connectors, parameters, MinerType.BUGGY_COMMIT_ARGOUML_MINER).performSetup();

		assertEquals("[[1, argouml], [2, argouml]]", rows("select revision, project from commit order by revision"));
	}

	@Test
	public void theFactoryBuildsTheFotonAndTheBaseMiners() throws Exception {
		// the fix names a ClearQuest requisition of a type that counts
		sql("delete from cqrequisition_histories");
		sql("delete from cqrequisition");
		sql("insert into cqrequisition (id, header, type, priority) values (:param1, :param2, :param3, :param4)", 1L,
				"FOTON00000123", "Teste", "Alta");
		// carol's branch A and bob's branch B, copied from trunk, change line 5 and lines 15-16; the
		// fix merges A into trunk and records B as merged, so Foton diffs A against B, hunk by hunk
		Subversion svn = new Subversion("repo-owner/foton");
		// Revision 1 holds trunk with the twenty-line model and an empty branches directory.
		svn.write("trunk/src/Model.java", model("int five;", "int fifteen;")).svn("mkdir", "-q", "branches");
		svn.commit("alice", "Model");
		svn.svn("copy", "-q", "trunk", "branches/A").svn("copy", "-q", "trunk", "branches/B").commit("alice", "the branches");
		svn.write("branches/A/src/Model.java", model("int five = size;", "int fifteen = size;\nint sixteen = size;")).commit("carol", "sizes");
		svn.write("branches/B/src/Model.java", model("int five = 0;", "int fifteen = 0;\nint sixteen = 0;")).commit("bob", "zeros");
		// The -c 3 merge brings revision 3 into trunk, and --record-only marks the second branch
		// as merged without touching trunk's files. Both land in one fixing commit, revision 5.
		svn.svn("merge", "-q", "-c", "3", "^/branches/A", "trunk").svn("merge", "-q", "--record-only", "^/branches/B", "trunk");
		// The message begins with the header of the requisition inserted above, whose type and
		// priority were set there.
		svn.commit("bob", "FOTON00000123 corrige o tamanho");
		String url = "svn://localhost/repo-owner/foton/";
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, new SubversionConnectorFactory().createConnector("svnuser", "", url));
		// The Foton miner gets only the host, the same URL the connector uses.
		Map parameters = new HashMap();
		parameters.put("host", url);

		new BuggyCommitMinerFactory().createMiner(connectors, parameters, MinerType.BUGGY_COMMIT_FOTON_MINER).executeMining();
		// the file's diff goes from A at revision 3 to B at 4; each removal of its two hunks is
		// blamed on the line carol wrote
		assertEquals("[[3, 4]]", rows("select beforerevision, fixingrevision from diff"));
		assertEquals("[[3, 5, int five = size;], [3, 15, int fifteen = size;], [3, 16, int sixteen = size;]]",
				rows("select revision, linenumber, line from blame order by linenumber"));

		// the base miner mines nothing
		sql("delete from diff");
		new BuggyCommitMinerFactory().createMiner(connectors, parameters, MinerType.BUGGY_COMMIT_MINER).executeMining();
		assertEquals("[]", rows("select * from diff"));
	}
}
