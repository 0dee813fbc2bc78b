package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.offlineanalysis.ExceptionStackTracesAnalysis;
import br.ufrn.backhoe.offlineanalysis.ExceptionStatisticsPerProject;
import br.ufrn.backhoe.repminer.factory.connector.GHTorrentConnectorFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J21 and J22: the GHTorrent issues of the Mongo stand-in's data (ghtorrent.json) that the shipped
 * issues and project files list, copied into the database and linked to the exceptions they quote
 * (J21); then their stack traces and per-project exception statistics (J22).
 */
public class ExceptionsGHTorrentJobsTest {

	@BeforeClass
	public static void mineTheGHTorrentIssues() throws Exception {
		for (String table : new String[] { "exceptionalissuereport_exceptionalissue",
				"exceptionalissuereport_minedexception", "exceptionalissuereport", "exceptionalissue_minedexception",
				"exceptionalissue_minedstacktrace", "exceptionalissue", "minedstacktrace", "minedexception",
				"ghtorrentreport", "ghtorrentproject", "ghtorrentissue_exception", "ghtorrentissue_ghtorrentissuecomment",
				"ghtorrentissuecomment", "ghtorrentissue" }) {
			sql("delete from " + table);
		}
		standin.MongoStandIn.main(new String[] {
				new File(ExceptionsGHTorrentJobsTest.class.getResource("/ghtorrent.json").toURI()).getPath() });
		ExceptionsTypeGHTorrentUI.main(new String[0]);
	}

	private static String rows(String sql) {
		StringBuilder rows = new StringBuilder();
		for (Object row : query(sql)) {
			rows.append(Arrays.toString((Object[]) row)).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void listedIssuesAreCopiedWithTheirCommentsAndLinkedToTheirExceptions() {
		// toolkit is not in the project filter, and webapp's issue 2 is not in Mongo
		assertEquals("[parser, 1, 9001, bug, parser, , 0]\n[parser, 2, 9002, , 2]\n[parser, 3, 9003, feature, , 0]\n"
				+ "[webapp, 1, 9101, , 1]\n",
				rows("select repo, number, id_mongo, lables, num_recovered_comments from ghtorrentissue order by repo, number"));
		assertEquals("[parser, 1, java.lang.NullPointerException]\n[parser, 2, IllegalStateException]\n"
				+ "[parser, 2, java.io.IOException]\n[webapp, 1, java.sql.SQLException]\n"
				+ "[webapp, 1, javax.servlet.ServletException]\n",
				rows("select i.repo, i.number, e.name from ghtorrentissue i join ghtorrentissue_exception l"
						+ " on l.ghtorrentissue_id = i.id join exception e on e.id = l.exceptions_id order by 1, 2, 3"));
	}

	@Test
	public void eachListedProjectGetsAReportOfItsExceptionsAndStackTraces() {
		ExceptionStackTracesAnalysis.main(new String[0]);

		// parser's issue 2 names its exception in a comment but quotes no trace
		assertEquals("[parser, 3, 2, 1]\n[webapp, 1, 1, 1]\n", rows("select repo, num_all_issues, num_exc_issues,"
				+ " num_stack_issues from exceptionalissuereport order by repo"));
		assertEquals("[parser, java.io.IOException]\n[parser, java.lang.NullPointerException]\n"
				+ "[webapp, java.sql.SQLException]\n[webapp, javax.servlet.ServletException]\n",
				rows("select r.repo, e.name from exceptionalissuereport r join exceptionalissuereport_minedexception l"
						+ " on l.exceptionalissuereport_id = r.id join minedexception e on e.id = l.mined_exceptions_id"
						+ " order by 1, 2"));
		// the root cause of a trace is its last cause
		assertEquals("[parser, java.lang.NullPointerException]\n[webapp, java.sql.SQLException]\n",
				rows("select repo, root_cause from minedstacktrace order by repo"));
	}

	@Test
	public void projectStatisticsCountTheIssuesByKindOfException() throws Exception {
		ExceptionStatisticsPerProject statistics = new ExceptionStatisticsPerProject();
		statistics.storeFileProjectDescription("ghtorrent_descriptions.csv");
		statistics.generateReportForProjects(null);

		// issues, with exceptions, exceptions, of the Java environment, java.io or java.net, null pointer
		List rows = query("select repo, eh_android, num_is, num_is_exc, num_exceptions, num_is_excjlang, num_is_excio,"
				+ " num_is_excnullp from ghtorrentreport order by repo");
		assertEquals(Arrays.asList("parser", false, 3, 2, 3, 2, 1, 1), Arrays.asList((Object[]) rows.get(0)));
		assertEquals(Arrays.asList("webapp", true, 1, 1, 2, 1, 0, 0), Arrays.asList((Object[]) rows.get(1)));
	}

	@Test
	public void theConnectorOpensTheHostItIsGiven() throws Exception {
		File data = File.createTempFile("ghtorrent", ".json");
		Files.write(data.toPath(), "{\"github\": {\"issues\": [{\"id\": 1}]}}".getBytes());
		standin.MongoStandIn.main(new String[] { data.getPath(), "27018" });

		assertEquals(1, new GHTorrentConnectorFactory().createConnector("localhost:27018").getEncapsulation()
				.getDB("github").getCollection("issues").count());
	}
}
