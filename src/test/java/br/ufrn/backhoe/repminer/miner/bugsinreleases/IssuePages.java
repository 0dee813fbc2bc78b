package br.ufrn.backhoe.repminer.miner.bugsinreleases;

import static br.ufrn.backhoe.Database.sql;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper of the issue page jobs (J23-J28): the web stand-in serving the pages of
 * src/test/resources/issue-pages (named &lt;host&gt;/&lt;path&gt;?&lt;query&gt;), the rows of the issue tables,
 * and the files the jobs read and write in the working directory under the Windows names their
 * code gives.
 */
public class IssuePages {

	/** The issue tables, the ones that point at issuecontents first. */
	private static final String[] ISSUE_TABLES = { "authorbugfixes_issueactivity", "authorbugfixes",
			"issuecontents_mercurialcommit", "issuecontents_comments", "issuecontents_affectedversions",
			"issuecontents_revisions", "release_postreleasebugs", "release_prenoticedbugs", "release_eventuallyfixedbugs",
			"release_prenoticedeventuallyfixedbugs", "issueactivity", "issuecontents" };

	public static File resource(String name) throws Exception {
		return new File(IssuePages.class.getResource(name).toURI());
	}

	/** Starts the web stand-in (or gives it new data) on the issue pages and this data file. */
	public static void startWebStandIn(File data) throws Exception {
		standin.WebStandIn.main(new String[] { resource("/issue-pages").getPath(), data.getPath() });
	}

	public static void startWebStandIn() throws Exception {
		startWebStandIn(resource("/issue-trackers.json"));
	}

	public static void deleteIssues() {
		for (String table : ISSUE_TABLES) {
			sql("delete from " + table);
		}
	}

	public static String rows(String sql) {
		return BugRows.rows(sql);
	}

	/** A page the web stand-in serves, e.g. "bugs.eclipse.org/bugs/show_bug.cgi?id=45001". */
	public static String page(String name) throws Exception {
		return BugRows.read(new File(resource("/issue-pages"), name).getPath());
	}

	/** Lays a served page at a file, making its folder. */
	static void copyPage(String name, File to) throws Exception {
		to.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(new File(resource("/issue-pages"), name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	static void write(File file, String text) throws Exception {
		file.getAbsoluteFile().getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		writer.write(text);
		writer.close();
	}

	/** Deletes the files and folders of the working directory whose names start with the prefix. */
	static void clear(String prefix) throws Exception {
		for (File file : new File(".").getAbsoluteFile().listFiles()) {
			if (file.getName().startsWith(prefix)) {
				delete(file);
			}
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (File child : children == null ? new File[0] : children) {
			delete(child);
		}
		file.delete();
	}

	/** The names, after the prefix, of the working directory's files that start with it, sorted. */
	static List<String> files(String prefix) {
		List<String> names = new ArrayList<String>();
		for (String name : new File(".").getAbsoluteFile().list()) {
			if (name.startsWith(prefix) && new File(name).isFile()) {
				names.add(name.substring(prefix.length()));
			}
		}
		names.sort(null);
		return names;
	}

	static List<String> list(String... names) {
		return Arrays.asList(names);
	}
}
