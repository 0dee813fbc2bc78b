package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;
import static br.ufrn.backhoe.Database.stdout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.ufrn.backhoe.Xes;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J39: the jmeter lists of the mailing-list archive (pages in mail-pages, served by the web
 * stand-in with no tracker data), their messages stored and written to mails.xes per developer of
 * regexp-mail-developers.properties; and JSoupTest's walk over the same pages.
 */
public class ApacheMailingListsJobsTest {

	private static final String PERIOD = "http://mail-archives.apache.org/mod_mbox/jmeter-dev/201303.mbox/";

	private static String resource(String name) throws Exception {
		return new File(ApacheMailingListsJobsTest.class.getResource(name).toURI()).getPath();
	}

	@BeforeClass
	public static void startWebStandIn() throws Exception {
		standin.WebStandIn.main(new String[] { resource("/mail-pages"), resource("/mail-standin.json") });
	}

	@Test
	public void minesTheMessagesOfTheProjectThenWritesThoseOfEachDeveloper() throws Exception {
		sql("delete from apachemaillistmessage");
		// a message of another project, by one of the developers
		sql("insert into apachemaillistmessage (id, author, broken, date, project, url) values (-1, :param1, false, "
				+ ":param2, 'ant', 'http://mail-archives.apache.org/mod_mbox/ant-dev/x')", "Jane Roe <jane@apache.org>",
				new java.util.Date(0));
		new File("src").mkdirs();

		ApacheMailingListsUI.main(new String[0]);

		// the page dates, in GMT, are read at UTC-3; the third thread's page is missing, and the
		// fourth's raw message, so its author and date come from its page
		List<String> rows = new ArrayList<String>();
		for (Object row : query("select author, date, url, broken from apachemaillistmessage where project = 'jmeter' order by date")) {
			rows.add(Arrays.toString((Object[]) row));
		}
		assertEquals(Arrays.asList(
				"[jane@apache.org, 2013-03-05 17:02:11.0, " + PERIOD + "raw/%3C1.jane@apache.org%3E, false]",
				"[john@apache.org, 2013-03-07 13:30:00.0, " + PERIOD + "raw/%3C2.john@apache.org%3E, false]",
				"[Jane Roe <jane@apache.org>, 2013-03-11 12:15:00.0, " + PERIOD + "%3C4.jane@apache.org%3E, true]"), rows);

		assertEquals(Arrays.asList(
				"jane,Jane Roe | Jane Roe <jane@apache.org> | 2013-03-11T12:15:00.000Z | jmeter " + PERIOD + "%3C4.jane@apache.org%3E",
				"jane,Jane Roe | jane@apache.org | 2013-03-05T17:02:11.000Z | jmeter " + PERIOD + "raw/%3C1.jane@apache.org%3E",
				"john | john@apache.org | 2013-03-07T13:30:00.000Z | jmeter " + PERIOD + "raw/%3C2.john@apache.org%3E"),
				Xes.events(new File("src/mails.xes")));
	}

	@Test
	public void jsoupTestReadsTheRawMessagesOfTheJmeterLists() throws Exception {
		String out = stdout(() -> JSoupTest.main(new String[0]));

		// one "breakpoint" per raw message read; the missing pages are reported by their own URLs
		// and passed over
		assertEquals(2, out.split("breakpoint", -1).length - 1);
		assertEquals(2, out.split("problem with the url", -1).length - 1);
		assertTrue(out, out.contains("problem with the url : " + PERIOD + "%3C3.gone@apache.org%3E we"));
		assertTrue(out, out.contains("problem with the url : " + PERIOD + "raw/%3C4.jane@apache.org%3E we"));
		assertEquals("here", out.trim().replaceAll("(?s).*\n", ""));
	}
}
