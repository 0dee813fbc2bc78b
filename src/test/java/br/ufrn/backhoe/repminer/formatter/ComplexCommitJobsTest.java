/*
 * Fills a fresh Subversion repository with two commits, then measures them in two ways and checks
 * the stored complexcommit rows. One way uses the miner that ComplexCommitMinerFactory builds from
 * a parameter map, and the other sets up a ComplexCommitMiner by hand. The first test also renders
 * the per-developer XML report of CodeContributionsFormatter. Both tests rely on history()
 * emptying the tables and rebuilding the repository before each of them.
 */
package br.ufrn.backhoe.repminer.formatter;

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
import br.ufrn.backhoe.repminer.factory.miner.ComplexCommitMinerFactory;
import br.ufrn.backhoe.repminer.miner.ComplexCommitMiner;
import br.ufrn.backhoe.repminer.ui.AntCoreCodeComplexityMinerUI;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/**
 * J11: complex-commit metrics of each commit, by the miner the factory builds and by the one that
 * reads the stored commits, and their report per developer.
 */
public class ComplexCommitJobsTest {

	/**
	 * The columns come in a fixed order, so a row reads as [revision, additions, removals, classes
	 * added, classes modified, methods added, methods modified].
	 */
	private static final String COMPLEX_COMMITS = "select revision, additions, removals, classesadded, classesmodified, methodsadded, "
			+ "methodsmodifieds from complexcommit order by revision";

	/**
	 * Points at the repository that history() creates under Subversion.ROOT, through the svn
	 * server on localhost.
	 */
	private static final String URL = "svn://localhost/repo-owner/asf-mirror/apache-svn-mirror/";

	@Before
	public void history() throws Exception {
		// Every table the miners write is emptied, so each test starts without rows from earlier
		// runs.
		for (String table : new String[] { "complexcommit", "codecomplexity", "blame", "diffchild_additions",
				"diffchild_removals", "diffchild", "diff", "commitarchive", "commit", "path", "archive" }) {
			sql("delete from " + table);
		}
		// The constructor replaces any earlier repository, so the two commits below always become
		// revisions 1 and 2.
		Subversion svn = new Subversion("repo-owner/asf-mirror/apache-svn-mirror");
		svn.write("tomcat/Foo.java", "public class Foo {", "\tint a(int x) {", "\t\treturn x;", "\t}", "}").commit("alice", "first");
		svn.write("tomcat/Foo.java", "public class Foo {", "\tint a(int x) {", "\t\treturn x + 1;", "\t}",
				"\tint c() {", "\t\treturn 1;", "\t}", "}").write("tomcat/Bar.java", "class Bar {", "}").commit("bob", "second");
	}

	private static Map<ConnectorType, Connector> connectors(SubversionConnector svn) {
		Map<ConnectorType, Connector> connectors = new HashMap<ConnectorType, Connector>();
		connectors.put(ConnectorType.SVN, svn);
		return connectors;
	}

	@Test
	public void measuresTheCommitsOfTheLogThenReportsThemPerDeveloper() throws Exception {
		SubversionConnector svn = new SubversionConnectorFactory().createConnector("svnuser", "", URL);
		Map parameters = new HashMap();
		parameters.put("paths", new String[] { "tomcat/" });
		parameters.put("connector", svn);
		parameters.put("batchSize", 300L);
		parameters.put("existingData", false);
		// The factory takes its settings as a raw Map keyed by name, next to the connectors mapped
		// by type.
		new ComplexCommitMinerFactory().createMiner(connectors(svn), parameters, MinerType.COMPLEX_COMMIT_MINER).executeMining();

		// the first commit adds class Foo with three code lines and one method; the second changes
		// a line of Foo, which counts as a modified class and method, adds method c() to it and
		// adds class Bar
		assertEquals("[[1, 3, 0, 1, 0, 1, 0], [2, 4, 1, 1, 1, 1, 1]]", rows(COMPLEX_COMMITS));

		// the report takes each commit's author from the stored commits
		AntCoreCodeComplexityMinerUI.main(new String[0]);
		// All whitespace is removed, so the assertions match the element sequence whatever the
		// indentation.
		String xml = stdout(() -> CodeContributionsFormatter.main(new String[0])).replaceAll("\\s", "");
		// Bob's entry repeats revision 2's row: 4 additions, 1 removal, and one each of classes
		// added, classes modified, methods added and methods modified.
		assertTrue(xml, xml.contains("<additions>4</additions><developer-name>bob</developer-name><classes-added>1</classes-added>"
				+ "<classes-deleted>0</classes-deleted><classes-modifiedd>1</classes-modifiedd><methods-added>1</methods-added>"
				+ "<methods-modified>1</methods-modified><removals>1</removals>"));
		assertTrue(xml, xml.contains("<additions>3</additions><developer-name>alice</developer-name>"));
		assertTrue(xml, xml.contains("<total-contributions>2</total-contributions>"));
	}

	@Test
	public void measuresTheStoredCommits() throws Exception {
		AntCoreCodeComplexityMinerUI.main(new String[0]);
		SubversionConnector svn = new SubversionConnectorFactory().createConnector("svnuser", "", URL);
		Map parameters = new HashMap();
		parameters.put("host", URL);
		ComplexCommitMiner miner = new ComplexCommitMiner();
		miner.setConnectors(connectors(svn));
		miner.setParameters(parameters);
		// Only the host is set here, and the connectors and parameters go through setters before
		// executeMining.
		miner.executeMining();

		// These are the same rows the factory-built miner gives, so both ways of mining must agree
		// on every count.
		assertEquals("[[1, 3, 0, 1, 0, 1, 0], [2, 4, 1, 1, 1, 1, 1]]", rows(COMPLEX_COMMITS));
	}
}
