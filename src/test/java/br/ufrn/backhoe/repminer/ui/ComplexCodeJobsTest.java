package br.ufrn.backhoe.repminer.ui;

import static br.ufrn.backhoe.Database.rows;
import static br.ufrn.backhoe.Database.sql;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.Subversion;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * J08: the cyclomatic complexity of each method as the history of its file changes it, over
 * http (apache2) and svn:// (svnserve).
 */
public class ComplexCodeJobsTest {

	private static final String COMPLEXITIES = "select methodsignature, previouscyclomaticcomplexity, currentcyclomaticcomplexity, "
			+ "previousrevision, currentrevision from codecomplexity order by currentrevision, methodsignature";

	private static final String FIRST = "public class Foo {\n\tint a(int x) { return x; }\n\tint b(int x) { return x + 1; }\n}";

	// c() counts one, its if inside the try block, and its catch clause: 3
	private static final String SECOND = "public class Foo {\n\tint a(int x) { if (x > 0) { return x; } return 0; }\n"
			+ "\tint b(int x) { return x + 1; }\n\tint c() { try { if (b(0) > 0) { return 1; } } catch (Exception e) { } return 0; }\n}";

	@Before
	public void emptyTables() {
		sql("delete from codecomplexity");
	}

	@Test
	public void measuresTheMethodsOfTheFilteredProjectOverHttp() throws Exception {
		Subversion svn = new Subversion("http/repos/asf");
		svn.write("jmeter/src/Foo.java", FIRST).commit("alice", "first");
		svn.write("jmeter/src/Foo.java", SECOND).commit("bob", "second");
		// the first path of this commit is not under /jmeter/, so the filter drops it
		svn.write("jakarta/lib/Bar.java", "class Bar { void m() { while (true) {} } }").commit("carol", "third");
		for (int revision = 0; revision <= 3; revision++) {
			date("http/repos/asf", revision, "2012-0" + (revision + 1) + "-01T10:00:00.000000Z");
		}
		// made today, after the period of the run (1998-09-01 to 2013-05-20), so it is left out
		svn.write("jmeter/src/Foo.java", FIRST).commit("dave", "fourth");

		ComplexCodeMinerUI.main(new String[0]);

		assertEquals("[[a, 0, 1, 0, 1], [b, 0, 1, 0, 1], [a, 1, 2, 1, 2], [c, 0, 3, 1, 2]]", rows(COMPLEXITIES));
	}

	@Test
	public void measuresEveryJavaFileOverSvnserve() throws Exception {
		Subversion svn = new Subversion("repo-owner/asf-mirror/apache-svn-mirror");
		svn.write("tomcat/Foo.java", FIRST).write("tomcat/notes.txt", "not java").commit("alice", "first");
		svn.write("tomcat/Foo.java", SECOND).commit("bob", "second");
		svn.remove("tomcat/Foo.java").commit("carol", "removed");

		AntCoreCodeComplexityMinerUI.main(new String[0]);

		assertEquals("[[a, 0, 1, 0, 1], [b, 0, 1, 0, 1], [a, 1, 2, 1, 2], [c, 0, 3, 1, 2]]", rows(COMPLEXITIES));
	}

	private static void date(String repository, int revision, String date) throws Exception {
		File value = File.createTempFile("svn-date", "");
		Files.write(value.toPath(), date.getBytes());
		new ProcessBuilder("svnadmin", "setrevprop", Subversion.ROOT + repository, "-r", String.valueOf(revision), "svn:date",
				value.getPath()).start().waitFor();
	}
}
