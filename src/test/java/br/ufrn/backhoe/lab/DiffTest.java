package br.ufrn.backhoe.lab;

import static org.junit.Assert.assertEquals;

import br.ufrn.backhoe.Subversion;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * J10: the diff of one file between two revisions of the ArgoUML mirror.
 */
public class DiffTest {

	@Test
	public void diffsTheTwoRevisionsWithoutError() throws Exception {
		String path = "trunk/modules/classfile/src/org/argouml/uml/reveng/classfile/ClassfileImport.java";
		Subversion svn = new Subversion("example-user/replication-developer-contribution/argouml-mirror");
		svn.nextRevision(3618).write(path, "class ClassfileImport {", "}").commit("alice", "import");
		svn.nextRevision(3749).write(path, "class ClassfileImport {", "\tvoid run() { }", "}").commit("bob", "run");

		PrintStream stderr = System.err;
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		System.setErr(new PrintStream(err, true));
		try {
			Diff.main(new String[0]);
		} finally {
			System.setErr(stderr);
		}
		assertEquals("", err.toString());
	}
}
