/*
 * Puts two commits of one file at fixed revisions of a fresh ArgoUML mirror, then checks that
 * Diff.main, run with no arguments, prints the diff between them.
 */
package br.ufrn.backhoe.lab;

import static org.junit.Assert.assertTrue;

import br.ufrn.backhoe.Database;
import br.ufrn.backhoe.Subversion;

import org.junit.Test;

/**
 * J10: the diff of one file between two revisions of the ArgoUML mirror.
 */
public class DiffTest {

	@Test
	public void printsTheDiffOfTheTwoRevisions() throws Exception {
		String path = "trunk/modules/classfile/src/org/argouml/uml/reveng/classfile/ClassfileImport.java";
		Subversion svn = new Subversion("example-user/replication-developer-contribution/argouml-mirror");
		// nextRevision pads the new repository with empty revisions, so this commit becomes
		// revision 3618 and the next one 3749.
		svn.nextRevision(3618).write(path, "class ClassfileImport {", "}").commit("alice", "import");
		svn.nextRevision(3749).write(path, "class ClassfileImport {", "\tvoid run() { }", "}").commit("bob", "run");

		String out = Database.stdout(() -> Diff.main(new String[0]));
		// The added line carries a '+' marker and the unchanged class line a leading space, as in
		// a unified diff.
		assertTrue(out, out.contains("\n+\tvoid run() { }\n"));
		assertTrue(out, out.contains("\n class ClassfileImport {\n"));
	}
}
