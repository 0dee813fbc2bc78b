package br.ufrn.backhoe.repminer.miner.szz;

import static br.ufrn.backhoe.Database.query;
import static br.ufrn.backhoe.Database.sql;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Before;

/**
 * The rows the SZZ result jobs read, for the project Qpid: releases 0.18 (Jun 1st 2012), 0.20
 * (Dec 10th), 0.22 (Apr 2nd 2013) and 0.24 (Aug 1st); four bug issues linked to their fix
 * revisions, QPID-1 (fixed Mar 5th 2013 in r500, affects 0.20), QPID-2 (May 10th, r510, affects
 * 0.18 and 0.22), QPID-3 (May 25th, r530, affects 0.18, 0.20 and 0.24) and QPID-4 (Aug 1st, r540,
 * no affected version); and the bug-introducing codes traced from the fixes:
 * <pre>
 * code  revision  fix  date        flag             issue
 * a     400       500  2012-11-01  -                QPID-1
 * b     450       500  2013-01-15  branch           QPID-1
 * c     450       510  2013-01-15  merge            QPID-2
 * d     520       510  2013-06-01  -                QPID-2 (after its fix)
 * e     520       530  2013-06-01  property change  QPID-3 (after its fix)
 * </pre>
 */
public abstract class SzzRows {

	static Timestamp at(String date) {
		return Timestamp.valueOf(date.length() == 10 ? date + " 00:00:00" : date + ":00");
	}

	static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(file).toPath()), "UTF-8");
	}

	/**
	 * @return the rows of the query, one a line, each as Arrays.toString gives it
	 */
	static String rows(String sql) {
		StringBuilder sb = new StringBuilder();
		for (Object row : query(sql)) {
			sb.append(row instanceof Object[] ? Arrays.toString((Object[]) row) : String.valueOf(row)).append('\n');
		}
		return sb.toString();
	}

	/**
	 * @return the lines of the file, sorted, for the jobs that write rows in no given order
	 */
	static String sortedLines(String file) throws Exception {
		return String.join("\n", new TreeSet<String>(Arrays.asList(read(file).split("\n"))));
	}

	/**
	 * Deletes the files, so that the jobs that append start them anew.
	 */
	static void delete(String... files) {
		for (String file : files) {
			new File(file).delete();
		}
	}

	/**
	 * Deletes the Jira issues and releases of the projects these tests name.
	 */
	static void deleteIssuesAndReleases() {
		sql("delete from issuecontents_affectedversions where issuecontents_id in (select id from issuecontents where bug_id like 'QPID-%')");
		sql("delete from issuecontents where bug_id like 'QPID-%'");
		sql("delete from release where project in ('Qpid', 'QPID', 'DERBY')");
	}

	static void release(String version, String date) {
		sql("insert into release (id, project, rapid, releasedate, version) values (nextval('hibernate_sequence'), 'Qpid', false, :param1, :param2)",
				at(date), version);
	}

	static void issue(String code, long revision, String fixDate, String created, String... affectedVersions) {
		sql("insert into linkedissuessvn values (:param1, 'Qpid', 'Bug', :param2, :param3)", code, revision, fixDate);
		// ids above all others, as the SZZ tests' issues take them
		sql("insert into issuecontents (id, bug_id, creationdate, bugcommentslinked, commitmessagelinked, insideprediction) "
				+ "select coalesce(max(id), 0) + 1, :param1, :param2, false, false, false from issuecontents", code, at(created));
		for (String version : affectedVersions) {
			sql("insert into issuecontents_affectedversions (issuecontents_id, affectedversions) select id, :param2 from issuecontents "
					+ "where bug_id = :param1", code, version);
		}
	}

	static void code(long revision, long fixRevision, String path, String content, String date, boolean branch, boolean merge,
			boolean property) {
		sql("insert into bugintroducingcode (id, project, path, revision, fixrevision, linenumber, content, szzdate, furtherback, "
				+ "branchrev, mergerev, changeproperty, missed) values (nextval('hibernate_sequence'), 'Qpid', :param1, :param2, "
				+ ":param3, 1, :param4, :param5, false, :param6, :param7, :param8, false)", path, revision, fixRevision, content,
				at(date), branch, merge, property);
	}

	@Before
	public void insertRows() {
		for (String table : new String[] { "bug_bicodes", "bug", "bugintroducingcode", "linkedissuessvn", "zombiebug" }) {
			sql("delete from " + table);
		}
		deleteIssuesAndReleases();
		release("0.18", "2012-06-01");
		release("0.20", "2012-12-10");
		release("0.22", "2013-04-02");
		release("0.24", "2013-08-01");
		issue("QPID-1", 500, "Tue, 05 Mar 2013 14:20:00 +0000", "2013-01-10", "0.20");
		issue("QPID-2", 510, "Fri, 10 May 2013 10:00:00 +0000", "2013-02-01", "0.18", "0.22");
		issue("QPID-3", 530, "Sat, 25 May 2013 12:00:00 +0000", "2013-05-20", "0.18", "0.20", "0.24");
		issue("QPID-4", 540, "Thu, 01 Aug 2013 09:00:00 +0000", "2013-07-20");
		code(400, 500, "/qpid/trunk/Broker.java", "int a;", "2012-11-01 10:00", false, false, false);
		code(450, 500, "/qpid/trunk/Queue.java", "q.poll();", "2013-01-15 10:00", true, false, false);
		code(450, 510, "/qpid/trunk/Queue.java", "q.peek();", "2013-01-15 10:00", false, true, false);
		code(520, 510, "/qpid/trunk/Client.java", "c.close();", "2013-06-01 10:00", false, false, false);
		code(520, 530, "/qpid/trunk/Session.java", "s.end();", "2013-06-01 10:00", false, false, true);
	}
}
