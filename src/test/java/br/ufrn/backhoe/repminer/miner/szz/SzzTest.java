package br.ufrn.backhoe.repminer.miner.szz;

import static br.ufrn.backhoe.Database.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.ufrn.backhoe.Subversion;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;

/**
 * J52: the annotation graph of ActiveMQ's linked fix and the bug-introducing code found in it, with
 * the shipped ./backhoe.properties (both steps on). The graph misses lines out of the diff hunks
 * and numbers the lines of a hunk that starts at the top of TOPIC wrongly: the diffs fill in.
 */
public class SzzTest {

	@Test
	public void findsTheRevisionsThatWroteTheLinesTheFixChanged() throws Exception {
		SzzInput.commitFixHistory(new Subversion("scratch2/Apache/apache-svn-mirror"));
		SzzInput.clear("ActiveMQ", "AMQ-");
		SzzInput.link("ActiveMQ", "AMQ-9001", 4);
		Files.copy(Paths.get("../backhoe.properties"), Paths.get("backhoe.properties"), StandardCopyOption.REPLACE_EXISTING);
		if (new File("graphs").exists()) {
			Files.walk(Paths.get("graphs")).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
		new File("finished_projects").mkdirs();

		Szz.main(new String[0]);

		assertTrue(new File("graphs/ActiveMQ.db").isDirectory());
		assertTrue(new File("finished_projects/ActiveMQ.log").exists());
		List<Object[]> codes = query("select revision, linenumber, content, path from bugintroducingcode "
				+ "where project = 'ActiveMQ' and fixrevision = 4 order by revision, path");
		assertEquals(4, codes.size());
		assertArrayEquals(new Object[] { BigInteger.ONE, 9, "\t\tfor (int i = 0; i < size; i++) {",
				"/" + SzzInput.BROKER }, codes.get(0));
		assertArrayEquals(new Object[] { BigInteger.ONE, 4, "\tint count;", "/" + SzzInput.TOPIC }, codes.get(1));
		assertArrayEquals(new Object[] { BigInteger.valueOf(2), 9, "\t\tint limit = size / 2;", "/" + SzzInput.BROKER },
				codes.get(2));
		assertArrayEquals(new Object[] { BigInteger.valueOf(3), 5, "\tprivate String name = \"activemq\";",
				"/" + SzzInput.BROKER }, codes.get(3));
	}
}
