/*
 * Feeds each report formatter a small hand-built source and reads back what it wrote. The source
 * is either rows inserted with native SQL, or maps and arrays shaped like Bugzilla XML-RPC answers
 * and SVN log entries. The XES checks go through Xes.events, which returns sorted lines, so the
 * expected lists follow text order rather than time. The commit-size checks read the
 * authortotalcommitsize table.
 */
package br.ufrn.backhoe.repminer.formatter;

import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.Xes;
import br.ufrn.backhoe.repminer.factory.formatter.BuggyCommitFormatterFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.tmatesoft.svn.core.SVNLogEntry;

import redstone.xmlrpc.XmlRpcArray;

/**
 * J40: the XES logs of buggy commits (Blame rows), of Bugzilla status histories and of the commits
 * of busy committers, and the commit-size totals of the shipped developer files.
 */
public class ReportFormattersTest {

	/**
	 * Parses in the default time zone of the JVM, with minutes as the finest unit.
	 */
	private static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text);
	}

	private static XmlRpcArray array(Object... values) {
		XmlRpcArray array = new XmlRpcArray();
		array.addAll(Arrays.asList(values));
		return array;
	}

	/**
	 * Reads the arguments as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
	 * at the last key.
	 */
	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	@Test
	public void buggyCommitsOfTheBlamesAreOneEventPerRevisionInTheTraceOfTheirAuthor() throws Exception {
		sql("delete from blame");
		Object[][] blames = { { "alice", "2013-05-01 10:00", 5 }, { "alice", "2013-05-01 10:00", 5 },
				{ "bob", "2013-05-02 09:00", 6 }, { "alice", "2013-05-03 12:00", 7 } };
		for (int i = 0; i < blames.length; i++) {
			// Ids run -1, -2, -3, -4 as i goes from 0 to 3; the line text and line number are
			// fixed, and :param4 is the revision.
			sql("insert into blame (id, author, date, line, linenumber, revision) values (:param1, :param2, :param3, "
					+ "'x++;', 1, :param4)", -1 - i, blames[i][0], date((String) blames[i][1]), blames[i][2]);
		}
		// On a system without drive letters this is a relative directory named C:, and the read
		// below uses the same path.
		new File("C:/ProM").mkdirs();

		new BuggyCommitFormatterFactory().createFormatter(new HashMap()).format();

		// the two blames of revision 5 make one event
		assertEquals(Arrays.asList("alice | alice | 2013-05-01T10:00:00.000Z | BUGGY_COMMIT",
				"alice | alice | 2013-05-03T12:00:00.000Z | BUGGY_COMMIT", "bob | bob | 2013-05-02T09:00:00.000Z | BUGGY_COMMIT"),
				Xes.events(new File("C:/ProM/prom.xes")));
	}

	@Test
	public void statusChangesOfEachBugAreItsTraceFromItsCreation() throws Exception {
		HashMap datasource = new HashMap();
		// Two bugs, each in its own entry with a creation time, a creator and a history; bug 7
		// mixes a priority change with status changes.
		datasource.put("bugshistories", array(
				map("creation_time", date("2013-05-10 12:00"), "creator", "reporter@x.org", "bugs", array(map("id", 7, "history", array(
						map("when", date("2013-05-11 08:00"), "who", "dev@x.org", "changes", array(
								map("field_name", "priority", "removed", "P3", "added", "P2"),
								map("field_name", "bug_status", "removed", "NEW", "added", "ASSIGNED"))),
						map("when", date("2013-05-12 09:00"), "who", "dev@x.org", "changes", array(
								map("field_name", "bug_status", "removed", "ASSIGNED", "added", "RESOLVED"))))))),
				map("creation_time", date("2013-05-10 13:00"), "creator", "reporter@x.org", "bugs", array(map("id", 8, "history", array(
						map("when", date("2013-05-11 08:00"), "who", "dev@x.org", "changes", array(
								map("field_name", "priority", "removed", "P3", "added", "P1")))))))));
		new File("C:/ProM").mkdirs();

		// Each bug's trace opens with a NEW event by its creator at its creation time, and only
		// bug_status changes add further events, named by their added value.
		new PromFormatterImpl().format(datasource);

		// bug 8 changed no status
		assertEquals(Arrays.asList("7 | dev@x.org | 2013-05-11T08:00:00.000Z | ASSIGNED",
				"7 | dev@x.org | 2013-05-12T09:00:00.000Z | RESOLVED", "7 | reporter@x.org | 2013-05-10T12:00:00.000Z | NEW"),
				Xes.events(new File("C:/ProM/prom.xes")));
	}

	@Test
	public void commitsOfEachBusyCommitterAreTheirTrace() throws Exception {
		HashMap datasource = new HashMap();
		datasource.put("alice", new LinkedHashSet<SVNLogEntry>(Arrays.asList(
				new SVNLogEntry(null, 3, "alice", date("2013-06-01 10:00"), "first"),
				new SVNLogEntry(null, 4, "alice", date("2013-06-02 11:00"), "second"))));
		// An author with no commits writes no events.
		datasource.put("bob", new LinkedHashSet<SVNLogEntry>());
		new File("C:/mestrado/dissertacao").mkdirs();

		new SVNMoreThanXCommitFormatter().format(datasource);

		// Every event is named COMMIT_WITH_MORE_THAN_20 and keeps the entry's author and date.
		assertEquals(Arrays.asList("alice | alice | 2013-06-01T10:00:00.000Z | COMMIT_WITH_MORE_THAN_20",
				"alice | alice | 2013-06-02T11:00:00.000Z | COMMIT_WITH_MORE_THAN_20"),
				Xes.events(new File("C:/mestrado/dissertacao/MineringEventBind.xes")));
	}

	/**
	 * The columns come in this order, so a row reads as [author, additions, classes added, classes
	 * deleted, classes modified, methods added, removals, methods modified].
	 */
	private static List<String> totals() {
		List<String> rows = new ArrayList<String>();
		for (Object row : query("select author, totaladditions, totalclassesadded, totalclassesdeleted, totalclassesmodified, "
				+ "totalmethodsadded, totalremovals, totalmethodsmodified from authortotalcommitsize order by author")) {
			rows.add(Arrays.toString((Object[]) row));
		}
		return rows;
	}

	@Test
	public void commitSizesOfEachDeveloperFileAreSummed() throws Exception {
		sql("delete from authortotalcommitsize");

		new CommitSizeFormatter().format();

		// developer01.csv has two rows and a short one, which is passed over
		List<String> totals = totals();
		// There is one row per shipped file, developer01 to developer36, and the zero-padded names
		// sort them in number order.
		assertEquals(36, totals.size());
		// By the column order, developer01 totals 42 additions, 1 class added, 1 deleted, 3
		// modified, 3 methods added, 12 removals and 8 methods modified.
		assertEquals("[developer01, 42, 1, 1, 3, 3, 12, 8]", totals.get(0));
		assertEquals("[developer36, 360, 1, 0, 2, 3, 36, 4]", totals.get(35));
	}

	@Test
	public void fotonCommitSizesOfEachDeveloperFileAreSummed() throws Exception {
		sql("delete from authortotalcommitsize");

		new FotonCommitSizeFormatter().format();

		// Developers d and e end with every total at zero, yet each still gets a row.
		assertEquals(Arrays.asList("[developer.a, 27, 1, 0, 4, 3, 8, 5]", "[developer.b, 40, 2, 1, 0, 6, 0, 0]",
				"[developer.c, 3, 0, 0, 1, 0, 9, 1]", "[developer.d, 0, 0, 0, 0, 0, 0, 0]", "[developer.e, 0, 0, 0, 0, 0, 0, 0]"),
				totals());
	}
}
