package br.ufrn.backhoe.repminer.miner.szz;

import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J42 to J45: releases from the Jira pages of the web stand-in (src/test/resources/jira-pages),
 * issues from Jira's XML export (src/test/resources/jira-xml), the bug-to-path loaders and the
 * bug_path statistics; files at the paths the jobs name, in the working directory.
 */
public class SzzDataImportersTest {

	/**
	 * Directory the path importers read their input files from; the tests write those files here
	 * first.
	 */
	private static final String DATA = "C:\\research-data\\szz-project\\svn\\data\\";

	private static File resource(String name) throws Exception {
		// Resolves a classpath resource to a file. A missing resource makes getResource return
		// null, so this throws.
		return new File(SzzDataImportersTest.class.getResource(name).toURI());
	}

	private static void write(String file, String text) throws Exception {
		// FileWriter replaces any existing file and uses the platform's default charset.
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	@BeforeClass
	public static void startWebStandIn() throws Exception {
		write("no-tracker-data.json", "{}");
		standin.WebStandIn.main(new String[] { resource("/jira-pages").getPath(), "no-tracker-data.json" });
	}

	@Test
	public void releasesOfEachProjectFromItsVersionsTab() throws Exception {
		SzzRows.deleteIssuesAndReleases();
		GetApacheReleasesImporter.main(new String[0]);
		// the unreleased 0.24 is left out
		assertEquals("[DERBY, 10.9.1.0, 2012-06-25 13:00:00.0, false]\n[QPID, 0.20, 2012-12-10 00:00:00.0, false]\n"
				+ "[QPID, 0.22, 2013-04-02 00:00:00.0, false]\n",
				SzzRows.rows("select project, version, releasedate, rapid from release where project in ('QPID', 'DERBY') order by 1, 3"));
	}

	@Test
	public void issuesOfTheXmlExportWithTheirAffectedVersions() throws Exception {
		SzzRows.deleteIssuesAndReleases();
		// The XML importer reads its export files from this directory, so the two issues are
		// copied in, replacing copies left by earlier runs.
		File dir = new File("C:\\research-data\\szz-project\\svn\\AllData\\bigdata2");
		dir.mkdirs();
		for (String name : new String[] { "QPID-101.xml", "QPID-102.xml" }) {
			Files.copy(resource("/jira-xml/" + name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		JiraIssueXmlImporter.main(new String[0]);
		// The second issue lacks several fields, which come back as null, empty or -1 depending on
		// the column.
		assertEquals("[QPID-101, Qpid, Java Broker, Critical, Closed, Fixed, rhs, ann, Linux, Java 6, 0.24, 2013-03-05 14:20:00.0, "
				+ "2013-03-22 09:05:30.0]\n[QPID-102, Qpid, null, , Resolved, Fixed, -1, bob, , null, 2013-01-14 08:00:00.0, "
				+ "2013-01-30 10:00:00.0]\n",
				SzzRows.rows("select bug_id, product, component, priority, bug_status, resolution, assigned_to, reporter, op_sys, "
						+ "target_milestone, creationdate, lastupdatedate from issuecontents where bug_id like 'QPID-%' order by 1"));
		// There is one row per affected version: two for the first issue and one for the second.
		assertEquals("[QPID-101, 0.20]\n[QPID-101, 0.22]\n[QPID-102, 0.20]\n",
				SzzRows.rows("select ic.bug_id, a.affectedversions from issuecontents ic join issuecontents_affectedversions a "
						+ "on a.issuecontents_id = ic.id where ic.bug_id like 'QPID-%' order by 1, 2"));
	}

	@Test
	public void pathsOfTheFixesFromTheSqlDumpAndTheCsv() throws Exception {
		sql("delete from bug_path");
		sql("delete from linkedissuessvn");
		sql("insert into linkedissuessvn values ('QPID-7', 'Qpid', 'Bug', 700, 'Tue, 05 Mar 2013 14:20:00 +0000')");
		// Each dump row already carries its project as the fifth value.
		write(DATA + "bugs-to-files.sql", "INSERT INTO `linkedissues_svn_paths` VALUES ('DERBY-5','file','M','/db/derby/X.java','Derby');\n"
				+ "INSERT INTO `linkedissues_svn_paths` VALUES ('DERBY-6','dir','A','/db/derby/lib','Derby');\n");
		IssuePathTxtImporter.main(new String[0]);
		// Both rows describe the same issue, one unquoted and one fully quoted with an apostrophe
		// in its path. Both quoting styles must import to plain values.
		write(DATA + "qpid-issues-files.csv", "QPID-7,700,2013-03-05,file,A,/qpid/trunk/New.java\n"
				+ "\"QPID-7\",\"700\",\"2013-03-05\",\"file\",\"M\",\"/qpid/trunk/O'Brien.java\"\n");
		LinkIssueCommits.main(new String[0]);
		// the CSV's rows take the project the issue is linked under
		assertEquals("[DERBY-5, file, M, /db/derby/X.java, Derby]\n[DERBY-6, dir, A, /db/derby/lib, Derby]\n"
				+ "[QPID-7, file, A, /qpid/trunk/New.java, Qpid]\n[QPID-7, file, M, /qpid/trunk/O'Brien.java, Qpid]\n",
				SzzRows.rows("select * from bug_path order by 1, 4"));
	}

	@Test
	public void bugPathStatisticsPerProject() throws Exception {
		sql("delete from bug_path");
		sql("delete from onlyfixpaths");
		// Three issues of one project touch files and one directory, and the other project has a
		// single modified file.
		String[][] paths = { { "QPID-1", "file", "M", "Broker.java" }, { "QPID-1", "file", "A", "New.java" },
				{ "QPID-2", "file", "M", "Queue.java" }, { "QPID-2", "dir", "A", "sub" }, { "QPID-3", "file", "M", "Broker.java" },
				{ "QPID-3", "file", "M", "Queue.java" }, { "DERBY-5", "file", "M", "X.java" } };
		for (String[] path : paths) {
			sql("insert into bug_path values (:param1, :param2, :param3, :param4, :param5)", path[0], path[1], path[2], path[3],
					path[0].startsWith("QPID") ? "Qpid" : "Derby");
		}
		// Marks one of the three issues as fix-only, which gives the 3 to 1 ratio checked below.
		sql("insert into onlyfixpaths values ('Qpid', 'QPID-1')");

		AdditionsPercentage.main(new String[0]);
		// Derby has no addition
		assertEquals("project, number_additions, number_paths\nQpid,2,3\n",
				SzzRows.read("C:\\jdoe-work\\szz-project\\svn\\csv\\ratio-additions.csv"));
		BugidsOnlyFixPercentage.main(new String[0]);
		assertEquals("project, bug_ids, bug_ids_onlyfix\nQpid,3,1\n", SzzRows.read("C:\\jdoe-work\\szz-project\\svn\\csv\\ratio-bug_id.csv"));
		NumberOfFilesPerBugsPerProject.main(new String[0]);
		// files only: the directory of QPID-2 is not counted
		assertEquals("DERBY-5,Derby,1\nQPID-1,Qpid,2\nQPID-2,Qpid,1\nQPID-3,Qpid,2\nbug_id,project,number_of_paths",
				SzzRows.sortedLines("C:\\example-user\\szz-project\\svn\\csv\\number-of-files-changed-per-bug.csv"));
	}
}
