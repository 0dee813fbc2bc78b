/*
 * Builds a four-revision history, links three fixes to revisions 2 to 4, and runs the
 * only-addition SZZ entry point over it. The first fix only adds two lines to the loader and drops
 * its comment line. The second only adds a source file and edits a text file, and the third
 * changes a line. The test expects the first fix's added lines to be stored, and the second fix to
 * be recorded as adding files only.
 */
package br.ufrn.backhoe.repminer.miner.szz;

import static br.ufrn.backhoe.Database.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.Subversion;

import java.math.BigInteger;
import java.util.List;

import org.junit.Test;

/**
 * J54: of three linked fixes, one only adds lines (and drops a comment), one only adds a file (and
 * edits a text file), one changes a line.
 */
public class OnlyAdditionAllDataSzzTest {

	@Test
	public void storesTheFixesThatOnlyAdd() throws Exception {
		String loader = "trunk/src/org/apache/pig/Loader.java";
		Subversion svn = new Subversion("scratch2/Apache/pig-mirror");
		String[] lines = { "package org.apache.pig;", "", "public class Loader {", "", "\t// reads one tuple",
				"\tpublic Object load(String path) {", "\t\treturn path;", "\t}", "}" };
		svn.write(loader, lines).write("trunk/README.txt", "Pig").commit("alice", "loader");
		svn.write(loader, "package org.apache.pig;", "", "public class Loader {", "",
				"\tpublic Object load(String path) {", "\t\tif (path == null)", "\t\t\treturn \"\";", "\t\treturn path;",
				"\t}", "}").commit("bob", "PIG-9001 empty path");
		svn.write("trunk/src/org/apache/pig/Store.java", "package org.apache.pig;", "", "public class Store {", "}")
				.write("trunk/README.txt", "Pig", "Store").commit("carol", "PIG-9002 store");
		svn.write(loader, "package org.apache.pig;", "", "public class Loader {", "",
				"\tpublic Object load(String path) {", "\t\tif (path == null)", "\t\t\treturn \"\";",
				"\t\treturn path.trim();", "\t}", "}").commit("dave", "PIG-9003 trim");
		SzzInput.clear("Pig", "PIG-");
		SzzInput.link("Pig", "PIG-9001", 2);
		SzzInput.link("Pig", "PIG-9002", 3);
		SzzInput.link("Pig", "PIG-9003", 4);

		// The arguments are the project name used in the links and the repository URL.
		OnlyAdditionAllDataSzz.main(new String[] { "Pig", "svn://localhost/scratch2/Apache/pig-mirror" });

		List<Object[]> codes = query("select issuecode, path, revision, fixrevision, code from onlyadditioncode "
				+ "where issuecode like 'PIG-%' order by code");
		// Only the first fix's two added lines are stored, each with revision 1 and fix revision
		// 2. Ordering by code puts the return line first: after the shared plus sign and two tabs,
		// its third tab sorts before the i of the if line.
		assertEquals(2, codes.size());
		assertArrayEquals(new Object[] { "PIG-9001", "/" + loader, BigInteger.ONE, BigInteger.valueOf(2),
				"+\t\t\treturn \"\";" }, codes.get(0));
		assertArrayEquals(new Object[] { "PIG-9001", "/" + loader, BigInteger.ONE, BigInteger.valueOf(2),
				"+\t\tif (path == null)" }, codes.get(1));
		// The second fix is the only one recorded as adding files only, although it also edits the
		// text file.
		assertEquals("PIG-9002", query("select issuecode from onlyfileadditionsfix where project = 'Pig'").get(0));
		assertEquals(1, query("select issuecode from onlyfileadditionsfix where project = 'Pig'").size());
	}
}
