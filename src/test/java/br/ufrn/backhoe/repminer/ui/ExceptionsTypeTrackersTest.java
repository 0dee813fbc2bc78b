package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J19 and J20: the Bugzilla and Jira reports of the web stand-in's data
 * (exception-trackers.json), stored and linked to the exceptions they quote.
 */
public class ExceptionsTypeTrackersTest {

	@BeforeClass
	public static void startWebStandIn() throws Exception {
		File pages = new File("exception-pages");
		pages.mkdirs();
		standin.WebStandIn.main(new String[] { pages.getPath(),
				new File(ExceptionsTypeTrackersTest.class.getResource("/exception-trackers.json").toURI()).getPath() });
	}

	/** The issues with the exception names linked to them, one "issue exception" a row. */
	private static String links(String issues, String key, String join) {
		List rows = query("select i." + key + ", e.name from " + issues + " i join " + join + " l on l." + issues
				+ "_id = i.id join exception e on e.id = l.exceptions_id order by 1, 2");
		StringBuilder links = new StringBuilder();
		for (Object row : rows) {
			links.append(((Object[]) row)[0]).append(' ').append(((Object[]) row)[1]).append('\n');
		}
		return links.toString();
	}

	@Test
	public void bugzillaBugsOfTheProductAreLinkedToTheExceptionsOfSummaryAndComments() throws Exception {
		for (String table : new String[] { "bugzillaissue_exception", "bugzillaissue_bugzillaissuecomment",
				"bugzillaissuecomment", "bugzillaissue" }) {
			sql("delete from " + table);
		}
		ExceptionsTypeBugzillaUI.main(new String[0]);
		// a second run resumes after the stored bugs and adds nothing
		ExceptionsTypeBugzillaUI.main(new String[0]);

		assertEquals(Arrays.asList(501, 502, 503, 504), query("select bugid from bugzillaissue order by bugid"));
		assertEquals(5, ((Number) query("select count(*) from bugzillaissuecomment").get(0)).intValue());
		// 503 is a duplicate; 504 quotes none
		assertEquals("501 NullPointerException\n502 java.net.SocketException\n",
				links("bugzillaissue", "bugid", "bugzillaissue_exception"));
		assertEquals(1, query("select id from exception where name = 'java.net.SocketException'").size());
	}

	@Test
	public void jiraBugsOfTheProjectAreLinkedToTheExceptionsOfSummaryAndDescription() throws Exception {
		for (String table : new String[] { "jiraissue_exception", "jiraissue_jiraissuecomment", "jiraissuecomment",
				"jiraissue" }) {
			sql("delete from " + table);
		}
		ExceptionsTypeJiraUI.main(new String[0]);

		assertEquals(Arrays.asList("HADOOP-1", "HADOOP-2", "HADOOP-3", "HADOOP-4"),
				query("select issuekey from jiraissue order by issuekey"));
		assertEquals(Arrays.asList("Duplicate"), query("select resolution from jiraissue where issuekey = 'HADOOP-3'"));
		// HADOOP-3 is a duplicate, HADOOP-4 quotes none, and comments are not read
		assertEquals("HADOOP-1 java.io.FileNotFoundException\nHADOOP-2 java.lang.IllegalArgumentException\n",
				links("jiraissue", "issuekey", "jiraissue_exception"));
	}
}
